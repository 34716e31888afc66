package brilato.consensusmodel.gui.mds;

import brilato.consensusmodel.gui.icons.Icons;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.theme.Theme;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

/**
 * Manager of the preference visualization.
 * 
 */
public class RoundsMDSChartManager {

	// Constants:
	private static final String PLUGIN_ID =	"brilato.consensusmodel.gui";
	/**
	 * Row indices into each round's matrix: row 0 holds the x coordinates and row 1 the y
	 * coordinates of every dot.
	 */
	private static final int X = 0, Y = 1;
	
	// Parameters:
	private List<double[][]> roundsMDS;
	/**
	 * One label per expert; each round's matrix must hold experts.length + 1 columns, the last
	 * being the collective point.
	 */
	private String[] experts;
	
	// GUI elements:
	private Composite container;
	private Label titleLabel;
	private Theme theme;
	private Messages messages;
	private Icons icons;
	private int fontSize;
	private double axesRange;
	private Chart chart;
	private Button goInitButton;
	private Button goBackButton;
	private Button goNextButton;
	private Button goEndButton;
	private Button saveChartButton;
	
	// State variables:
	private int round = 0;
	
	/**
	 * Default constructor.
	 */
	private RoundsMDSChartManager() {
		
	}

	/**
	 * Standard constructor.
	 * @param roundsMDS
	 * @param experts
	 * @param container
	 * @param titleLabel
	 * @param theme
	 * @param messages
	 * @param icons
	 * @param fontSize
	 */
	public RoundsMDSChartManager(List<double[][]> roundsMDS, String[] experts, Composite container, Label titleLabel, Theme theme, Messages messages, Icons icons, int fontSize) {
		// Parameters:
		this();
		this.roundsMDS = roundsMDS;
		this.experts = experts;
		this.container = container;
		this.titleLabel = titleLabel;
		this.theme = theme;
		this.messages = messages;
		this.icons = icons;
		this.fontSize = fontSize;
		// Initialization:
		computeAxesRange();
		createChart();
		addButtons();
		displayRound(0);
	}

	/**
	 * Computes the range for axes.
	 * Adds a 10% band on every side of 0.0
	 */
	private void computeAxesRange() {
		axesRange = 0.0d;
		// The dot count is taken from round 0, so every round must have at least as many columns
		// as round 0, and the list must not be empty.
		int dots = roundsMDS.get(0)[0].length;
		for(int round=0; round<roundsMDS.size(); round++) {
			double[][] mds = roundsMDS.get(round);
			for(int dot=0; dot<dots; dot++) {
				if(Math.abs(mds[X][dot])>axesRange) {
					axesRange = Math.abs(mds[X][dot]);
				}
				if(Math.abs(mds[Y][dot])>axesRange) {
					axesRange = Math.abs(mds[Y][dot]);
				}
			}
		}
		// All points at the origin would give a zero-width range; 2.0 keeps the axes usable,
		// giving -2.2..2.2 after the margin below.
		if(axesRange==0.0d) {
			axesRange = 2.0d;
		}
		// Adds a 10% margin so the outermost dot is not drawn on the border, e.g. a max of 3.0
		// gives the range -3.3..3.3.
		axesRange = (axesRange==0)?2.2:axesRange*1.1;
	}

