/*
 * Edits five settings of the preference node brilato.consensusmodel inside a JFace title-area
 * dialog built through e4 dependency injection: an epsilon spinner, semicolon-separated cost and
 * weight lists, an integer k and a checkbox. Injected preference strings fill currentValues, which
 * setSelection copies into the widgets before any listener is attached; after that, each edit is
 * stored as a string in changes under the same preference key. Validation checks cost and weight
 * against the number of experts in the GDMP service selection and marks faulty text fields with
 * error decorations. It enables OK and Apply only when all three text fields pass. Apply and OK
 * write the pending changes to the node and flush it, Restore clears the node and refills the
 * widgets, and a GDMP/SELECTION event resets cost and weight to per-expert defaults.
 */
package brilato.consensusmodel.gui.dialog;

import brilato.consensusmodel.gui.icons.Icons;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Dialog class to configure the minimum cost consensus model parameters.<br>
 *
 */
public class MinimumCostPreferencesDialog extends TitleAreaDialog {

    /**
     * Bundle id from which styleDialog loads the title image through ResourceManager.
     */
    private final static String PLUGIN_ID = "brilato.consensusmodel.gui";
    /**
     * CSS class name given to the shell through the styling engine.
     */
    private final static String DIALOG_CLASS_SHELL = "DialogClassShell";

    /**
     * Button ids passed to createButton and matched in buttonPressed; the OK and Cancel values
     * also become the dialog's return code.
     */
    private final static int BUTTON_OK = 0;
    private final static int BUTTON_CANCEL = 1;
    private final static int BUTTON_RESTORE = 7;
    private final static int BUTTON_APPLY = 10;
    private Composite container;

    /**
     * Pending edits keyed by preference key, each value a string; widget listeners fill it and
     * applyChanges empties it after writing. Always reached through getChanges, which creates it
     * lazily.
     */
    private Map<String, Object> changes;
    /**
     * Preference strings supplied by the injector for the five keys; setSelection reads them back,
     * and analizeChanges compares edits against them. Reached through getCurrentValues, which
     * creates it lazily.
     */
    private Map<String, Object> currentValues;

    private Spinner epsilon;
    private Text cost;
    private Text weight;
    private Text k;
    private Button measurement;

    /**
     * Created in createDialogArea after the listeners; validate() dereferences all three, so they
     * must exist before the first full validation.
     */
    private ControlDecoration costControlDecoration;
    private ControlDecoration weightControlDecoration;
    private ControlDecoration kControlDecoration;

    @Inject
    @Translation
    private Messages messages;
    @Inject
    @Translation
    private Icons icons;
    @Inject
    @Optional
    private IStylingEngine engine;

    @Inject
    private IGDMPService gdmpService;

    /**
     * Node that applyChanges writes to and restoreDefaults clears; it uses the same node path as
     * the injected values below.
     */
    @Inject
    @Preference(nodePath = "brilato.consensusmodel")
    private IEclipsePreferences consensusPreferences;

    private Logger logger;



    /**
     * Method injection gives a logger named after the runtime class; it is used only to report
     * failed flushes.
     */
    @Inject
    public void instantiateLogger(final ILoggerProvider loggerProvider) {
        this.logger = loggerProvider.getClassLogger(getClass());
    }


    /**
     * Each of these five injected methods stores the raw preference string under its own key in
     * currentValues; setSelection later reads exactly these keys.
     */
    @Inject
    private void setDefaultEpsilonValue(@Preference(nodePath = "brilato.consensusmodel", value = "epsilonhongbin.consensusmodel.value") final String epsilonValue) {
        this.getCurrentValues().put("epsilonhongbin.consensusmodel.value", epsilonValue);
    }

    @Inject
    private void setDefaultCostValue(@Preference(nodePath = "brilato.consensusmodel", value = "costhongbin.consensusmodel.value") final String costs) {
        this.getCurrentValues().put("costhongbin.consensusmodel.value", costs);
    }

    @Inject
    private void setDefaultWeightValue(@Preference(nodePath = "brilato.consensusmodel", value = "weighthongbin.consensusmodel.value") final String weights) {
        this.getCurrentValues().put("weighthongbin.consensusmodel.value", weights);
    }

    @Inject
    private void setDefaultMeasurementValue(@Preference(nodePath = "brilato.consensusmodel", value = "measurementhongbin.consensusmodel.value") final String measurement) {
        this.getCurrentValues().put("measurementhongbin.consensusmodel.value", measurement);
    }

