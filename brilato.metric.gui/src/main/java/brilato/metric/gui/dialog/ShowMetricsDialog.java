/*
 * Builds and runs a modal SWT dialog that lists the cost and the quality metrics of the injected
 * execution, aggregates each group into one value, and combines the two group values into one
 * number. open() first builds all widgets, then fills both tables and default weights, then blocks
 * in its own event loop until the shell is disposed. Every per-group map is keyed by the localized
 * group title, so the widgets, the chosen operator, the weights and the last aggregate of a group
 * share one key. Any change goes through modifyAggregationControls and then aggregate, and
 * aggregate always ends by recomputing the combined value.
 */
package brilato.metric.gui.dialog;

import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.EResultElements;
import brilato.metric.Metric;
import brilato.metric.definition.EElements;
import brilato.metric.definition.EMetrics;
import brilato.metric.definition.MetricRegistry;
import brilato.metric.gui.editing.IEnabledMetricListener;
import brilato.metric.gui.editing.MetricEditingSupport;
import brilato.metric.gui.icons.Icons;
import brilato.metric.gui.nls.Messages;
import brilato.metric.gui.provider.EMetricColumn;
import brilato.metric.gui.provider.MetricColumnLabelProvider;
import brilato.metric.gui.provider.MetricTableElement;
import brilato.metric.gui.provider.MetricTableViewerContentProvider;
import brilato.metric.service.IMetricService;
import brilato.theme.Theme;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ShowMetricsDialog extends Dialog implements IEnabledMetricListener {

	/**
	 * Bundle id used to load the preferences and close button images.
	 */
	public static final String PLUGIN_ID = "brilato.metric.gui";

	private static final int WIDTH = 620;
	private static final int HEIGHT = 700;

	private static final int METRICS_TABLE_HEIGHT = 120;
	private static final int ENABLED_COLUMN_WIDTH = 16;
	private static final int METRIC_COLUMN_WIDTH = 460;
	private static final int VALUE_COLUMN_WIDTH = 50;
	private static final int RESULT_VALUE_WIDTH = 75;
	private static final int RESULT_VALUE_HEIGHT = 25;

	private static final int FONT_SIZE = 10;

	/**
	 * Default lower and upper bounds of the linear quantifier used by OWA, stored as the initial
	 * OWA "weights" of both groups.
	 */
	private static final double OWA_DEFAULT_A = 0.4;
	private static final double OWA_DEFAULT_B = 0.8;

	/**
	 * Every aggregate and the combined value are shown with two decimals, e.g. 0.4 as "0.40".
	 */
	private static final String DECIMAL_FORMAT = "0.00";

	private Shell shell;

	private Map<String, TableViewer> metricsTableViewers;
	private Map<String, Label> metricsLabels;
	private Map<String, Combo> metricsCombos;
	private Map<String, Button> metricsButtons;
	/**
	 * Operator name currently applied per group; the combo listener compares against it so that
	 * re-selecting the same entry does nothing.
	 */
	private Map<String, String> selectedAggregationOperator;
	/**
	 * Per group, then per operator name: for the weighted mean one weight per table row in table
	 * order, for OWA the two quantifier bounds.
	 */
	private Map<String, Map<String, Double[]>> metricsWeights;
	/**
	 * Last aggregate per group, NaN when nothing could be aggregated; read by modifyCombinedValue.
	 */
	private Map<String, Double> metricsValues;
	private Label combinedValueLabel;

	/**
	 * Localized operator names; a combo index maps straight into this array, and operators are
	 * recognised by string equality with the messages fields.
	 */
	private String[] aggregationOperatorsIds;

	@Inject
	private IMetricService metricService;

	@Inject
	private Execution execution;

	@Inject
	private Theme theme;

	@Inject
	@Translation
	private Icons icons;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	private Display display;

	@Inject
	private IEclipseContext context;

	/**
	 * Field injection happens after this constructor, so it must not touch the injected services;
	 * it only allocates the maps the widget builders fill.
	 */
	@Inject
	public ShowMetricsDialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL);
		prepareStructures();
	}

	private void prepareStructures() {
		metricsTableViewers = new HashMap<String, TableViewer>();
		metricsLabels = new HashMap<String, Label>();
		metricsCombos = new HashMap<String, Combo>();
		metricsButtons = new HashMap<String, Button>();
		selectedAggregationOperator = new HashMap<String, String>();
		metricsWeights = new HashMap<String, Map<String, Double[]>>();
		metricsValues = new HashMap<String, Double>();
	}

	/**
	 * Widgets must exist before initializeDialogValues, because that step stores weights and
	 * writes labels keyed by the group titles. The call blocks until the shell is closed and
	 * always returns null.
	 */
	public Object open() {
		createAndDisplayDialog();
		initializeDialogValues();
		waitUntilDialogIsClosed();
		return null;
	}

	private void createAndDisplayDialog() {
		createContents();
		shell.open();
		shell.layout();
	}

	private void createContents() {
		createShell();
		createMetricsComposite();
		createCombinedMetricComposite();
		createButtonsBar();
	}

	private void createShell() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(WIDTH, HEIGHT);
		shell.setBackground(theme.hardColor());
		// INHERIT_DEFAULT lets child labels and composites take the shell background unless they
		// set their own.
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setText(messages.metrics);
		shell.setLayout(new GridLayout(1, false));
	}

	private void createMetricsComposite() {
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		composite.setLayout(new GridLayout(1, true));
		// The operator names must be set before the aggregation panels are built, since each combo
		// copies them and each group's initial operator is the first entry.
		setOperatorsIds();
		// The titles double as map keys, so the cost and quality titles must be distinct strings.
		createMetricTypeCanvas(composite, messages.cost_metrics);
		createMetricTypeCanvas(composite, messages.quality_metrics);
	}

	private void setOperatorsIds() {
		aggregationOperatorsIds = new String[] { messages.arithmetic_mean, messages.weighted_mean, messages.owa };
	}

	private void createMetricTypeCanvas(Composite parent, String title) {
		Canvas canvas = createCanvas(parent, 1, true);
		createTitleLabel(canvas, title);
		metricsTableViewers.put(title, createMetricTypeTableViewer(canvas));
		createMetricTypeAggregationPanel(canvas, title);
	}

	private Canvas createCanvas(Composite parent, int columns, boolean equalsColumns) {
		Canvas result = new Canvas(parent, SWT.NONE);
		// Paints a rounded block behind the children: filled inset 7 px left and right and 2 px at
		// the top, then a dotted 4 px border one pixel smaller in width and height, both with 35
		// px corner arcs.
		result.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = ((Canvas) e.widget).getClientArea();
				gc.setLineStyle(SWT.LINE_DOT);
				gc.setLineWidth(4);
				gc.setBackground(theme.blockBackground());
				((Canvas) e.widget).setBackgroundMode(SWT.INHERIT_DEFAULT);
				gc.fillRoundRectangle(rect.x + 7, rect.y + 2, rect.width - 14, rect.height - 13, 35, 35);
				gc.setForeground(theme.header());
				gc.drawRoundRectangle(rect.x + 7, rect.y + 2, rect.width - 15, rect.height - 14, 35, 35);
			}
		});
		GridLayout layout = new GridLayout(columns, equalsColumns);
		layout.marginWidth = 25;
		layout.marginHeight = 25;
		// A negative top margin pulls the title label up towards the painted border.
		layout.marginTop = -10;
		result.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		result.setLayoutData(gridData);
		return result;
	}

	private Label createTitleLabel(Composite composite, String title) {
		Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
		titleLabel.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.BOLD));
		titleLabel.setForeground(theme.header());
		titleLabel.setBackground(theme.blockBackground());
		titleLabel.setText(title);
		return titleLabel;
	}

	private TableViewer createMetricTypeTableViewer(Composite composite) {
		TableViewer tableViewer = new TableViewer(composite,
				SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.setContentProvider(new MetricTableViewerContentProvider());
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gridData.heightHint = METRICS_TABLE_HEIGHT;
		table.setLayoutData(gridData);
		createMetricTypeTableViewerColumns(tableViewer);
		return tableViewer;
	}

	private void createMetricTypeTableViewerColumns(TableViewer tableViewer) {
		// Only the first, untitled column gets editing support, which lets the user toggle whether
		// a metric is enabled; this dialog is passed in as the listener for those changes.
		createTableViewerColumn(tableViewer, null, ENABLED_COLUMN_WIDTH, SWT.CENTER,
				new MetricColumnLabelProvider(EMetricColumn.enabled, messages, icons), true);
		createTableViewerColumn(tableViewer, messages.metric, METRIC_COLUMN_WIDTH, SWT.LEFT,
				new MetricColumnLabelProvider(EMetricColumn.name, messages, icons), false);
		createTableViewerColumn(tableViewer, messages.value, VALUE_COLUMN_WIDTH, SWT.LEFT,
				new MetricColumnLabelProvider(EMetricColumn.value, messages, icons), false);
	}

	private void createTableViewerColumn(TableViewer tableViewer, String text, int width, int textAlignment,
			ColumnLabelProvider columnLabelProvider, boolean editingSupport) {
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tableColumn = tableViewerColumn.getColumn();
		if (text != null) {
			tableColumn.setText(text);
		}
		tableColumn.setWidth(width);
		tableColumn.setAlignment(textAlignment);
		tableViewerColumn.setLabelProvider(columnLabelProvider);
		if (editingSupport) {
			tableViewerColumn.setEditingSupport(new MetricEditingSupport(tableViewer, this));
		}
	}

	/**
	 * Registers every widget of one group under its title and seeds the operator with the first
	 * name (the arithmetic mean) and an empty weight map that generateWeights fills later.
	 */
	private void createMetricTypeAggregationPanel(Composite composite, String title) {
		Composite aggregationComposite = createAggregationComposite(composite);
		Composite resultValueComposite = createResultValueComposite(aggregationComposite);
		createAggregationResultLabel(resultValueComposite, messages.aggregated_value);
		metricsLabels.put(title, createAggregationResultValueLabel(resultValueComposite));
		Composite aggregationComboComposite = createAggregationComboComposite(aggregationComposite);
		metricsCombos.put(title, createAggregationOperatorCombo(aggregationComboComposite, title));
		metricsButtons.put(title, aggregationConfigButton(aggregationComboComposite, title));
		selectedAggregationOperator.put(title, aggregationOperatorsIds[0]);
		metricsWeights.put(title, new HashMap<String, Double[]>());
	}

	private Composite createAggregationComposite(Composite parent) {
		Composite aggregationComposite = new Composite(parent, SWT.NONE);
		aggregationComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		aggregationComposite.setLayout(new GridLayout(2, true));
		aggregationComposite.setBackground(theme.blockBackground());
		return aggregationComposite;
	}

	private Composite createResultValueComposite(Composite parent) {
		Composite resultValueComposite = new Composite(parent, SWT.NONE);
		resultValueComposite.setBackground(theme.blockBackground());
		resultValueComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		resultValueComposite.setLayout(new GridLayout(2, false));
		return resultValueComposite;
	}

	private Label createAggregationResultLabel(Composite composite, String text) {
		Label resultLabel = new Label(composite, SWT.RIGHT);
		resultLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		resultLabel.setForeground(theme.header());
		resultLabel.setBackground(theme.blockBackground());
		resultLabel.setText(text);
		return resultLabel;
	}

	private Label createAggregationResultValueLabel(Composite composite) {
		Label resultValueLabel = new Label(composite, SWT.CENTER | SWT.SHADOW_OUT | SWT.BORDER);
		resultValueLabel.setBackground(theme.blockBackground());
		GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gridData.widthHint = RESULT_VALUE_WIDTH;
		gridData.heightHint = RESULT_VALUE_HEIGHT;
		resultValueLabel.setLayoutData(gridData);
		return resultValueLabel;
	}

	private Composite createAggregationComboComposite(Composite parent) {
		Composite aggregationComboComposite = new Composite(parent, SWT.NONE);
		aggregationComboComposite.setBackground(theme.blockBackground());
		aggregationComboComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		aggregationComboComposite.setLayout(new GridLayout(2, false));
		return aggregationComboComposite;
	}

	private Combo createAggregationOperatorCombo(Composite composite, String title) {
		Combo aggregationOperatorCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		aggregationOperatorCombo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		aggregationOperatorCombo.setItems(aggregationOperatorsIds);
		aggregationOperatorCombo.select(0);
		aggregationOperatorCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo combo = metricsCombos.get(title);
				String aggregationOperator = aggregationOperatorsIds[combo.getSelectionIndex()];
				String oldSelectedAggregationOperator = selectedAggregationOperator.get(title);
				boolean modify = true;
				if (oldSelectedAggregationOperator != null) {
					if (aggregationOperator.equals(oldSelectedAggregationOperator)) {
						modify = false;
					}
				}
				if (modify) {
					selectedAggregationOperator.put(title, aggregationOperator);
					modifyAggregationControls(title);
					aggregate(title);
				}
			}
		});
		return aggregationOperatorCombo;
	}

	private Button aggregationConfigButton(Composite composite, String title) {
		Button aggregationConfigButton = new Button(composite, SWT.PUSH);
		aggregationConfigButton.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.preferences));
		aggregationConfigButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableViewer tableViewer = metricsTableViewers.get(title);
				MetricTableElement[] metricTableElements = (MetricTableElement[]) tableViewer.getInput();
				Combo combo = metricsCombos.get(title);
				String aggregationOperator = aggregationOperatorsIds[combo.getSelectionIndex()];
				Double[] weights = metricsWeights.get(title).get(aggregationOperator);
				if (aggregationOperator.equals(messages.weighted_mean)) {
					IEclipseContext dialogContext = context.createChild();
					dialogContext.set(Double[].class, weights);
					dialogContext.set(MetricTableElement[].class, metricTableElements);
					WeightedMeanDialog weightedMeanDialog = ContextInjectionFactory.make(WeightedMeanDialog.class,
							dialogContext);
					weightedMeanDialog.open();
					weights = weightedMeanDialog.getWeights();
					metricsWeights.get(title).put(aggregationOperator, weights);
					aggregate(title);
					dialogContext.dispose();
				}
				if (aggregationOperator.equals(messages.owa)) {
					IEclipseContext dialogContext = context.createChild();
					dialogContext.set(Double[].class, weights);
					OWADialog owaDialog = ContextInjectionFactory.make(OWADialog.class, dialogContext);
					owaDialog.open();
					weights = owaDialog.getWeights();
					metricsWeights.get(title).put(aggregationOperator, weights);
					aggregate(title);
					dialogContext.dispose();
				}
			}
		});
		return aggregationConfigButton;
	}

	/**
	 * The combined value sits directly on the shell, below both metric blocks, and is written only
	 * by modifyCombinedValue.
	 */
	private void createCombinedMetricComposite() {
		Label descriptorLabel = new Label(shell, SWT.NONE);
		descriptorLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
		descriptorLabel.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.BOLD));
		descriptorLabel.setForeground(theme.header());
		descriptorLabel.setText(messages.combined_value);
		combinedValueLabel = new Label(shell, SWT.CENTER | SWT.SHADOW_OUT | SWT.BORDER);
		combinedValueLabel.setBackground(theme.blockBackground());
		GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1);
		gridData.widthHint = RESULT_VALUE_WIDTH;
		gridData.heightHint = RESULT_VALUE_HEIGHT;
		combinedValueLabel.setLayoutData(gridData);
	}

	private void createButtonsBar() {
		Composite buttonsBarComposite = new Composite(shell, SWT.NONE);
		buttonsBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		buttonsBarComposite.setLayout(new GridLayout(1, true));
		Button exitButton = new Button(buttonsBarComposite, SWT.PUSH);
		exitButton.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 1, 1));
		exitButton.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.close));
		exitButton.setText(messages.close);
		exitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}

	/**
	 * Inputs must be set before weights, because generateWeights sizes the weighted-mean array
	 * from each table's row count.
	 */
	private void initializeDialogValues() {
		generateViewersInput();
		generateWeights();
	}

	private void generateViewersInput() {
		generateViewerInput(metricService.getCostMetricsIDs(), metricsTableViewers.get(messages.cost_metrics));
		generateViewerInput(metricService.getQualityMetricsIDs(), metricsTableViewers.get(messages.quality_metrics));
	}

	/**
	 * Ids are sorted so rows appear in a stable alphabetical order; the weighted-mean weights line
	 * up with this row order by index.
	 */
	private void generateViewerInput(String[] ids, TableViewer tableViewer) {
		int length = ids.length;
		MetricTableElement[] input = new MetricTableElement[length];
		List<String> orderedIds = new LinkedList<String>();
		for (String id : ids) {
			orderedIds.add(id);
		}
		Collections.sort(orderedIds);
		for (int pos = 0; pos < length; pos++) {
			String id = orderedIds.get(pos);
			MetricRegistry metricRegistry = metricService.getRegistry(id);
			Metric metric = metricService.getMetric(id);
			// Each metric is evaluated once here, on the execution's round results and the full
			// result map; later enabling or disabling reuses the stored value.
			Double metricValue = metric.execute((List) execution.getResult().get(EResultElements.rounds_results),
					execution.getResult());
			// Every row starts enabled.
			MetricTableElement metricTableElement = new MetricTableElement(id, true, metricRegistry.getElement(EElements.name),
					metricValue);
			input[pos] = metricTableElement;
		}
		tableViewer.setInput(input);
	}

	/**
	 * For each group, gives every row an equal weighted-mean weight, e.g. 3 rows get 1/3 each, and
	 * sets the OWA bounds to the defaults. It then refreshes the controls and the aggregate, which
	 * also updates the combined value.
	 */
	private void generateWeights() {
		for (String metric : metricsWeights.keySet()) {
			TableViewer tableViewer = metricsTableViewers.get(metric);
			MetricTableElement[] input = (MetricTableElement[]) tableViewer.getInput();
			Double[] weights = new Double[input.length];
			// With no rows the array is empty, so the division result is never stored.
			Double weight = 1.0 / weights.length;
			for (int i = 0; i < weights.length; i++) {
				weights[i] = new Double(weight);
			}
			metricsWeights.get(metric).put(messages.weighted_mean, weights);
			weights = new Double[] { OWA_DEFAULT_A, OWA_DEFAULT_B };
			metricsWeights.get(metric).put(messages.owa, weights);
			modifyAggregationControls(metric);
			aggregate(metric);
		}
	}

	/**
	 * The combo is enabled only when at least two rows are flagged enabled; NaN values are not
	 * discounted here. The config button stays disabled for the arithmetic mean and otherwise
	 * follows the combo.
	 */
	private void modifyAggregationControls(String metricType) {
		String selectedOperator = selectedAggregationOperator.get(metricType);
		TableViewer tableViewer = metricsTableViewers.get(metricType);
		int numberOfMetricsEnabled = 0;
		for (MetricTableElement metricTableElement : (MetricTableElement[]) tableViewer.getInput()) {
			if (metricTableElement.getEnabled()) {
				numberOfMetricsEnabled++;
			}
		}
		boolean enabledAggregation = numberOfMetricsEnabled > 1;
		Combo combo = metricsCombos.get(metricType);
		combo.setEnabled(enabledAggregation);
		Button button = metricsButtons.get(metricType);
		if (selectedOperator.equals(messages.arithmetic_mean)) {
			button.setEnabled(false);
		} else if (selectedOperator.equals(messages.weighted_mean)) {
			button.setEnabled(enabledAggregation);
		} else if (selectedOperator.equals(messages.owa)) {
			button.setEnabled(enabledAggregation);
		}
	}

	/**
	 * Rows whose value is NaN are treated as disabled. With no valid row the result stays NaN, the
	 * label shows the not-applicable text, and the combined value becomes not applicable too.
	 */
	private void aggregate(String metric) {
		String selectedOperator = selectedAggregationOperator.get(metric);
		Double[] weights = metricsWeights.get(metric).get(selectedOperator);
		TableViewer tableViewer = metricsTableViewers.get(metric);
		MetricTableElement[] input = (MetricTableElement[]) tableViewer.getInput();
		int length = input.length;
		boolean[] enabled = new boolean[length];
		Double[] values = new Double[length];
		int validValues = 0;
		for (int pos = 0; pos < length; pos++) {
			enabled[pos] = input[pos].getEnabled();
			values[pos] = input[pos].getValue();
			if (values[pos].isNaN()) {
				enabled[pos] = false;
			}
			if (enabled[pos]) {
				validValues++;
			}
		}
		Double aggregation = Double.NaN;
		if (validValues > 0) {
			if (messages.arithmetic_mean.equals(selectedOperator)) {
				for (int pos = 0; pos < length; pos++) {
					if (enabled[pos]) {
						// Starting from NaN and replacing it with the first enabled value avoids
						// adding to NaN; e.g. values 0.2, 0.6 and NaN give (0.2 + 0.6) / 2 = 0.4.
						if (aggregation.isNaN()) {
							aggregation = new Double(values[pos]);
						} else {
							aggregation = aggregation + values[pos];
						}
					}
				}
				aggregation = aggregation / validValues;
			}
			if (messages.weighted_mean.equals(selectedOperator)) {
				// Renormalize the weights so that the enabled metrics sum up to one
				Double[] newWeights = new Double[weights.length];
				double sum = 0.0;
				for (int pos = 0; pos < length; pos++) {
					newWeights[pos] = new Double(weights[pos]);
					if (enabled[pos]) {
						sum += weights[pos].doubleValue();
					}
				}
				// If the enabled weights sum to zero they are left unnormalized.
				if (sum > 0.0) {
					for (int pos = 0; pos < length; pos++) {
						if (enabled[pos]) {
							newWeights[pos] = newWeights[pos] / sum;
						}
					}
				}
				for (int pos = 0; pos < length; pos++) {
					if (enabled[pos]) {
						if (aggregation.isNaN()) {
							aggregation = values[pos] * newWeights[pos];
						} else {
							aggregation = aggregation + values[pos] * newWeights[pos];
						}
					}
				}
			}
			if (messages.owa.equals(selectedOperator)) {
				// OWA sees only the enabled, non-NaN values, so the number of OWA weights follows
				// the count of valid values, not the row count.
				List<Double> newValues = new LinkedList<Double>();
				for (int pos = 0; pos < length; pos++) {
					if (enabled[pos]) {
						newValues.add(new Double(values[pos]));
					}
				}
				aggregation = owa(newValues.toArray(new Double[0]), weights);
			}
		}

		// The result is stored before modifyCombinedValue runs, because that method reads it back
		// from metricsValues.
		metricsValues.put(metric, aggregation);
		Label label = metricsLabels.get(metric);
		if (!aggregation.isNaN()) {
			DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT);
			label.setText(decimalFormat.format(aggregation));
		} else {
			label.setText(messages.not_applicable);
		}

		modifyCombinedValue();
	}

	private void modifyCombinedValue() {
		// Either group may still be missing during initialization, when the first group is
		// aggregated before the second; a null or NaN on either side gives the not-applicable
		// text.
		Double costMetric = metricsValues.get(messages.cost_metrics);
		Double qualityMetric = metricsValues.get(messages.quality_metrics);
		Double combinedMetric = Double.NaN;
		// Quality scaled down by the cost
		if (costMetric != null && qualityMetric != null && !costMetric.isNaN() && !qualityMetric.isNaN()) {
			// Example: quality 0.8 and cost 0.25 give 0.8 × (1 − 0.25) = 0.6.
			combinedMetric = qualityMetric * (1.0 - costMetric);
		}
		if (!combinedMetric.isNaN()) {
			DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT);
			combinedValueLabel.setText(decimalFormat.format(combinedMetric));
		} else {
			combinedValueLabel.setText(messages.not_applicable);
		}
	}

	/**
	 * The second stored OWA entry holds the quantifier bounds a and b, not per-value weights; the
	 * real weights are derived from them and the value count.
	 */
	private static Double owa(Double[] values, Double[] quantifiers) {
		Double[] weights = computeOWAWeights(values.length, quantifiers[0], quantifiers[1]);
		return owaWithWeights(values, weights);
	}

	// OWA weights from the quantifier: w_k = Q(k/n) - Q((k-1)/n), rounded to two decimals
	private static Double[] computeOWAWeights(int n, double a, double b) {
		// Q results are cached by the rounded ratio, so a ratio shared by neighbouring k is
		// evaluated once. Example with a = 0.4, b = 0.8, n = 2: Q(0) = 0, Q(0.5) = 0.25, Q(1.0) =
		// 1, so the weights are 0.25 and 0.75.
		Double[] result = new Double[n];
		Map<Double, Double> qValues = new HashMap<Double, Double>();
		for (int k = 1; k <= n; k++) {
			Double r1 = Math.round(((k * 1.0) / (n * 1.0)) * 100.0) / 100.0;
			Double r2 = Math.round((((k - 1.0)) / (n * 1.0)) * 100.0) / 100.0;
			if (!qValues.containsKey(r1)) {
				qValues.put(r1, Q(r1, a, b));
			}
			if (!qValues.containsKey(r2)) {
				qValues.put(r2, Q(r2, a, b));
			}
			result[k - 1] = Math.round((qValues.get(r1).doubleValue() - qValues.get(r2).doubleValue()) * 100.0) / 100.0;
		}
		return result;
	}

	// Linear quantifier: 0 below a, 1 above b, linear in between
	private static Double Q(double r, double a, double b) {
		if (r < a) {
			return 0.0;
		} else if (r > b) {
			return 1.0;
		} else {
			// Between the bounds the result is rounded to two decimals, e.g. r = 0.5 with bounds
			// 0.4 and 0.8 gives 0.25.
			return Math.round(((r - a) / (b - a)) * 100.0) / 100.0;
		}
	}

	/**
	 * Sorts the values in descending order so weight i applies to the i-th largest value. Example:
	 * values 0.3 and 0.9 with weights 0.25 and 0.75 give 0.9 × 0.25 + 0.3 × 0.75 = 0.45, rounded
	 * to two decimals.
	 */
	private static double owaWithWeights(Double[] values, Double[] weights) {
		List<Double> orderedValues = new LinkedList<Double>();
		for (Double value : values) {
			orderedValues.add(value);
		}
		Collections.sort(orderedValues);
		Collections.reverse(orderedValues);
		Double result = 0.0;
		for (int i = 0; i < weights.length; i++) {
			result = result + (orderedValues.get(i).doubleValue() * weights[i].doubleValue());
		}
		return Math.round(result * 100.0) / 100.0;
	}

	/**
	 * Standard SWT modal loop: dispatches events and sleeps when none are pending, returning once
	 * the close button or the window frame disposes the shell.
	 */
	private void waitUntilDialogIsClosed() {
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Override
	public void metricEnabledChange(String metric_id, boolean enabled) {
		MetricRegistry metricRegistry = metricService.getRegistry(metric_id);
		String type = metricRegistry.getElement(EElements.type);
		switch (EMetrics.valueOf(type)) {
		case cost:
			modifyAggregationControls(messages.cost_metrics);
			aggregate(messages.cost_metrics);
			break;
		case quality:
			modifyAggregationControls(messages.quality_metrics);
			aggregate(messages.quality_metrics);
			break;
		default:
			break;
		}
	}

}
