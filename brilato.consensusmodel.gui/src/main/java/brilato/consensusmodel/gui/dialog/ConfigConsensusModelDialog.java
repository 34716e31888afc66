/*
 * Builds a JFace dialog with one labeled input per non-internal variable of a consensus model
 * registry, and on Apply collects the edited values as strings keyed by ID. The control depends on
 * the variable: a check box for Boolean, a spinner for Integer or Float, and a text field for
 * arrays and other types, plus two combos when the model configuration enables feedback. Each
 * control is stored in a shared ID-to-control map, which the validators read and which the result
 * collection walks. Each edit re-runs validate(), and Apply is enabled only when every registered
 * validator passes and the feedback combos have a selection.
 */
package brilato.consensusmodel.gui.dialog;

import brilato.behavior.service.IBehaviorService;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.gui.icons.Icons;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.consensusmodel.gui.validator.ArrayRelationVariableValidator;
import brilato.consensusmodel.gui.validator.ArrayRestrictionVariableValidator;
import brilato.consensusmodel.gui.validator.Validator;
import brilato.consensusmodel.gui.validator.VariableValidator;
import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.array_relation.ArrayRelation;
import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;
import brilato.consensusmodel.variable.definition.EVariableElements;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.consensusmodel.variable.definition.VariableRegistry;
import brilato.consensusmodel.variable.relation.Relation;
import brilato.consensusmodel.variable.restriction.Restriction;
import brilato.gdmp.GDMPElements;
import brilato.gdmp.selection.service.IGDMPSelectionService;
import brilato.statisticalenvironment.service.IStatisticalEnvironmentService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * JFace builds the dialog area before the button bar, so validate() first runs once the Apply
 * button exists. Callers compare the return code with APPLY or CANCEL and then read
 * getConfigurationValues().
 */
public class ConfigConsensusModelDialog extends Dialog {

    /**
     * Plugin whose images are loaded for the Apply and Cancel buttons.
     */
    public static final String PLUGIN_ID = "brilato.consensusmodel.gui"; //$NON-NLS-1$
    /**
     * A two-digit spinner may show a comma as its decimal mark. buttonPressed replaces it with a
     * dot so the Float string uses Java's format, e.g. "1,25" becomes "1.25".
     */
    private static final String SPINNER_DECIMAL_SEPARATOR = ","; //$NON-NLS-1$
    private static final String JAVA_DECIMAL_SEPARATOR = "."; //$NON-NLS-1$
    /**
     * Joins default array elements in the text field and is named in the array tooltip as the
     * separator to type. The array text itself is returned unsplit.
     */
    private static final String ARRAY_SEPARATOR = ";"; //$NON-NLS-1$
    private static final int FONT_SIZE = 9;
    /**
     * Used as the layout's top and bottom margin, in pixels.
     */
    private static final int VARIABLES_HORIZONTAL_MARGIN = 10;
    private static final int VERTICAL_VARIABLES_SEPARATION = 15;
    /**
     * Width hint for text, check box and spinner controls; combos do not set one.
     */
    private static final int CONTROLS_WIDTH_HINT = 100;
    /**
     * Custom button IDs. buttonPressed stores the pressed one as the return code, so callers
     * compare against these rather than JFace's OK and Cancel IDs.
     */
    public static final int APPLY = 100;
    public static final int CANCEL = 101;