    @Inject
    private void setDefaultKValue(@Preference(nodePath = "brilato.consensusmodel", value = "khongbin.consensusmodel.value") final String k) {
        this.getCurrentValues().put("khongbin.consensusmodel.value", k);
    }

    @Inject
    @Optional
    public void subscribeTopicGDMP(@EventTopic("GDMP/SELECTION") final Map<String, String> event) {
        this.createDefaultConfiguration();
    }

    private Map<String, Object> getCurrentValues() {
        if(this.currentValues == null) {
            this.currentValues =  new HashMap<>();
        }

        return this.currentValues;
    }

    private Map<String, Object> getChanges() {
        if(this.changes == null){
            this.changes = new HashMap<>();
        }

        return this.changes;
    }

    /**
     * The injector supplies the context's active shell as the parent shell.
     */
    @Inject
    public MinimumCostPreferencesDialog(final @Named("activeShell") Shell shell) {

        super(shell);
    }

    /**
     * Create contents of the dialog.
     *
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        // The superclass creates the dialog-area composite that every group below is attached to.
        this.container = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.swtDefaults().applyTo(this.container);
        this.styleDialog();
        // epsilon set up
        this.createEpsilonGroup();

        // cost
        this.createCostGroup();

        // weight
        this.createWeightGroup();

        // k constant
        this.createKConstantGroup();

        // type of consensus metric
        this.createTypeOfConsensusMeasurement();

        // Widgets are filled here, before addListeners, so the initial values are not recorded as
        // pending changes. The spinner's range is set first, because SWT's default maximum of 100
        // would clamp a selection such as 250.
        this.setInfoSpinners();
        this.addListeners();

        // Initialize controlDecorations
        this.costControlDecoration = this.createNotificationDecorator(this.cost);
        this.weightControlDecoration = this.createNotificationDecorator(this.weight);
        this.kControlDecoration = this.createNotificationDecorator(this.k);

        this.validate();
        // JFace builds the button bar after the dialog area, so getButton still returns null here;
        // createButtonsForButtonBar repeats this call once the buttons exist.
        this.configureButtons();

        return this.container;
    }

    /**
     * Builds one entry per expert in the current selection. For 3 experts, cost becomes "1;1;1"
     * and weight becomes "0.33333334;0.33333334;0.33333334". With no experts, both strings stay
     * empty.
     */
    private void createDefaultConfiguration(){
        String costPTDG = "";
        String weightPTDG = "";

        for(int i = 0; i < gdmpService.getSelection().getExperts().size(); i++){
            costPTDG += "1";
            weightPTDG += Float.toString(1f/ gdmpService.getSelection().getExperts().size());
            // The separator is skipped after the last entry, so the count of entries equals the
            // count of experts, which validate() checks.
            if(i != gdmpService.getSelection().getExperts().size() - 1){
                costPTDG += ";";
                weightPTDG += ";";
            }

        }

        // Setting the text fires the modify listeners, so the defaults are validated and
        // recorded as pending changes.
        this.cost.setText(costPTDG);
        this.weight.setText(weightPTDG);

    }

    private ControlDecoration createNotificationDecorator(final Text text) {
        // Places the standard error icon at the top-left corner of the given text field.
        final ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
        final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        controlDecoration.setImage(fieldDecoration.getImage());
        // An empty message hides the decoration, so each field starts without an error mark until
        // the full validate() runs.
        this.validate(controlDecoration, "");

        return controlDecoration;
    }

