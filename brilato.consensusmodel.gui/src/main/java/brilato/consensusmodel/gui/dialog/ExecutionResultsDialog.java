/*
 * Builds and shows a modal SWT window that reports one consensus model Execution taken from the
 * injection context, and blocks in its own event loop until the window is disposed. createContents
 * lays out a header with the chosen model, then a five-column body with problem settings, an MDS
 * chart of the rounds and the results, then a Metrics/Close button bar. Each result value shown is
 * read from the Execution's result map by an EResultElements key and cast to the type that panel
 * expects. The chart data is computed by ConsensusEngine with a statistical engine chosen from the
 * execution's configuration.
 */
package brilato.consensusmodel.gui.dialog;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.consensusmodel.gui.icons.Icons;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.consensusmodel.gui.mds.RoundsMDSChartManager;
import brilato.statisticalenvironment.IEngine;
import brilato.statisticalenvironment.service.IStatisticalEnvironmentService;
import brilato.theme.Theme;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExecutionResultsDialog extends Dialog {

	private static final String PLUGIN_ID = "brilato.consensusmodel.gui";
	/**
	 * Command ID run by the Metrics button through the injected command and handler services.
	 */
	private static final String SHOW_METRICS_DIALOG_ID = "brilato.metric.gui.command.show_metrics_dialog";
	/**
	 * Statistical environment ID used when the execution configuration has no
	 * StatisticalEnvironment value.
	 */
	private static final String JAVA_STATISTICAL_ENVIRONMENT = "brilato.statisticalenvironment.java";
	
	private static final int WIDTH = 800;
	private static final int HEIGHT = 600;
	private static final int FONT_SIZE = 10;
	/**
	 * Per-row pixel height used to size the alternatives table: with 4 alternatives the height
	 * hint is 4 * 19 - 2 = 74.
	 */
	private static final int ALTERNATIVE_TABLE_ROW_HEIGHT = 19;
	private static final int ALTERNATIVE_ID_COLUMN_WIDTH = 100;
	private static final int ALTERNATIVE_DESCRIPTION_COLUMN_WIDTH = 100;
	/**
	 * Prefix for one-based alternative labels, used both in the table and in the solution set
	 * text, so index 0 shows as x1.
	 */
	private static final String ALTERNATIVE_PREFIX = "x";
	
	/**
	 * Assigned by createShell; the event loop in waitUntilDialogIsClosed and the Close button both
	 * act on this instance.
	 */
	protected Shell shell;

	@Inject
	private Theme theme;
	@Inject
	@Translation
	private Messages messages;
	@Inject
	@Translation
	private Icons icons;
	@Inject
	private IStatisticalEnvironmentService statisticalEnvironmentService;
	/**
	 * Comes from the context: ShowExecutionResultsDialogHandler sets it before creating this
	 * dialog with ContextInjectionFactory, so the dialog must be built that way or this field has
	 * nothing to inject.
	 */
	@Inject
	private Execution execution;
	@Inject
	private ECommandService commandService;
	@Inject
	private EHandlerService handlerService;
	@Inject
	private Display display;
	/**
	 * Created in prepareMDSChart while the body is built, and used once more after the shell is
	 * packed.
	 */
	private RoundsMDSChartManager roundsMDSChartManager;
	/**
	 * Kept as a field so the selection listener can clear the table's selection.
	 */
	private Table table;

	@Inject
	public ExecutionResultsDialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell parent) {
		// Modal to the whole application, with title trim and minimize/maximize buttons.
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX); 
	}

	/**
	 * Blocks until the shell is disposed and always returns null, so callers get no result value
	 * from it.
	 */
	public Object open() {
		createAndDisplayDialog();
		waitUntilDialogIsClosed();

		return null;
	}

	private void createAndDisplayDialog() {
		createContents();
		shell.open();
		shell.layout();
	}

	/**
	 * Order matters here: the shell must exist before any child is added. The chart manager is
	 * only created inside addPreferenceVisualizationCanvas, so updateLayout can run only after the
	 * body has been built.
	 */
	private void createContents() {
		createShell();
		
		Canvas headerCanvas = createCanvas(shell, 2, false);
		headerCanvas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Header canvas has two columns, so the bold label and its value sit side by side; the
		// consensus_model entry must be a String or the cast throws.
		addLabeledValue(headerCanvas, messages.Consensus_model_chosen, (String) execution.getResult().get(EResultElements.consensus_model));

		Composite bodyComposite = new Composite(shell, SWT.NONE);
		// Five equal columns: problem settings span 2 columns in row 1, the chart spans the other
		// 3 across rows 1 and 2, and the results panel, spanning 2, falls into row 2 under the
		// problem settings.
		bodyComposite.setLayout(new GridLayout(5, true));
		bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		addProblemConfigurationCanvas(bodyComposite);
		addPreferenceVisualizationCanvas(bodyComposite);
		addResultsCanvas(bodyComposite);

		createButtonsBar();

		shell.pack();
		// The manager is told to update only after pack, once every control in the shell has been
		// created.
		roundsMDSChartManager.updateLayout();
	}

	private Shell createShell() {
		this.shell = new Shell(getParent(), getStyle());
		shell.setSize(WIDTH, HEIGHT);
		shell.setBackground(theme.hardColor()); 
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT); 
		shell.setText(messages.Results);
		shell.setLayout(new GridLayout(1, false));
		return shell;
	}

	private Canvas createCanvas(Composite parent, int columns, boolean equalsColumns) {
		Canvas result = new Canvas(parent, SWT.NONE);
		// Each canvas paints its own rounded block: a filled rectangle inset 7 px on each side and
		// 2 px from the top, then an outline one pixel narrower and shorter so its edge stays on
		// the filled area.
		result.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle r = ((Canvas) e.widget).getClientArea();
				gc.setLineStyle(SWT.LINE_DOT);
				gc.setLineWidth(4);
				gc.setBackground(theme.blockBackground());
				((Canvas) e.widget).setBackgroundMode(SWT.INHERIT_DEFAULT);
				gc.fillRoundRectangle(r.x + 7, r.y + 2, r.width - 14, r.height - 13, 35, 35);
				gc.setForeground(theme.header());
				gc.drawRoundRectangle(r.x + 7, r.y + 2, r.width - 15, r.height - 14, 35, 35);
			}
		});
		GridLayout layout = new GridLayout(columns, equalsColumns);
		layout.marginWidth = 25;
		layout.marginHeight = 25;
		// Negative top margin pulls the content up past the 25 px margin, toward the top of the
		// painted block.
		layout.marginTop = -10;
		result.setLayout(layout);
		return result;
	}

	/**
	 * Adds a bold label and a plain value label to the parent and returns both, label first.
	 */
	private Label[] addLabeledValue(Composite parent, String label, String value) {

		Label l = new Label(parent, SWT.NONE);
		l.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.BOLD));
		l.setForeground(theme.header());
		l.setBackground(theme.blockBackground());
		l.setText(label);

		Label v = new Label(parent, SWT.NONE);
		v.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.NORMAL));
		v.setForeground(theme.header());
		v.setBackground(theme.blockBackground());
		v.setText(value);

		return new Label[] { l, v };
	}

	private void addProblemConfigurationCanvas(Composite parent) {
		Canvas problemConfigurationCanvas = createCanvas(parent, 1, false);
		problemConfigurationCanvas.setLayoutData(new GridData(SWT.FILL, 
				SWT.FILL, true, true, 2, 1));

		addTitle(problemConfigurationCanvas, messages.Problem_settings);
		Label entry = addEntry(problemConfigurationCanvas, 
				MessageFormat.format(messages.problem_settings_number_of_experts,
						execution.getResult().get(EResultElements.number_of_experts)));
		((GridData) entry.getLayoutData()).verticalIndent = 6;
		addSeparator(problemConfigurationCanvas);
		addEntry(problemConfigurationCanvas, messages.problem_settings_alternatives);
		addAlternativesTable(problemConfigurationCanvas);
		addEntry(problemConfigurationCanvas, 
				MessageFormat.format(messages.problem_settings_consensus_threshold,
						execution.getResult().get(EResultElements.consensus_threshold)));
		addEntry(problemConfigurationCanvas, 
				MessageFormat.format(messages.problem_settings_maxround,
						execution.getResult().get(EResultElements.maxround)));
	}

	private Label addTitle(Composite parent, String value) {
		Label l = new Label(parent, SWT.NONE);
		l.setForeground(theme.header());
		l.setBackground(theme.blockBackground());
		l.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.BOLD));
		l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		l.setText(value);
		l.setAlignment(SWT.CENTER);
		return l;
	}

	private Label addEntry(Composite parent, String text) {
		Label l = new Label(parent, SWT.NONE);
		l.setForeground(theme.header());
		l.setBackground(theme.blockBackground());
		l.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE - 1, SWT.NORMAL));
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		l.setLayoutData(gridData);
		l.setAlignment(SWT.LEFT);
		l.setText(text);
		return l;
	}

	/**
	 * Static because it uses no theme or message state.
	 */
	private static Label addSeparator(Composite parent) {
		Label l = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		return l;
	}

	private void addAlternativesTable(Composite parent) {
		// The alternatives entry must be a String array; its length fixes both the row count and
		// the table height.
		String[] alternatives = (String[]) execution
				.getResult().get(EResultElements.alternatives);
		table = new Table(parent, SWT.HIDE_SELECTION | SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE - 1, SWT.NORMAL));

		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		// Height is derived from the row count rather than set once: 3 alternatives give 3 * 19 -
		// 2 = 55 px.
		gd.heightHint = alternatives.length * ALTERNATIVE_TABLE_ROW_HEIGHT - 2;
		table.setLayoutData(gd);

		// Any row the user selects is immediately deselected, so the table behaves as a read-only
		// list.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (table.getSelection().length > 0) {
					table.deselectAll();
				}
			}
		});

		TableColumn alternativeColumn = new TableColumn(table, SWT.NONE);
		alternativeColumn.setWidth(ALTERNATIVE_ID_COLUMN_WIDTH);
		TableColumn descriptionColumn = new TableColumn(table, SWT.NONE);
		descriptionColumn.setWidth(ALTERNATIVE_DESCRIPTION_COLUMN_WIDTH);

		// Each row pairs a generated label with the alternative's text: i = 0 with "A" gives the
		// row x1, A.
		for (int i = 0; i < alternatives.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] {
					ALTERNATIVE_PREFIX + (i + 1), alternatives[i]
			});
		}
	}

	private void addPreferenceVisualizationCanvas(Composite parent) {
		Canvas preferenceVisualizationCanvas = createCanvas(parent, 1, false);
		preferenceVisualizationCanvas.setLayoutData(new GridData(SWT.FILL, 
				SWT.FILL, true, true, 3, 2));
		
		Label titleLabel = addTitle(preferenceVisualizationCanvas, messages.Preference_visualization);
		
		// MDS coordinates are computed when the dialog is built, before the chart manager that
		// displays them is created.
		List<double[][]> roundsMDS = computeRoundsMDS();
		prepareMDSChart(preferenceVisualizationCanvas, titleLabel, roundsMDS);
	}

	private List<double[][]> computeRoundsMDS() {
		IEngine engine = getEngine();
		
		// The rounds_results entry is assumed to be a list of per-round maps; the cast is
		// unchecked, so a different element type only fails later, where the maps are read.
		@SuppressWarnings("unchecked")
		List<Map<ERoundResult, Object>> roundsResults = (List<Map<ERoundResult, Object>>) execution.getResult().get(EResultElements.rounds_results);
		// Both counts are unboxed from Integer, so a missing entry here throws instead of
		// defaulting.
		int numberOfExperts = (Integer) execution.getResult().get(
				EResultElements.number_of_experts);
		int numberOfAlternatives = (Integer) execution.getResult().get(
				EResultElements.number_of_alternatives);

		return ConsensusEngine.computeRoundsMDS(engine, roundsResults, numberOfExperts, numberOfAlternatives);
	}

	private IEngine getEngine() {
		// Chooses the statistical engine named in the execution configuration, falling back to the
		// Java environment when the key has no value.
		String statisticalEnvironmentID = (String) execution
				.getConfiguration().getValue("StatisticalEnvironment");
		if (null == statisticalEnvironmentID) {
			statisticalEnvironmentID = JAVA_STATISTICAL_ENVIRONMENT;
		}

		return statisticalEnvironmentService
				.getStatisticalEnvironmentEngine(statisticalEnvironmentID);
	}

	private void prepareMDSChart(Composite container, Label titleLabel, List<double[][]> roundsMDS) {
		// The manager receives the canvas and its title label together with the per-round
		// coordinates and the expert names from the result map.
		roundsMDSChartManager = new RoundsMDSChartManager(roundsMDS,
				(String[]) execution.getResult().get(EResultElements.experts), 
				container, titleLabel, theme, messages, icons, FONT_SIZE);
	}

	/**
	 * Spans 2 columns and 1 row, so it fills the cell of the body grid that the chart leaves free
	 * in the second row.
	 */
	private void addResultsCanvas(Composite parent) {
		Canvas resultsCanvas = createCanvas(parent, 1, false);
		resultsCanvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true
				, true, 2, 1));

		addTitle(resultsCanvas, messages.Results);
		Label entry = addEntry(resultsCanvas, 
				MessageFormat.format(messages.results_initial_consensus_degree, 
						execution.getResult().get(EResultElements.initial_consensus_degree)));
		((GridData) entry.getLayoutData()).verticalIndent = 6;
		addEntry(resultsCanvas, 
				MessageFormat.format(messages.results_consensus_degree_achieved, 
						execution.getResult().get(EResultElements.consensus_degree_achieved)));
		addEntry(resultsCanvas, 
				MessageFormat.format(messages.results_number_of_rounds_required, 
						execution.getResult().get(EResultElements.number_of_rounds_required)));
		addSeparator(resultsCanvas);
		addAlternativesRankingLabels(resultsCanvas);
		addSolutionSetOfAlternativesLabel(resultsCanvas);
	}

	private void addAlternativesRankingLabels(Composite parent) {
		Label rankingOfAlternativesLabel = new Label(parent, SWT.NONE);
		rankingOfAlternativesLabel.setForeground(theme.header());
		rankingOfAlternativesLabel.setBackground(theme.blockBackground());
		rankingOfAlternativesLabel.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE - 1, SWT.NORMAL));
		rankingOfAlternativesLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		rankingOfAlternativesLabel.setAlignment(SWT.LEFT);
		rankingOfAlternativesLabel.setText(messages.results_ranking_of_alternatives);

		// Bordered label on the soft theme colour that shows the ranking string from the result
		// map.
		Label rankingLabel = new Label(parent, SWT.BORDER);
		rankingLabel.setBackground(theme.softColor());
		rankingLabel.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE - 1, SWT.BOLD));
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		// Fixed 130 px width hint so the ranking box keeps a stable size whatever the text length.
		gridData.widthHint = 130;
		rankingLabel.setLayoutData(gridData);
		rankingLabel.setAlignment(SWT.CENTER);
		rankingLabel.setText((String) execution.getResult().get(
				EResultElements.ranking_of_alternatives));
	}

	private void addSolutionSetOfAlternativesLabel(Composite parent) {
		Label solutionLabel = new Label(parent, SWT.NONE);
		solutionLabel.setForeground(theme.header());
		solutionLabel.setBackground(theme.blockBackground());
		solutionLabel.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE - 1, SWT.NORMAL));
		solutionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		solutionLabel.setAlignment(SWT.LEFT);
		solutionLabel.setText(MessageFormat.format(
				messages.results_the_solution_set_of_alternatives, 
				readableSolutionSetOfAlternatives()));
	}

	/**
	 * Turns zero-based alternative indices into the prefixed one-based labels used in the table:
	 * the array 0, 2 becomes "x1, x3". An empty array gives an empty string.
	 */
	private String readableSolutionSetOfAlternatives() {
		Integer[] solutionSetOfAlternatives = (Integer[]) execution.getResult().get(
				EResultElements.solution_set_of_alternatives);
		StringBuilder stringValue = new StringBuilder();
		for (int i = 0; i < solutionSetOfAlternatives.length; i++) {
			if (i > 0) {
				stringValue.append(", ");
			}
			stringValue.append(ALTERNATIVE_PREFIX + (solutionSetOfAlternatives[i] + 1));
		}
		return stringValue.toString();
	}

	private Composite createButtonsBar() {
		Composite result = new Composite(this.shell, SWT.NONE);
		result.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Two equal columns, so the Metrics and Close buttons get the same width.
		result.setLayout(new GridLayout(2, true));

		addMetricsButton(result);
		addCloseButton(result);

		return result;
	}

	private void addMetricsButton(Composite parent) {
		Button metricsButton = createButtonsBarButton(parent, messages.Metrics, icons.metrics);
		metricsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The command carries no parameters; per ShowExecutionResultsDialogHandler, the
				// metrics command finds the Execution placed in the context before this dialog
				// opened.
				ParameterizedCommand command = commandService
						.createCommand(SHOW_METRICS_DIALOG_ID, null);
				handlerService.executeHandler(command);
			}
		});
	}

	private Button createButtonsBarButton(Composite container, String text, 
			String imagePath) {
		Button result = new Button(container, SWT.NONE);
		// Image path comes from the injected icons and is resolved inside this plug-in.
		result.setImage(ResourceManager.getPluginImage(PLUGIN_ID, imagePath));
		result.setBackground(theme.button());
		result.setText(text);
		result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return result;
	}

	private void addCloseButton(Composite parent) {
		Button closeButton = createButtonsBarButton(parent, messages.Close, icons.close);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing the shell disposes it, which ends the loop in waitUntilDialogIsClosed
				// and lets open return.
				shell.close();
			}
		});
	}

	/**
	 * Standard SWT loop: it dispatches pending events and sleeps when none are queued, until the
	 * shell is disposed by Close or by the window trim.
	 */
	private void waitUntilDialogIsClosed() {
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

}