	/**
	 * Sets up a simple chart. 
	 */
	private void createChart() {
		chart = new Chart(container, SWT.NONE);
		// Sets up layout:
		chart.setBackground(theme.blockBackground());
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));		
		// Titles:
		chart.getTitle().setText("");
		chart.getAxisSet().getXAxis(0).getTitle().setText("");
		chart.getAxisSet().getYAxis(0).getTitle().setText("");
		// Legend:
		chart.getLegend().setPosition(SWT.BOTTOM);
		// Ranges:
		Range range = new Range(-axesRange, axesRange);
		// Both axes share one symmetric range so the picture keeps the same scale and centre on
		// every round.
		for (IAxis axis : chart.getAxisSet().getAxes()) {
			axis.setRange(range);
			axis.getTick().setForeground(ResourceManager.getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			// Tick labels are one point smaller than the configured font size.
			axis.getTick().setFont(SWTResourceManager.getFont(messages.font, fontSize-1, SWT.NONE));
		}
	}
	
	/**
	 * Adds control buttons.
	 */
	private void addButtons() {
		// Layout:
		Composite chartControlButtonsBar = new Composite(container, SWT.NONE);
		chartControlButtonsBar.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
		// Five columns: four navigation buttons plus the save button, in one row.
		chartControlButtonsBar.setLayout(new GridLayout(5, false));
		chartControlButtonsBar.setBackground(theme.blockBackground());
		// Control buttons:
			addGoInitButton(chartControlButtonsBar);
			addGoBackButton(chartControlButtonsBar);
			addGoNextButton(chartControlButtonsBar);
			addGoEndButton(chartControlButtonsBar);
		// Save image:
			addSaveChartButton(chartControlButtonsBar);
	}

	/**
	 * Adds the rewind button. It changes the visualization to the first round.
	 * @param parent
	 */
	private void addGoInitButton(Composite parent) {
		goInitButton = addButton(parent, icons.start, messages.Initial_preferences);
		goInitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Navigation needs no bounds check here because modifyChartButtonsStatus disables
				// buttons that would leave 0..size-1.
				round = 0;
				displayRound(round); 
				chart.redraw();
				titleLabel.redraw();
			}
		});
	}

	/**
	 * Adds a new button to a parent.
	 * @param parent
	 * @param icon
	 * @param text
	 * @return
	 */
	private Button addButton(Composite parent, String icon, String text) {
		Button b = new Button(parent, SWT.BORDER);
		b.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icon));
		b.setBackground(theme.button());
		b.setToolTipText(text);
		return b;
	}
	
	/**
	 * Adds the back step button. It changes the visualization to the previous round.
	 * @param parent
	 */
	private void addGoBackButton(Composite parent) {
		goBackButton = addButton(parent, icons.back, messages.Previous_round);
		goBackButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				round--; 
				displayRound(round); 
				chart.redraw(); 
				titleLabel.pack();
				titleLabel.redraw();
			}
		});
	}

	/**
	 * Adds the forward step button. It changes the visualization to the next round.
	 * @param parent
	 */
	private void addGoNextButton(Composite parent) {
		goNextButton = addButton(parent, icons.next, messages.Next_round);
		goNextButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				round++; 
				displayRound(round); 
				chart.redraw(); 
				titleLabel.pack();
				titleLabel.redraw();
			}
		});
	}
	
	/**
	 * Adds the goto button. It changes the visualization to the last round.
	 * @param parent
	 */
	private void addGoEndButton(Composite parent) {
		goEndButton = addButton(parent, icons.end, messages.Final_preferences);
		goEndButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				round = roundsMDS.size()-1; 					// Last round.
				displayRound(round); 
				chart.redraw();
				titleLabel.redraw();
			}
		});
	}

	/**
	 * Adds button to save the chart to an image file.
	 * @param parent
	 */
	private void addSaveChartButton(Composite parent) {
		saveChartButton = addButton(parent, icons.save_chart, messages.Save_image);
		saveChartButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Shell:
				Shell shell = Display.getCurrent().getActiveShell();
				// File:
				String file = requestFile(shell);
				if (validFile(file)) {
					// The image is always written as JPEG, whatever extension the chosen path has.
					chart.save(file, SWT.IMAGE_JPEG);
					MessageDialog.openInformation(shell, messages.Image_saved, MessageFormat.format(messages.Image_saved_in_file_x, file));
				}
			}
		});
	}
	
	/**
	 * Open a 'create new file' dialog and requests a file path.
	 * @param shell
	 * @return
	 */
	private String requestFile(Shell shell) {
		// Open Save dialog:
		FileDialog fileDialog = configRequestFileDialog(shell);
		// Return the file:
		return fileDialog.open();
	}

	/**
	 * Creates the diaog for requesting a file.
	 * @param shell
	 * @return
	 */
	private FileDialog configRequestFileDialog(Shell shell) {
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setFilterNames(new String[] {messages.Image_files});
		fileDialog.setFilterExtensions(new String[] {messages.image_valid_files});
		return fileDialog;
	}

	/**
	 * Checks if a file has been set.
	 * @param file
	 * @return
	 */
	private static boolean validFile(String file) {
		// FileDialog.open returns null when the user cancels, so nothing is saved then.
		if ((file == null) || file.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Creates a chart display for a specific round.
     * @param round (absolute) 0-based number of the round to visualize.
     */
	private void displayRound(int round) {
		// Old series are removed first, since createSeries would otherwise add a second set of
		// dots next to the previous round.
		clearChart();
		setChartRoundData(round);
		// Must run after the round changes so the navigation buttons keep the round inside
		// 0..size-1.
		modifyChartButtonsStatus(round);
		modifyChartTitle(round);
	}

	/**
     * Clears the previous data of the chart.
     */
    private void clearChart() {
		// Null until createChart has run.
		if (chart != null) {
    		// Clean current Series:
    		for (ISeries series : chart.getSeriesSet().getSeries()) {
    			chart.getSeriesSet().deleteSeries(series.getId());
    		}
    	}
    }

    /**
     * Load values for specific round.
     * @param r (absolute) 0-based number of the round to visualize.
     */
	private void setChartRoundData(int r) {
		// Adds a line series:
		int R = 0, G = 0, B = 0;
		// The loop uses <= on purpose: one extra column after the experts holds the collective
		// point.
		for(int dot=0; dot<=experts.length; dot++) {
			double[] xSeries = new double[] {roundsMDS.get(r)[X][dot]};
			double[] ySeries = new double[] {roundsMDS.get(r)[Y][dot]};
			String seriesLabel = (dot<experts.length)?experts[dot]:messages.Collective;		// Last one is the overall.
			ILineSeries series = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, seriesLabel);
			// Colours are stepped per dot and wrapped to stay in 0..254, e.g. the first dot gets
			// (25,100,200) and the second (50,200,145).
			R+=25; R = R%255;
			G+=100; G = G%255;
			B+=200; B = B%255;
			series.setSymbolColor(ResourceManager.getColor(R,G,B));
			series.setSymbolType(ILineSeries.PlotSymbolType.DIAMOND);
			series.setSymbolSize(8);
			series.setLineStyle(LineStyle.NONE);
			series.setXSeries(xSeries);
			series.setYSeries(ySeries);
		}
	}

	/**
	 * Modifies the status of the buttons that control the display according to the current round.
	 * @param round (absolute)
	 */
	private void modifyChartButtonsStatus(int round) {
		// Buttons are null during the constructor if displayRound runs before addButtons; checking
		// one covers all four, since they are created together.
		if (goInitButton != null) {
			goInitButton.setEnabled(round > 0);
			goBackButton.setEnabled(round > 0);
			goNextButton.setEnabled(round < roundsMDS.size() - 1);
			goEndButton.setEnabled(round < roundsMDS.size() - 1);
		}
	}

	/**
	 * Modifies the title indicating the current Round.
	 * @param round (absolute)
	 */
	private void modifyChartTitle(int round) {
		if (titleLabel != null) {
			String title = "{0} - R{1}";
			// Rounds are shown 0-based, so the first round appears as R0.
			title = MessageFormat.format(title, messages.Preference_visualization, round);
			titleLabel.setText(title);
		}
	}

	public void updateLayout() {
		chart.updateLayout();
	}
	
}