    private void styleDialog() {
        // Assigns the CSS class through the styling engine, then sets the shell text, title image,
        // title and message.
        this.engine.setClassname(this.getShell(), DIALOG_CLASS_SHELL);

        this.getShell().setText(this.messages.configure_hongbin);
        this.setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, this.icons.modify_preferences));
        this.setTitle(this.messages.configure_hongbin);
        this.setMessage(this.messages.configure_hongbin_description, IMessageProvider.NONE);

    }

    private void createEpsilonGroup() {
        final Group epsilonGroup = new Group(this.container, SWT.NONE);
        epsilonGroup.setText(this.messages.configure_epsilon);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(epsilonGroup);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(epsilonGroup);

        final Label idLabel = new Label(epsilonGroup, SWT.NONE);
        idLabel.setText(this.messages.epsilon);

        this.epsilon = new Spinner(epsilonGroup, SWT.BORDER);
        final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gridData.widthHint = 90;
        this.epsilon.setLayoutData(gridData);
    }

    private void createCostGroup() {
        final Group costGroup = new Group(this.container, SWT.NONE);
        costGroup.setText(this.messages.configure_cost);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(costGroup);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(costGroup);

        final Label idLabel = new Label(costGroup, SWT.NONE);
        idLabel.setText(this.messages.costhongbin);

        this.cost = new Text(costGroup, SWT.BORDER | SWT.SINGLE);
        final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gridData.widthHint = 250;
        this.cost.setLayoutData(gridData);
    }

    private void createWeightGroup() {
        final Group weightsGroup = new Group(this.container, SWT.NONE);
        weightsGroup.setText(this.messages.configure_weight);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(weightsGroup);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(weightsGroup);

        final Label idLabel = new Label(weightsGroup, SWT.NONE);
        idLabel.setText(this.messages.weighthongbin);

        this.weight = new Text(weightsGroup, SWT.BORDER | SWT.SINGLE);
        final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gridData.widthHint = 250;
        this.weight.setLayoutData(gridData);
    }

    private void createKConstantGroup() {
        final Group kGroup = new Group(this.container, SWT.NONE);
        kGroup.setText(this.messages.configure_k);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(kGroup);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(kGroup);

        final Label idLabel = new Label(kGroup, SWT.NONE);
        idLabel.setText(this.messages.khongbin);

        this.k = new Text(kGroup, SWT.BORDER | SWT.SINGLE);
        final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gridData.widthHint = 250;
        this.k.setLayoutData(gridData);
    }

    private void createTypeOfConsensusMeasurement() {
        final Group typeMeasurementGroup = new Group(this.container, SWT.NONE);
        typeMeasurementGroup.setText(this.messages.configure_measurement);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(typeMeasurementGroup);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(typeMeasurementGroup);

        final Label idLabel = new Label(typeMeasurementGroup, SWT.NONE);
        idLabel.setText(this.messages.measurementhongbin);

        this.measurement = new Button(typeMeasurementGroup, SWT.CHECK);
        final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gridData.widthHint = 250;
        this.measurement.setLayoutData(gridData);
    }

    /**
     * Three digits make the spinner display its selection divided by 1000. The range is 0.000 to
     * 1.000 and each step is 0.010.
     */
    private void setInfoSpinners() {
        this.epsilon.setIncrement(10);
        this.epsilon.setMinimum(0);
        this.epsilon.setMaximum(1000);
        this.epsilon.setDigits(3);

        this.setSelection();
    }

    private void addListeners() {
         // Shared listener that handles only the epsilon spinner; it casts the event source, so it
         // may be attached only to spinners.
         final ModifyListener limitsListener = new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                final Spinner spinner = (Spinner)e.getSource();

                // epsilon
                if(spinner == epsilon){
                    // Converts the spinner's integer back to the stored form, e.g. 250 becomes
                    // 0.25 and is stored as "0.25".
                    double eps = spinner.getSelection() / 1000d;
                    getChanges().put("epsilonhongbin.consensusmodel.value", Double.toString(eps));
                }

                // Drops the epsilon entry again when it matches the stored string. This is the
                // only listener that prunes, and the comparison is on strings, so a stored "0.250"
                // never matches "0.25".
                analizeChanges();
                configureButtons();
            }

        };

        this.cost.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // Recorded even when invalid, as k is: Apply and OK stay disabled until the whole
                // form validates, and then write the cost shown.
                getChanges().put("costhongbin.consensusmodel.value", cost.getText());

                configureButtons();
            }
        });

        this.weight.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // Recorded even when invalid; configureButtons then re-runs the whole validation
                // and enables or disables OK and Apply.
                getChanges().put("weighthongbin.consensusmodel.value", weight.getText());

                configureButtons();
            }
        });

        this.measurement.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The checkbox edit is recorded without revalidation, so it never changes the
                // button state.
                getChanges().put("measurementhongbin.consensusmodel.value", Boolean.toString(measurement.getSelection()));
            }
        });

        // Attached after setInfoSpinners, so the initial spinner selection is not recorded as a
        // change.
        this.epsilon.addModifyListener(limitsListener);

        this.k.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                getChanges().put("khongbin.consensusmodel.value", k.getText());
                configureButtons();
            }
        });

        // Rejects an insertion whole if any character is not an ASCII digit. Pasting "12a" inserts
        // nothing, while a deletion has empty e.text and passes.
        this.k.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(final VerifyEvent e) {

                final String string = e.text;
                final char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
    }

    private boolean validate() {
        // Each message stays empty while its field is valid. Later checks overwrite earlier ones,
        // so the last failing check decides the text shown.
        String msgCost = "";
        String msgWeight = "";
        String msgK = "";

        if(cost.getText().isEmpty()){
            msgCost = this.messages.empty_value;
        }

        // String.split drops trailing empty entries, so "1;1;" counts as 2 and fails for 3
        // experts. An empty text splits into one empty entry, so with one expert the count passes
        // and the parse check reports the error.
        if(cost.getText().split(";").length != this.gdmpService.getSelection().getExperts().size()) {
            msgCost = MessageFormat.format(this.messages.introduce, this.gdmpService.getSelection().getExperts().size() + " " + this.messages.elements);
        }

        // Every entry must parse as a float; a failure replaces the message with the exception
        // text.
        for(int i = 0; i < cost.getText().split(";").length; i++){
            try{
                Float.parseFloat(cost.getText().split(";")[i]);
            }catch (Exception e){
                msgCost = this.messages.invalid_character + ":" + e.getMessage();
            }
        }

        if(weight.getText().isEmpty()) {
            msgWeight = this.messages.empty_value;
        }


        // The sum is checked only when the count matches; otherwise only the count message is
        // shown.
        if(weight.getText().split(";").length != this.gdmpService.getSelection().getExperts().size()) {
            msgWeight = MessageFormat.format(this.messages.introduce, this.gdmpService.getSelection().getExperts().size() + " " + this.messages.elements);
        }else{
            float tot = 0;
            for(int i = 0; i < weight.getText().split(";").length; i++){
                try{
                    tot += Float.parseFloat(weight.getText().split(";")[i]);
                }catch (Exception e){
                    msgWeight = this.messages.invalid_character + ":" + e.getMessage();
                }
            }

            // Rounds the sum to two decimals, so small float errors still pass. For example, 0.333
            // times 3 gives 0.999, then 99.9, which rounds to 100 and becomes 1.0 and passes.
            // Three entries of 0.3 give 0.9 and fail.
            tot = (float)Math.round(tot * 100) / 100;

            // An unparsable entry adds nothing to the sum, so when the remaining entries do not
            // reach 1 this message replaces the invalid-character one.
            if(tot != 1){
                msgWeight = this.messages.sum_values_equal_to_one;
            }
        }


        // Only emptiness is checked here, because the verify listener already keeps non-digits out
        // of k.
        if(k.getText().isEmpty() ) {
            msgK = this.messages.empty_value;
        }

        // All three calls run, with no short-circuit, so every decoration is updated even after an
        // earlier field fails.
        final boolean costValid = this.validate(this.costControlDecoration, msgCost);
        final boolean weightValid = this.validate(this.weightControlDecoration, msgWeight);
        final boolean kValid = this.validate(this.kControlDecoration, msgK);

        if(costValid && weightValid && kValid) {
            return true;
        }

        return false;
    }

    private boolean validate(final ControlDecoration controlDecoration, final String text) {
        // The description becomes the decoration's hover text; the returned flag tells whether the
        // field passed.
        controlDecoration.setDescriptionText(text);

        if(text.isEmpty()) {
            controlDecoration.hide();
            return true;
        }else {
            controlDecoration.show();
            return false;
        }
    }

    /**
     * Removes pending entries whose value equals the stored value for the same key. Entries whose
     * key is absent from currentValues are kept.
     */
    private void analizeChanges() {

        Stream<Map.Entry<String, Object>> stream = this.getChanges().entrySet().stream();
        stream = stream.filter((map) -> this.getCurrentValues().containsKey(map.getKey()));
        stream = stream.filter((map) -> this.areEquals(map.getValue(), this.getCurrentValues().get(map.getKey())));

        // Keys are collected into a list before any removal, so the map is not modified while the
        // stream still reads it.
        final List<String> toRemove = stream.map((item) -> item.getKey()).collect(Collectors.toList());
        toRemove.forEach(this.getChanges()::remove);

    }

    /**
     * Null-safe equality: two nulls count as equal, and one null never equals a value.
     */
    private boolean areEquals(final Object current, final Object change) {
        if((null == current) && (null == change)) {
            return true;
        }else if((null == current) || (null == change)) {
            return false;
        }else {
            return current.equals(change);
        }
    }

    /**
     * Create contents of the button bar.
     *
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is the default button and is pressed by Enter; configureButtons then sets its initial
        // enablement.
        this.createButton(parent, BUTTON_OK, this.messages.button_ok, true);
        this.createButton(parent, BUTTON_CANCEL, this.messages.button_cancel, false);
        this.createButton(parent, BUTTON_RESTORE, this.messages.button_restore, false);
        this.createButton(parent, BUTTON_APPLY, this.messages.button_apply, false);
        this.configureButtons();
    }

    /**
     * Sets both buttons from a fresh validation. Each call of validate() also refreshes the
     * decorations, and the null checks cover calls made before the button bar exists.
     */
    private void configureButtons() {

        final Button okButton = this.getButton(BUTTON_OK);
        final Button applyButton = this.getButton(BUTTON_APPLY);

        if(null != applyButton) {
            applyButton.setEnabled(this.validate());
        }

        if(null != okButton) {
            okButton.setEnabled(this.validate());
        }

    }

    /**
     * Dispatches the four ids given to createButton; any other id is ignored.
     */
    @Override
    protected void buttonPressed(final int buttonId) {
        if(buttonId == BUTTON_OK) {
            this.okPressed();
        } else if(BUTTON_CANCEL == buttonId) {
            this.cancelPressed();
        } else if(BUTTON_RESTORE == buttonId) {
            this.restorePressed();
        } else if(BUTTON_APPLY == buttonId) {
            this.applyPressed();
        }
    }

    @Override
    protected void okPressed() {
        // Pending changes are written before the return code is set and the dialog closes.
        this.applyChanges();
        setReturnCode(BUTTON_OK);
        close();
    }

    /**
     * Writes every pending entry, including ones equal to the stored value, since only epsilon is
     * pruned. The map is cleared only after the iteration ends, then the buttons are re-evaluated.
     */
    private void applyChanges() {
        this.getChanges().forEach(this::performChange);
        this.getChanges().clear();
        this.configureButtons();
    }

    private void performChange(final String key, final Object change) {

        // Only the five known keys reach the preference node; any other key is ignored.
        if("epsilonhongbin.consensusmodel.value".equals(key) || "costhongbin.consensusmodel.value".equals(key) || "weighthongbin.consensusmodel.value".equals(key) || "measurementhongbin.consensusmodel.value".equals(key) || "khongbin.consensusmodel.value".equals(key)){
            changeStringPreference(key, change.toString());
        }

    }

    /**
     * Flushes after each key so every value reaches the backing store separately. A failed flush
     * is logged and not rethrown, leaving the put value only in the in-memory node.
     */
    private void changeStringPreference(final String key, final String value) {
        this.consensusPreferences.put(key, value);
        try {
            this.consensusPreferences.flush();
        } catch (final BackingStoreException e) {
            this.logger.error(MessageFormat.format(this.messages.preferences_x_flush_fail, "brilato.consensusmodel"));
        }
    }

    @Override
    protected void cancelPressed() {
        // Pending changes are not written; the dialog closes with the Cancel id as its return
        // code.
        setReturnCode(BUTTON_CANCEL);
        this.close();
    }

    private void restorePressed() {
        this.restoreDefaults();
    }

    /**
     * clear() removes every key in the node, not only the five edited here. Failures of the clear
     * or the flush are logged and do not stop the widgets being refilled.
     */
    private void restoreDefaults() {
        try {
            this.consensusPreferences.clear();
            this.consensusPreferences.flush();
        } catch (final BackingStoreException e) {
            this.logger.error(MessageFormat.format(this.messages.preferences_x_flush_fail, "brilato.consensusmodel"));
        }
        // Refills the widgets from currentValues; as noted in createDefaultConfiguration, setting
        // the text fields fires their listeners, which record the values as pending changes.
        this.setSelection();
    }

    /**
     * Expects the epsilon entry to hold a parseable number. The value is scaled by 1000 and
     * truncated, so "0.25" selects 250 and "0.0125" selects 12.
     */
    private void setSelection() {

        final String eps = (String) this.getCurrentValues().get("epsilonhongbin.consensusmodel.value");
        final String cos = (String) this.getCurrentValues().get("costhongbin.consensusmodel.value");
        final String wei = (String) this.getCurrentValues().get("weighthongbin.consensusmodel.value");
        final String meas = (String) this.getCurrentValues().get("measurementhongbin.consensusmodel.value");
        final String kconst = (String) this.getCurrentValues().get("khongbin.consensusmodel.value");

        // Multiplying by 1000 matches the three decimal digits set on the spinner in
        // setInfoSpinners.
        final double epsV = Double.parseDouble(eps) * 1000;

        this.epsilon.setSelection((int) epsV);
        this.cost.setText(cos);
        this.weight.setText(wei);
        this.k.setText(kconst);
        // Any string other than "true", ignoring case, leaves the checkbox unchecked.
        this.measurement.setSelection(Boolean.parseBoolean(meas));

    }

    /**
     * Writes the pending changes but leaves the dialog open for further edits.
     */
    private void applyPressed() {
        this.applyChanges();
    }

}