    /**
     * Source of variable IDs, each variable's definition and the model's configuration element.
     */
    private ConsensusModelRegistry registry;
    /**
     * GDMP selection read in obtainGDMP; it is passed only to array relation validators.
     */
    private Map<GDMPElements, String> gdmp;
    /**
     * Registry ID order, which is also the row order in the dialog.
     */
    private String[] variablesIDs;
    /**
     * Variable ID to input widget, filled while the dialog area is built. When feedback is on, it
     * also holds the Behavior and StatisticalEnvironment combos. This map is handed to each
     * validator and is the only thing buttonPressed iterates.
     */
    private Map<String, Control> variablesControls;
    /**
     * Type per registry variable; the feedback combos are not added here.
     */
    private Map<String, EVariableTypes> variablesTypes;
    /**
     * Stays null until Apply is pressed.
     */
    private Map<String, String> result;
    /**
     * Validators for scalar Integer and Float variables that declare relations.
     */
    private Map<String, Validator> validators;
    /**
     * Keyed by array variable ID; only arrays with at least one array relation get an entry.
     */
    private Map<String, Validator> arrayRelationValidators;
    /**
     * Keyed by array variable ID; only arrays with at least one array restriction get an entry.
     */
    private Map<String, Validator> arrayRestrictionValidators;

    @Inject
    private IBehaviorService behaviorService;
    @Inject
    private IStatisticalEnvironmentService statisticalEnvironmentService;
    @Inject
    private IGDMPSelectionService gdmpSelectionService;
    @Inject
    @Translation
    private Messages messages;
    @Inject
    @Translation
    private Icons icons;

