/*
 * Shows a modal dialog with two spinners, labelled A and B, for editing a pair of fractional
 * weights between 0.00 and 1.00. Construction only stores the incoming array. open then builds the
 * shell and widgets, copies the stored weights into the spinners, and runs an event loop until the
 * shell is disposed. Save reads each spinner's text into a new array that replaces the stored one,
 * while Close leaves the stored array untouched. Callers read the outcome through getWeights after
 * open returns.
 */
package brilato.metric.gui.dialog;

import brilato.metric.gui.icons.Icons;
import brilato.metric.gui.nls.Messages;
import brilato.theme.Theme;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Dialog to set the weights A and B used for the Ordered Weighted Average (OWA).
 *
 */
public class OWADialog extends Dialog {

  /**
   * Bundle that holds the button icons; ResourceManager uses it to resolve the image paths.
   */
  public static final String PLUGIN_ID = "brilato.metric.gui";
  private static final String A = "A";
  private static final String B = "B";
  /**
   * Under some locales the spinner text uses a comma as decimal mark; it is swapped for a dot so
   * Double.parseDouble accepts it.
   */
  private static final String SPINNER_DECIMAL_SEPARATOR = ",";
  private static final String JAVA_DECIMAL_SEPARATOR = ".";

  private Shell shell;
  /**
   * Holds the caller's array until Save replaces it with a newly built one; entry i pairs with
   * spinner i.
   */
  private Double[] weights;
  /**
   * Filled in creation order, A first and then B, so a list index matches a weights index.
   */
  private List<Spinner> weightsSpinners;

  @Inject private Theme theme;
  @Inject private Display display;
  @Inject @Translation private Icons icons;
  @Inject @Translation private Messages messages;

  /**
   * The injector supplies the active shell and the weights array from the context. Annotated
   * fields are filled only after this constructor returns, so it must not use theme, display,
   * icons or messages.
   */
  @Inject
  public OWADialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell parent, Double[] weights) {
    // Pass the default styles here
    super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX);
    this.weights = weights;
    this.weightsSpinners = new LinkedList<>();
  }

  /**
   * Opens the dialog and blocks until it is closed; always returns null.
   */
  public Object open() {
    // The widgets must exist before initializeDialogValues, which indexes into weightsSpinners.
    createAndDisplayDialog();
    initializeDialogValues();
    // Blocks here, so getWeights reflects the user's choice only after open returns.
    waitUntilDialogIsClosed();
    return null;
  }

  private void createAndDisplayDialog() {
    createContents();
    shell.open();
    shell.layout();
    // pack runs after open and layout and sizes the shell to its contents' preferred size.
    shell.pack();
  }

  private void createContents() {
    createShell();
    createWeightsComposite();
    createButtonsBar();
  }

  private void createShell() {
    shell = new Shell(getParent(), getStyle());
    shell.setBackground(theme.hardColor());
    // Children inherit the themed background instead of drawing their own.
    shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
    shell.setText(messages.owa);
    shell.setLayout(new GridLayout(1, false));
  }

  private void createWeightsComposite() {
    Composite metricsWeightsComposite = new Composite(shell, SWT.NONE);
    metricsWeightsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    metricsWeightsComposite.setLayout(new GridLayout(2, false));

    //first spinner
    createElementLabel(metricsWeightsComposite, A);
    this.weightsSpinners.add(createElementSpinner(metricsWeightsComposite));
    createElementLabel(metricsWeightsComposite, B);
    this.weightsSpinners.add(createElementSpinner(metricsWeightsComposite));
  }

  private static Label createElementLabel(Composite composite, String text){
    Label label = new Label(composite, SWT.RIGHT);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
    label.setText(text);
    return label;
  }

  private static Spinner createElementSpinner(Composite composite) {
    Spinner spinner = new Spinner(composite, SWT.BORDER);
    spinner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    // Range 0 to 100 with two decimal digits, so the spinner shows 0.00 to 1.00 in steps of 0.01;
    // an internal 35 displays as 0.35.
    spinner.setValues(0, 0, 100, 2, 1, 1);
    return spinner;
  }

  private void createButtonsBar() {
    Composite composite = new Composite(shell, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    composite.setLayout(new GridLayout(2, true));
    createSaveButton(composite);
    createExitButton(composite);
  }

  private void createSaveButton(Composite composite){
    Button saveButton = createButtonForButtonsBar(composite, SWT.RIGHT, messages.save, icons.save);
    saveButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        List<Double> newWeights = new LinkedList<>();
        for (Spinner spinner : OWADialog.this.weightsSpinners)
          newWeights.add(extractSpinnerValue(spinner));
        // A new array is built even when nothing changed, so callers get a different reference
        // after Save.
        OWADialog.this.weights = newWeights.toArray(new Double[0]);
        shell.close();
      }
    });
  }

  private static Button createButtonForButtonsBar(Composite composite, int horizontalAlignment,
                                                  String text, String icon){
    Button newButton = new Button(composite, SWT.PUSH);
    newButton.setLayoutData(new GridData(horizontalAlignment, SWT.BOTTOM, true, true, 1, 1));
    newButton.setText(text);
    newButton.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icon));
    return newButton;
  }

  private static double extractSpinnerValue(Spinner spinner) {
    String textValue = spinner.getText();
    // For example "0,35" becomes "0.35" and parses to 0.35.
    textValue = textValue.replace(SPINNER_DECIMAL_SEPARATOR, JAVA_DECIMAL_SEPARATOR);
    return Double.parseDouble(textValue);
  }

  private void createExitButton(Composite composite){
    Button exitButton = createButtonForButtonsBar(composite, SWT.LEFT, messages.close, icons.close);
    exitButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Closes without touching weights, so getWeights still returns the array passed in.
        shell.close();
      }
    });
  }

  private void initializeDialogValues() {
    setWeights();
  }

  private void setWeights() {
    // Expects at most two entries and no nulls, because each entry is matched to a spinner by
    // index and unboxed.
    for (int pos = 0; pos < this.weights.length; pos++) {
      Double weight = this.weights[pos];
      Spinner spinner = this.weightsSpinners.get(pos);
      // Scales a fraction to the spinner's integer units: 0.347 times 100 is 34.7, which rounds to
      // 35 and shows as 0.35.
      int selection = (int) Math.round(weight * 100);
      spinner.setSelection(selection);
    }
  }

  private void waitUntilDialogIsClosed() {
    // Dispatches pending events and sleeps when none are queued; ends once Save or Close disposes
    // the shell.
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();
  }

  /**
   * Returns the array built by Save if Save was pressed, otherwise the constructor's array.
   */
  public Double[] getWeights() {
    return weights;
  }

}