    /**
     * The shell and registry come from the E4 context's active shell and active selection.
     * Injected fields are not set yet at this point, so only the ID array and empty maps are
     * prepared and the GDMP lookup is left to obtainGDMP.
     */
    @Inject
    public ConfigConsensusModelDialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, @Optional @Named(IServiceConstants.ACTIVE_SELECTION) ConsensusModelRegistry registry) {
        super(shell);
        this.registry = registry;
        variablesIDs = registry.getVariablesIDs();
        variablesControls = new HashMap<>();
        variablesTypes = new HashMap<>();
        validators = new HashMap<>();
        arrayRelationValidators = new HashMap<>();
        arrayRestrictionValidators = new HashMap<>();
    }

    /**
     * Runs after field injection, when gdmpSelectionService is available, and before the dialog
     * area creates the array relation validators that receive gdmp.
     */
    @PostConstruct
    public void obtainGDMP() {
        gdmp = gdmpSelectionService.getSelection();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // Two equal-width columns, so each row is a label followed by its control. This is why
        // every create method adds the label before the control.
        GridLayout layout = new GridLayout(2, true);
        layout.marginHeight = VARIABLES_HORIZONTAL_MARGIN;
        layout.verticalSpacing = VERTICAL_VARIABLES_SEPARATION;
        container.setLayout(layout);

        addControls(container);

        this.getShell().setText(messages.Configuration_values);

        return container;
    }

    private void addControls(Composite container) {
        // Internal variables get no control, so they never enter variablesControls and
        // buttonPressed returns no value for them.
        for (String id : variablesIDs) {
            Variable variable = new Variable(registry.getVariableRegistry(id));
            if (!variable.getIsInternal()) {
                if (variable.getIsArray()) {
                    addValidatedLabeledArray(container, variable);
                }
                else {
                    addValidatedLabeledVariable(container, variable);
                }
            }
        }

        // Added after the loop so the feedback combos form the last rows.
        addFeedbackControls(container);
    }

    /**
     * Arrays are edited as one text line of separator-joined values. The control and type are
     * registered before the validators are built, so the maps passed to them already contain this
     * variable. An array with neither relations nor restrictions gets no validator and is never
     * checked.
     */
    private void addValidatedLabeledArray(Composite container, Variable variable) {
        createLabelForControl(container, variable.getId(), variable.getDescription());
        String content = validatedTextArrayContent(variable);
        String toolTip = validatedTextArrayToolTip(variable);
        Text text = validatedTextArray(container, content, toolTip);
        variablesControls.put(variable.getId(), text);
        variablesTypes.put(variable.getId(), variable.getType());
        if (!variable.getArrayRelations().getArrayRelations().isEmpty()) {
            arrayRelationValidators.put(variable.getId(), new ArrayRelationVariableValidator(variablesControls, variablesTypes, variable, toolTip, gdmp));
        }
        if (!variable.getArrayRestrictions().getArrayRestrictions().isEmpty()) {
            arrayRestrictionValidators.put(variable.getId(), new ArrayRestrictionVariableValidator(variablesControls, variablesTypes, variable, toolTip));
        }
        // The listener is attached after the initial text is set, so filling the field does not
        // call validate() before the Apply button exists.
        addValidationListener(text);
    }

    /**
     * Bold label in the first column, right-aligned and vertically centered, with the variable
     * description as its tooltip.
     */
    private void createLabelForControl(Composite container, String id, String toolTip) {
        Label label = new Label(container, SWT.NONE);
        GridData gridData = new GridData(GridData.END, GridData.CENTER, false, false, 1, 1);
        label.setLayoutData(gridData);
        label.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.BOLD));
        label.setText(id);
        label.setToolTipText(toolTip);
    }

    /**
     * Expects the default to be an Object[] and joins its elements with the separator, e.g. {1, 2,
     * 3} gives "1;2;3". A null default leaves the field empty.
     */
    private static String validatedTextArrayContent(Variable variable) {
        StringBuilder buffer = new StringBuilder();

        Object defaultValue = variable.getDefaultValue();
        if (defaultValue != null) {
            for (int i = 0, length = ((Object[]) defaultValue).length; i < length; ++i) {
                if (i > 0) {
                    buffer.append(ARRAY_SEPARATOR);
                }
                buffer.append(((Object[]) defaultValue)[i]);
            }
        }

        return buffer.toString();
    }

    /**
     * Starts with a header that names the element type and the separator. It then adds, each only
     * when present, a default-value line, a relations block and a restrictions block, e.g. default
     * {1, 2} adds a line ending in "1;2".
     */
    private String validatedTextArrayToolTip(Variable variable) {
        StringBuilder toolTip = new StringBuilder(MessageFormat.format(messages.Array_of_elements, variable.getType().name(), ARRAY_SEPARATOR));
        StringBuilder buffer = new StringBuilder();

        if (variable.getDefaultValue() != null) {
            toolTip.append(MessageFormat.format("\n{0}: ", messages.Default_value)); //$NON-NLS-1$

            for (int i = 0, length = ((Object[]) variable.getDefaultValue()).length; i < length; ++i) {
                if (i > 0) {
                    buffer.append(ARRAY_SEPARATOR);
                }
                buffer.append(((Object[]) variable.getDefaultValue())[i]);
            }
            toolTip.append(buffer.toString());
        }

        Set<ArrayRelation> arrayRelations = variable.getArrayRelations().getArrayRelations();
        if (!arrayRelations.isEmpty()) {
            toolTip.append(MessageFormat.format("\n\n{0}: ", messages.Relations)); //$NON-NLS-1$
            for (ArrayRelation arrayRelation : arrayRelations) {
                toolTip.append('\n').append(arrayRelation.toString());
            }
        }

        Set<ArrayRestriction> arrayRestrictions = variable.getArrayRestrictions().getArrayRestrictions();
        if (!arrayRestrictions.isEmpty()) {
            toolTip.append(MessageFormat.format("\n\n{0}: ", messages.Restrictions)); //$NON-NLS-1$
            for (ArrayRestriction arrayRestriction : arrayRestrictions) {
                toolTip.append('\n').append(arrayRestriction.toString());
            }
        }

        return toolTip.toString();
    }

    /**
     * Unlike other controls, the array text fills its column horizontally.
     */
    private static Text validatedTextArray(Composite container, String content, String toolTip) {
        Text text = new Text(container, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
        gridData.widthHint = CONTROLS_WIDTH_HINT;
        text.setLayoutData(gridData);
        text.setText(content);
        text.setToolTipText(toolTip);

        return text;
    }

    /**
     * Text, Spinner and Combo report edits through modify events, while a check Button only fires
     * selection events. Both listeners call validate(), and any other control type gets no
     * listener.
     */
    private void addValidationListener(final Control control) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                validate();
            }
        };
        ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                validate();
            }
        };

        if (control instanceof Combo) {
            ((Combo) control).addModifyListener(modifyListener);
        }
        else if (control instanceof Text) {
            ((Text) control).addModifyListener(modifyListener);
        }
        else if (control instanceof Spinner) {
            ((Spinner) control).addModifyListener(modifyListener);
        }
        else if (control instanceof Button) {
            ((Button) control).addSelectionListener(selectionAdapter);
        }
    }

    /**
     * Recomputes the overall state from scratch on every edit. Validation does not stop at the
     * first failure; each applicable validator runs and the results are ANDed.
     */
    private void validate() {
        boolean valid = true;
        // Holds each array's relation result so the restriction pass can consult it.
        Map<String, Boolean> variablesStatus = new HashMap<>();

        // NOTE: the array relations are validated first, so the restrictions
        // of an array whose relation has failed are not checked.

        for (String id : arrayRelationValidators.keySet()) {
            Validator validator = arrayRelationValidators.get(id);
            validator.validate();
            variablesStatus.put(id, validator.isValid());
            valid &= validator.isValid();
        }

        // For example, if array X's relation fails, status X is false and its restriction
        // validator is skipped, while valid is already false from the first loop.
        for (String id : arrayRestrictionValidators.keySet()) {
            boolean doit = true;
            // IDs without a relation validator keep doit true, so their restrictions always run.
            if (variablesStatus.containsKey(id)) {
                doit = variablesStatus.get(id);
            }
            if (doit) {
                Validator validator = arrayRestrictionValidators.get(id);
                validator.validate();
                valid &= validator.isValid();
            }
        }

        // Scalar relation validators run regardless of the array results.
        for (String id : validators.keySet()) {
            Validator validator = validators.get(id);
            validator.validate();
            valid &= validator.isValid();
        }

        valid &= validBehaviorSelection();

        // Needs the Apply button to exist, which is why the first call is made from
        // createButtonsForButtonBar.
        getButton(APPLY).setEnabled(valid);
    }

    /**
     * Returns true when the feedback combos were not created. Otherwise both combos need a
     * selected item, and an index of -1 means none. Only Behavior's presence is tested because
     * addFeedbackControls creates both combos together.
     */
    private boolean validBehaviorSelection() {
        if (!variablesControls.containsKey("Behavior")) { //$NON-NLS-1$
            return true;
        }
        else if (-1 == ((Combo) variablesControls.get("Behavior")).getSelectionIndex()) { //$NON-NLS-1$
            return false;
        }
        else if (-1 == ((Combo) variablesControls.get("StatisticalEnvironment")).getSelectionIndex()) { //$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * Any non-array type other than Boolean, Integer or Float gets a plain text field.
     */
    private void addValidatedLabeledVariable(Composite container, Variable variable) {
        switch (variable.getType()) {
            case Boolean:
                createValidatedLabeledButton(container, variable);
                break;
            case Integer:
                createValidatedLabeledIntegerSpinner(container, variable);
                break;
            case Float:
                createValidatedLabeledFloatSpinner(container, variable);
                break;
            default:
                createValidatedLabeledText(container, variable);
                break;
        }
    }

    /**
     * The default is cast to Boolean; without one the box starts unchecked. Check boxes get no
     * validator, so toggling one only re-runs the others.
     */
    private void createValidatedLabeledButton(Composite container, Variable variable) {
        Button button = createLabeledButton(container, variable.getId(), variable.getDescription(), validatedButtonToolTip(variable));

        if (variable.getDefaultValue() != null) {
            button.setSelection((Boolean) variable.getDefaultValue());
        }

        variablesControls.put(variable.getId(), button);
        variablesTypes.put(variable.getId(), variable.getType());
        addValidationListener(button);
    }

    /**
     * Yields "<type> <value>" plus a default-value line when a default exists.
     */
    private String validatedButtonToolTip(Variable variable) {
        StringBuilder toolTip = new StringBuilder(variable.getType().toString()).append(' ').append(messages.value);

        if (variable.getDefaultValue() != null) {
            toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Default_value, variable.getDefaultValue())); //$NON-NLS-1$
        }

        return toolTip.toString();
    }

    private Button createLabeledButton(Composite container, String id, String labelToolTip, String buttonToolTip) {
        createLabelForControl(container, id, labelToolTip);
        Button button = new Button(container, SWT.CHECK);
        button.setToolTipText(buttonToolTip);
        GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        gridData.widthHint = CONTROLS_WIDTH_HINT;
        button.setLayoutData(gridData);

        return button;
    }

    /**
     * Limits are scaled by 100 and rounded to match the two spinner digits, e.g. lower limit 0.5
     * becomes 50 and upper limit 2.345 becomes 235, shown as 2.35. With no limits the spinner
     * keeps the full int range, about ±21474836.47 once displayed. If several restrictions share a
     * type, the last one wins.
     */
    private void createValidatedLabeledFloatSpinner(Composite container, Variable variable) {
        int minimum = Integer.MIN_VALUE;
        int maximum = Integer.MAX_VALUE;
        // Float values are stored in the spinner scaled by 100 (two digits)
        for (Restriction restriction : variable.getRestrictions().getRestrictions()) {
            switch (restriction.getType()) {
                case lower_limit:
                    minimum = Math.round(restriction.getValue().floatValue() * 100.0F);
                    break;
                case upper_limit:
                    maximum = Math.round(restriction.getValue().floatValue() * 100.0F);
                    break;
                default:
                    break;
            }
        }
        // Shared with integer spinners; both tooltips list the limits in their unscaled form.
        String toolTip = validatedSpinnerToolTip(variable);
        Spinner spinner = createLabeledFloatSpinner(container, variable.getId(), variable.getDescription(), toolTip, minimum, maximum, variable.getDefaultValue());
        variablesControls.put(variable.getId(), spinner);
        variablesTypes.put(variable.getId(), variable.getType());
        // Limits are enforced only by the spinner range, so a validator is added only for
        // relations.
        if (!variable.getRelations().getRelations().isEmpty()) {
            validators.put(variable.getId(), new VariableValidator(variablesControls, variablesTypes, variable, toolTip));
        }
        addValidationListener(spinner);
    }

    /**
     * Lists the type, the default, the lower and upper limits and the relations. Restrictions of
     * any other type are left out of the tooltip.
     */
    private String validatedSpinnerToolTip(Variable variable) {
        StringBuilder toolTip = new StringBuilder(variable.getType().toString()).append(' ').append(messages.value);

        if (variable.getDefaultValue() != null) {
            toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Default_value, variable.getDefaultValue())); //$NON-NLS-1$
        }

        for (Restriction restriction : variable.getRestrictions().getRestrictions()) {
            switch (restriction.getType()) {
                case lower_limit:
                    toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Lower_limit, restriction.getValue())); //$NON-NLS-1$
                    break;
                case upper_limit:
                    toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Upper_limit, restriction.getValue())); //$NON-NLS-1$
                    break;
                default:
                    break;
            }
        }

        Set<Relation> relations = variable.getRelations().getRelations();
        if (!relations.isEmpty()) {
            toolTip.append(MessageFormat.format("\n\n{0}:", messages.Relations)); //$NON-NLS-1$
            for (Relation relation : relations) {
                toolTip.append('\n').append(relation.toString());
            }
        }

        return toolTip.toString();
    }

    /**
     * With two digits the spinner displays selection / 100, so a selection of 125 shows as 1.25 in
     * the locale's decimal mark. The default must be a Float and is scaled like the limits.
     */
    private Spinner createLabeledFloatSpinner(Composite container, String id, String labelToolTip, String spinnerToolTip, int minimum, int maximum, Object defaultValue) {
        createLabelForControl(container, id, labelToolTip);
        Spinner spinner = new Spinner(container, SWT.BORDER);
        spinner.setMaximum(maximum);
        spinner.setMinimum(minimum);
        spinner.setDigits(2);

        if (defaultValue != null) {
            int selectedValue = Math.round(((Float) defaultValue).floatValue() * 100.0F);
            spinner.setSelection(selectedValue);
        }

        GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        gridData.widthHint = CONTROLS_WIDTH_HINT;
        spinner.setLayoutData(gridData);
        spinner.setToolTipText(spinnerToolTip);

        return spinner;
    }

    /**
     * Limits are only rounded here, not scaled, e.g. a lower limit of 2.6 becomes 3.
     */
    private void createValidatedLabeledIntegerSpinner(Composite container, Variable variable) {
        int minimum = Integer.MIN_VALUE;
        int maximum = Integer.MAX_VALUE;
        for (Restriction restriction : variable.getRestrictions().getRestrictions()) {
            switch (restriction.getType()) {
                case lower_limit:
                    minimum = Math.round(restriction.getValue().floatValue());
                    break;
                case upper_limit:
                    maximum = Math.round(restriction.getValue().floatValue());
                    break;
                default:
                    break;
            }
        }
        String toolTip = validatedSpinnerToolTip(variable);
        Spinner spinner = createLabeledIntegerSpinner(container, variable.getId(), variable.getDescription(), toolTip, minimum, maximum, variable.getDefaultValue());
        variablesControls.put(variable.getId(), spinner);
        variablesTypes.put(variable.getId(), variable.getType());
        if (!variable.getRelations().getRelations().isEmpty()) {
            validators.put(variable.getId(), new VariableValidator(variablesControls, variablesTypes, variable, toolTip));
        }
        addValidationListener(spinner);
    }

    private Spinner createLabeledIntegerSpinner(Composite container, String id, String labelToolTip, String spinnerToolTip, int minimum, int maximum, Object defaultValue) {
        createLabelForControl(container, id, labelToolTip);
        Spinner spinner = new Spinner(container, SWT.BORDER);
        spinner.setMaximum(maximum);
        spinner.setMinimum(minimum);
        spinner.setDigits(0);

        if (defaultValue != null) {
            // The default must be an Integer; without one the spinner keeps its own initial
            // selection.
            spinner.setSelection((Integer) defaultValue);
        }

        GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        gridData.widthHint = CONTROLS_WIDTH_HINT;
        spinner.setLayoutData(gridData);
        spinner.setToolTipText(spinnerToolTip);

        return spinner;
    }

    /**
     * These fields start empty and get no validator, though edits still re-run validate() for the
     * other controls.
     */
    private void createValidatedLabeledText(Composite container, Variable variable) {
        Text text = createLabeledText(container, variable.getId(), variable.getDescription(), validatedTextToolTip(variable));
        variablesControls.put(variable.getId(), text);
        variablesTypes.put(variable.getId(), variable.getType());
        addValidationListener(text);
    }

    private String validatedTextToolTip(Variable variable) {
        StringBuilder toolTip = new StringBuilder(variable.getType().toString()).append(' ').append(messages.value);

        return toolTip.toString();
    }

    private Text createLabeledText(Composite container, String id, String labelToolTip, String textToolTip) {
        createLabelForControl(container, id, labelToolTip);
        Text text = new Text(container, SWT.BORDER);
        GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        gridData.widthHint = CONTROLS_WIDTH_HINT;
        text.setLayoutData(gridData);
        text.setToolTipText(textToolTip);

        return text;
    }

    /**
     * Boolean.parseBoolean returns false for null or any text other than "true" (any case), so the
     * combos appear only when WithFeedback is set to true.
     */
    private void addFeedbackControls(Composite container) {
        IConfigurationElement configuration = registry.getConfiguration();
        String feedbackValue = configuration.getAttribute("WithFeedback"); //$NON-NLS-1$
        if (Boolean.parseBoolean(feedbackValue)) {
            // Combo items are the ID lists from the behavior and statistical environment services.
            createValidatedLabeledCombo(container, "Behavior", messages.behavior_tooltip, behaviorService.getIDs()); //$NON-NLS-1$
            createValidatedLabeledCombo(container, "StatisticalEnvironment", messages.statistical_environment_tooltip, statisticalEnvironmentService.getIDs()); //$NON-NLS-1$
        }
    }

    /**
     * The combo is not added to variablesTypes; buttonPressed and validBehaviorSelection handle it
     * by name.
     */
    private void createValidatedLabeledCombo(Composite container, String id, String labelToolTip, String[] elements) {
        Combo combo = createLabeledCombo(container, id, labelToolTip, elements);
        addValidationListener(combo);
        variablesControls.put(id, combo);
    }

    private Combo createLabeledCombo(Composite container, String id, String labelToolTip, String[] elements) {
        createLabelForControl(container, id, labelToolTip);

        Combo combo = new Combo(container, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
        combo.setLayoutData(gridData);

        combo.setItems(elements);

        return combo;
    }

    /**
     * JFace calls this after createDialogArea, so all controls and validators exist. The
     * validate() call sets Apply's initial state from the defaults, and Apply is the default
     * button.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, CANCEL, messages.Cancel, false);
        createButton(parent, APPLY, messages.Apply, true);

        getButton(CANCEL).setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.cancel));
        getButton(APPLY).setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.apply));

        validate();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Only Apply collects values; Cancel leaves result unchanged, which is null if Apply was
        // never pressed.
        if (buttonId == APPLY) {
            result = new HashMap<String, String>();
            // Fill the result map with selected values
            for (String id : variablesControls.keySet()) {
                // The selection index is not -1 here because Apply is enabled only when both
                // combos have a selection.
                if (id.equals("Behavior") || id.equals("StatisticalEnvironment")) { //$NON-NLS-1$ //$NON-NLS-2$
                    Combo combo = (Combo) variablesControls.get(id);
                    result.put(id, combo.getItem(combo.getSelectionIndex()));
                }
                else {
                    // Type and array flag are read again from the registry as strings. An is_array
                    // value other than "true" counts as false, and the type must name an
                    // EVariableTypes constant or valueOf throws.
                    VariableRegistry variableRegistry = registry.getVariableRegistry(id);
                    String type = variableRegistry.getElement(EVariableElements.type);
                    Boolean isArray = Boolean.parseBoolean(variableRegistry.getElement(EVariableElements.is_array));
                    if (isArray) {
                        Text text = (Text) variablesControls.get(id);
                        // Returned as typed, still separator-joined.
                        result.put(id, text.getText());
                    }
                    else {
                        switch (EVariableTypes.valueOf(type)) {
                            case Boolean:
                                Button button = (Button) variablesControls.get(id);
                                result.put(id, Boolean.toString(button.getSelection()));
                                break;
                            case Integer:
                                Spinner spinner = (Spinner) variablesControls.get(id);
                                // Already the integer value, since the spinner has no digits.
                                result.put(id, Integer.toString(spinner.getSelection()));
                                break;
                            case Float:
                                Spinner floatSpinner = (Spinner) variablesControls.get(id);
                                // Uses the displayed text rather than the scaled selection, e.g.
                                // selection 125 shows "1,25" or "1.25" and is stored as "1.25".
                                result.put(id, floatSpinner.getText().replace(SPINNER_DECIMAL_SEPARATOR, JAVA_DECIMAL_SEPARATOR));
                                break;
                            default:
                                Text text = (Text) variablesControls.get(id);
                                result.put(id, text.getText());
                                break;
                        }
                    }
                }
            }
        }

        // Both buttons store their own ID as the return code and close the dialog. Overriding this
        // method skips JFace's okPressed and cancelPressed.
        setReturnCode(buttonId);
        close();
    }

    /**
     * Null unless Apply was pressed; otherwise maps each ID in variablesControls to its value as
     * text.
     */
    public Map<String, String> getConfigurationValues() {
        return result;
    }
}
