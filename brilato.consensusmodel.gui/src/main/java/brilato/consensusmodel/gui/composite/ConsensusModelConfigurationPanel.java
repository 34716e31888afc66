/*
 * Builds a scrollable form of input controls for the variables of the consensus model selected in
 * the consensus model service, and keeps it in step with that service's configuration in both
 * directions. On a new selection the old controls are disposed and one labelled control is made
 * per non-internal variable. Edits restart a delayed job whose callback runs the validators, reads
 * every control into a string map and publishes a configuration built from it. Configuration
 * events flow back into the controls with edit listeners detached, and the part's dirty flag is
 * set by comparison with a baseline configuration.
 */
package brilato.consensusmodel.gui.composite;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.Variables;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.definition.EElements;
import brilato.consensusmodel.gui.composite.job.CallbackJob;
import brilato.consensusmodel.gui.composite.job.ICallback;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.consensusmodel.gui.validator.ArrayRelationVariableValidator;
import brilato.consensusmodel.gui.validator.ArrayRestrictionVariableValidator;
import brilato.consensusmodel.gui.validator.Validator;
import brilato.consensusmodel.gui.validator.VariableValidator;
import brilato.consensusmodel.provider.IConfigurationProvider;
import brilato.consensusmodel.provider.IVariablesProvider;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.array_relation.ArrayRelation;
import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;
import brilato.consensusmodel.variable.definition.EVariableElements;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.consensusmodel.variable.definition.VariableRegistry;
import brilato.consensusmodel.variable.relation.Relation;
import brilato.consensusmodel.variable.restriction.Restriction;
import brilato.consensusmodel.variable.restriction.definition.ERestrictionTypes;
import brilato.gdmp.GDMP;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class ConsensusModelConfigurationPanel extends ScrolledComposite implements ICallback {

	/**
	 * CSS class name the styling engine assigns to the container, so stylesheets can target this
	 * form.
	 */
	private static final String CONFIGURATION_COMPOSITE_CLASS = "ConfigurationCompositeClass";
	/**
	 * Delay in milliseconds before a scheduled update job runs; each further edit within it
	 * restarts the wait.
	 */
	private static final int UPDATE_DELAY = 500;
	private static final int MARGIN = 10;
	private static final int SPACING = 10;
	private static final int CONTROLS_HEIGHT_HINT = 30;
	private static final int CONTROLS_WIDTH_HINT = 150;
	/**
	 * Vertical space reserved per variable when the minimum scroll size is computed in setSize.
	 */
	private static final int ELEMENT_HEIGHT = 61;
	private static final int WIDTH = 170;
	/**
	 * Spinners with two digits can show a comma as the decimal mark; it is swapped for a dot
	 * before the text is stored as a configuration value.
	 */
	private static final String SPINNER_DECIMAL_SEPARATOR = ",";
	private static final String JAVA_DECIMAL_SEPARATOR = ".";
	/**
	 * Separates array elements in the text fields, in default values and in tooltips, e.g. {1, 2,
	 * 3} becomes "1;2;3".
	 */
	private static final String ARRAY_SEPARATOR = ";";

	/**
	 * Single child that holds all labels and controls; it is the scrolled content, and a null or
	 * disposed value marks the panel as not ready.
	 */
	private Composite containerComposite;
	/**
	 * Registry of the model whose controls are shown; null when nothing is selected.
	 */
	private ConsensusModelRegistry registry;
	private String[] variablesIDs;
	/**
	 * Input control per variable id, including dialog buttons; its size drives the scroll height
	 * and its keys drive reading and writing values.
	 */
	private Map<String, Control> variablesControls;
	/**
	 * Declared type per variable id, used by the validators and to parse array text; dialog
	 * variables are never entered here.
	 */
	private Map<String, EVariableTypes> variablesTypes;
	private Map<String, Validator> validators;
	/**
	 * Validators for array variables with array relations. They run before the restriction
	 * validators for the same id.
	 */
	private Map<String, Validator> arrayRelationValidators;
	private Map<String, Validator> arrayRestrictionValidators;
	/**
	 * Last values read from the controls as strings keyed by variable id; a new map is built on
	 * every read.
	 */
	private Map<String, String> configurationValues;
	/**
	 * Created lazily and reused, so the same instance can later be removed while values are
	 * written in programmatically.
	 */
	private ModifyListener validationModifyListener;
	private SelectionAdapter validationSelectionAdapter;
	/**
	 * Configuration the panel last took from the service; its file, if any, is passed on when new
	 * configurations are built.
	 */
	private Configuration currentConfiguration = null;
	/**
	 * Baseline for the dirty flag; it is replaced only when the configuration file changes.
	 */
	private Configuration initialConfiguration = null;
	/**
	 * Pending debounced update; it is cancelled and replaced on every edit, and cleared once its
	 * result is published.
	 */
	private CallbackJob updateConfigurationJob;

	@Inject
	private UISynchronize sync;

	@Inject
	private IEclipseContext context;

	@Inject
	private IConfigurationProvider configurationProvider;

	@Inject
	private IVariablesProvider variablesProvider;

	@Inject
	private IConsensusModelService consensusModelService;

	@Inject
	private IStylingEngine engine;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	private MDirtyable dirty;

	private GDMP gdmp;

	/**
	 * E4 calls this on injection and again whenever the GDMP value in the context changes. The
	 * first call can come before createContents, so the availability check skips the validators
	 * until the container exists.
	 */
	@Inject
	private void setGDMP(@Optional GDMP gdmp) {
		this.gdmp = gdmp;
		if (availableComposite()) {
			// Only array relation validators receive the GDMP value; a republish is then scheduled
			// so validation runs against it.
			arrayRelationValidators
					.forEach((key, validator) -> ((ArrayRelationVariableValidator) validator).setGDMP(gdmp));
			updateConfiguration();
		}
	}

	public ConsensusModelConfigurationPanel(Composite parent, int style) {
		// Both scroll bars are always added to the caller's style bits.
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Order matters: the maps must exist before controls are added, the container before it is
	 * styled, and the controls before the initial configuration is written into them.
	 */
	@PostConstruct
	private void createContents() {
		setLayout(new FillLayout());
		createStructures();
		createContainer();
		stylePanel();
		adaptCompositeToConsensusModelSelection();
		setInitialConfiguration();
	}

	private void createStructures() {
		variablesControls = new HashMap<>();
		variablesTypes = new HashMap<>();
		validators = new HashMap<>();
		arrayRelationValidators = new HashMap<>();
		arrayRestrictionValidators = new HashMap<>();
	}

	private void createContainer() {
		// Widgets built by the panel itself get the context injected, so the container can use the
		// same injected services.
		containerComposite = addWidget(new Composite(this, SWT.NONE));
		GridLayoutFactory.fillDefaults().margins(MARGIN, 0).spacing(SPACING, 0).numColumns(1).equalWidth(false)
				.applyTo(containerComposite);

		// Any resize of the container recomputes the minimum scroll size.
		containerComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				setSize();
			}
		});

		setContent(containerComposite);
		// With both expand flags set, the content fills the viewport and scroll bars appear only
		// below the minimum size.
		setExpandVertical(true);
		setExpandHorizontal(true);
	}

	private <T> T addWidget(T widget) {
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}

	/**
	 * The minimum size is fixed at 190 pixels wide (170 plus two 10-pixel margins). The height is
	 * 81 without a selection, else 61 per control plus 20; for example four controls give 61 * 4 +
	 * 20 = 264.
	 */
	private void setSize() {
		String id = consensusModelService.getSelection();
		int width = WIDTH + MARGIN * 2;
		int height = ELEMENT_HEIGHT + MARGIN * 2;
		if (id != null) {
			height = ELEMENT_HEIGHT * variablesControls.size() + MARGIN * 2;
		}
		setMinSize(containerComposite.computeSize(width, height));
	}

	private void stylePanel() {
		engine.setClassname(containerComposite, CONFIGURATION_COMPOSITE_CLASS);
	}

	/**
	 * Rebuilds the form only when the selected model's id actually changes, so repeated
	 * configuration events for the same model keep the existing controls and their listeners.
	 */
	private void adaptCompositeToConsensusModelSelection() {
		if (existsNewSelection()) {
			cleanPreviousSelection();
			getNewSelection();
			// A cleared selection has no registry and so no controls
			if (registry != null)
				addControls();
			setSize();
		}
	}

	/**
	 * Neither registry present means nothing changed; both present compares their ids; exactly one
	 * present counts as a change (a model selected or cleared).
	 */
	private boolean existsNewSelection() {
		ConsensusModelRegistry newRegistry = obtainConsensusModelRegistry();
		if (registry == null && newRegistry == null) {
			return false;
		}
		if (registry != null && newRegistry != null) {
			return !registry.getElement(EElements.id).equals(newRegistry.getElement(EElements.id));
		}
		return true;
	}

	private ConsensusModelRegistry obtainConsensusModelRegistry() {
		return consensusModelService.getRegistry(consensusModelService.getSelection());
	}

	/**
	 * Nothing to dispose before the first selection. Otherwise every child is disposed and all
	 * id-keyed maps are emptied together, so no stale control or validator survives into the new
	 * model's form.
	 */
	private void cleanPreviousSelection() {
		if (registry != null) {
			Arrays.stream(containerComposite.getChildren()).filter(c -> !c.isDisposed()).forEach(c -> c.dispose());
			variablesControls.clear();
			variablesTypes.clear();
			validators.clear();
			arrayRelationValidators.clear();
			arrayRestrictionValidators.clear();
			containerComposite.requestLayout();
		}
	}

	private void getNewSelection() {
		registry = obtainConsensusModelRegistry();
		// An empty id array stands for no selection, so later loops simply do nothing.
		variablesIDs = registry != null ? registry.getVariablesIDs() : new String[0];
	}

	/**
	 * Controls are created in the order of the registry's variable ids. Internal variables get no
	 * control; arrays become text fields, variables with a dialog become buttons, and all others
	 * get a control chosen by type.
	 */
	private void addControls() {
		Variables variables = variablesProvider.getVariables(registry.getElement(EElements.id));
		for (String id : variablesIDs) {
			Variable variable = variables.getVariable(id);
			if (!variable.getIsInternal()) {
				if (variable.getIsArray()) {
					addValidatedLabeledArray(variable);
				} else {
					if (variable.getDialog() != null) {
						addButtonDialog(variable);
					} else {
						addValidatedLabeledVariable(variable);
					}
				}
			}
		}
		// One layout pass after all controls are added places them in the grid.
		containerComposite.layout();
	}

	/**
	 * An array variable becomes a text field. Relation and restriction validators are registered
	 * only when the variable declares some, and each gets the same tooltip as the field.
	 */
	private void addValidatedLabeledArray(Variable variable) {
		createLabelForControl(variable.getId(), variable.getDescription());
		String content = validatedTextArrayContent(variable);
		String toolTip = validatedTextArrayToolTip(variable);
		Text text = validatedTextArray(content, toolTip);
		variablesControls.put(variable.getId(), text);
		variablesTypes.put(variable.getId(), variable.getType());
		// The field and its type are entered in the maps before the validators are built from
		// those maps.
		if (!variable.getArrayRelations().getArrayRelations().isEmpty()) {
			arrayRelationValidators.put(variable.getId(),
					new ArrayRelationVariableValidator(variablesControls, variablesTypes, variable, toolTip, gdmp));
		}
		if (!variable.getArrayRestrictions().getArrayRestrictions().isEmpty()) {
			arrayRestrictionValidators.put(variable.getId(),
					new ArrayRestrictionVariableValidator(variablesControls, variablesTypes, variable, toolTip));
		}
		addValidationListener(text);
	}

	private void createLabelForControl(String id, String toolTip) {
		Label label = new Label(containerComposite, SWT.LEFT);
		GridDataFactory.swtDefaults().indent(0, SPACING).align(SWT.LEFT, SWT.BOTTOM).grab(false, false).applyTo(label);
		label.setText(id);
		label.setToolTipText(toolTip);
	}

	/**
	 * Joins the default array with the separator, e.g. {0.5, 1.0} gives "0.5;1.0"; a null default
	 * gives an empty field. The default must be an Object array or the cast fails.
	 */
	private static String validatedTextArrayContent(Variable variable) {
		StringBuilder buffer = new StringBuilder();
		Object defaultValue = variable.getDefaultValue();
		if (defaultValue != null) {
			for (int i = 0, length = ((Object[]) defaultValue).length; i < length; i++) {
				if (i > 0) {
					buffer.append(ARRAY_SEPARATOR);
				}
				buffer.append(((Object[]) defaultValue)[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * The tooltip starts with the element type and separator, then adds the default value,
	 * relations and restrictions, each section only when present, one item per line via their
	 * toString.
	 */
	private String validatedTextArrayToolTip(Variable variable) {
		StringBuilder toolTip = new StringBuilder(
				MessageFormat.format(messages.Array_of_elements, variable.getType().name(), ARRAY_SEPARATOR));
		StringBuilder buffer = new StringBuilder();
		if (variable.getDefaultValue() != null) {
			toolTip.append(MessageFormat.format("\n{0}: ", messages.Default_value));
			for (int i = 0, length = ((Object[]) variable.getDefaultValue()).length; i < length; i++) {
				if (i > 0) {
					buffer.append(ARRAY_SEPARATOR);
				}
				buffer.append(((Object[]) variable.getDefaultValue())[i]);
			}
			toolTip.append(buffer.toString());

		}
		Set<ArrayRelation> arrayRelations = variable.getArrayRelations().getArrayRelations();
		if (!arrayRelations.isEmpty()) {
			toolTip.append(MessageFormat.format("\n\n{0}: ", messages.Relations));
			for (ArrayRelation arrayRelation : arrayRelations) {
				toolTip.append('\n' + arrayRelation.toString());
			}
		}
		Set<ArrayRestriction> arrayRestrictions = variable.getArrayRestrictions().getArrayRestrictions();
		if (!arrayRestrictions.isEmpty()) {
			toolTip.append(MessageFormat.format("\n\n{0}: ", messages.Restrictions));
			for (ArrayRestriction arrayRestriction : arrayRestrictions) {
				toolTip.append('\n' + arrayRestriction.toString());
			}
		}
		return toolTip.toString();
	}

	private Text validatedTextArray(String content, String toolTip) {
		Text text = new Text(containerComposite, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
				.hint(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT).applyTo(text);
		// Sets an initial size as well as the layout hint, so the field has a size before the
		// first layout pass.
		text.setSize(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT);
		text.setText(content);
		text.setToolTipText(toolTip);
		return text;
	}

	/**
	 * Text, combo and spinner changes use the shared modify listener; checkboxes and buttons use
	 * the shared selection adapter. Other control types get no listener and never trigger an
	 * update.
	 */
	private void addValidationListener(Control control) {
		if (control instanceof Combo) {
			((Combo) control).addModifyListener(getValidationModifyListener());
		} else if (control instanceof Text) {
			((Text) control).addModifyListener(getValidationModifyListener());
		} else if (control instanceof Spinner) {
			((Spinner) control).addModifyListener(getValidationModifyListener());
		} else if (control instanceof Button) {
			((Button) control).addSelectionListener(getValidationSelectionAdapter());
		}

	}

	/**
	 * Every edit goes through updateConfiguration, so all listened controls publish through the
	 * same debounced path.
	 */
	private ModifyListener getValidationModifyListener() {
		if (validationModifyListener == null) {
			validationModifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					updateConfiguration();
				}
			};
		}
		return validationModifyListener;
	}

	private SelectionAdapter getValidationSelectionAdapter() {
		if (validationSelectionAdapter == null) {
			validationSelectionAdapter = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateConfiguration();
				}
			};
		}
		return validationSelectionAdapter;
	}

	/**
	 * Debounce: each call cancels the pending job and schedules a new one 500 ms later, so a burst
	 * of keystrokes leads to a single publish.
	 */
	private void updateConfiguration() {
		if (updateConfigurationJob != null) {
			updateConfigurationJob.cancel();
		}
		updateConfigurationJob = new CallbackJob(this);
		updateConfigurationJob.schedule(UPDATE_DELAY);
	}

	@Override
	public void call() {
		sync.asyncExec(() -> {
			if (!isDisposed()) {
				readPanelConfigurationValues();
				Configuration configuration = configurationProvider.createConfiguration(getCurrentConfigurationFile(),
						configurationValues);
				// Publishes only while a pending job is recorded, then clears the record.
				if (updateConfigurationJob != null) {
					consensusModelService.setConfiguration(configuration);
					updateConfigurationJob = null;
				}
			}
		});
	}

	private String getCurrentConfigurationFile() {
		return currentConfiguration != null ? currentConfiguration.getFile() : null;
	}

	/**
	 * Validates before reading. Array relation validators run first; an id that also has
	 * restriction validation has it run only when its relation check passed, so a variable shows
	 * at most one failing check. Plain relation validators then run for spinner variables.
	 */
	private void readPanelConfigurationValues() {
		if (configurationValues != null) {
			configurationValues.clear();
			configurationValues = null;
		}
		Map<String, Boolean> variablesStatus = new HashMap<>();
		for (String id : arrayRelationValidators.keySet()) {
			Validator validator = arrayRelationValidators.get(id);
			validator.validate();
			variablesStatus.put(id, validator.isValid());
		}
		for (String id : arrayRestrictionValidators.keySet()) {
			boolean doit = true;
			if (variablesStatus.containsKey(id)) {
				// Ids without a relation validator default to true and always get restriction
				// validation.
				doit = variablesStatus.get(id);
			}
			if (doit) {
				Validator validator = arrayRestrictionValidators.get(id);
				validator.validate();
			}
		}
		for (String id : validators.keySet()) {
			Validator validator = validators.get(id);
			validator.validate();
		}
		readConfiguration();
	}

	/**
	 * Reads each control as a string, choosing the reading from the registry's type and array flag
	 * rather than from the control's class.
	 */
	private void readConfiguration() {
		configurationValues = new HashMap<>();
		for (String id : variablesControls.keySet()) {
			VariableRegistry variableRegistry = registry.getVariableRegistry(id);
			String type = variableRegistry.getElement(EVariableElements.type);
			// The array flag is stored as text; any value other than "true", ignoring case, counts
			// as false.
			Boolean isArray = Boolean.parseBoolean(variableRegistry.getElement(EVariableElements.is_array));
			if (isArray) {
				Text text = (Text) variablesControls.get(id);
				configurationValues.put(id, text.getText());
			} else {
				switch (EVariableTypes.valueOf(type)) {
				case Boolean:
					Button button = (Button) variablesControls.get(id);
					configurationValues.put(id, Boolean.toString(button.getSelection()));
					break;
				case Integer:
					Spinner spinner = (Spinner) variablesControls.get(id);
					// The selection of a spinner without digits is the plain integer value.
					configurationValues.put(id, Integer.toString(spinner.getSelection()));
					break;
				case Float:
					spinner = (Spinner) variablesControls.get(id);
					// The text, not the selection, is stored, since the selection is scaled by
					// 100; e.g. a shown "1,25" is stored as "1.25".
					configurationValues.put(id, spinner.getText().replace(SPINNER_DECIMAL_SEPARATOR, JAVA_DECIMAL_SEPARATOR));
					break;
				case Operation:
					spinner = (Spinner) variablesControls.get(id);
					configurationValues.put(id, spinner.getText().replace(SPINNER_DECIMAL_SEPARATOR, JAVA_DECIMAL_SEPARATOR));
					break;
				case Dialog:
					// Dialog variables have no value in the form; a fixed marker string is stored
					// instead.
					configurationValues.put(id, "dialog");
					break;
				default:
					Text text = (Text) variablesControls.get(id);
					configurationValues.put(id, text.getText());
				}
			}
		}
	}

	private void addButtonDialog(Variable variable) {
		createLabelForControl(variable.getId(), variable.getDescription());
		createButtonForControl(variable);
	}

	/**
	 * The button opens the variable's dialog, which must be a TitleAreaDialog. No validation
	 * listener is attached, so clicking it never triggers an update.
	 */
	private void createButtonForControl(final Variable variable) {
		Button button = new Button(containerComposite, SWT.LEFT);
		GridDataFactory.swtDefaults().indent(0, SPACING).align(SWT.LEFT, SWT.BOTTOM).grab(false, false)
				.applyTo(button);
		button.setText(variable.getId());
		button.setToolTipText(variable.getDescription());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TitleAreaDialog dialog = (TitleAreaDialog) variable.getDialog();
				dialog.open();
			}
		});
		variablesControls.put(variable.getId(), button);
	}

	/**
	 * Operation variables use the same two-digit spinner as Float variables; types not listed get
	 * a plain text field.
	 */
	private void addValidatedLabeledVariable(Variable variable) {
		switch (variable.getType()) {
		case Boolean:
			createValidatedLabeledButton(variable);
			break;
		case Integer:
			createValidatedLabeledIntegerSpinner(variable);
			break;
		case Float:
			createValidatedLabeledFloatSpinner(variable);
			break;
		case Operation:
			createValidatedLabeledFloatSpinner(variable);
			break;
		default:
			createValidatedLabeledText(variable);
			break;
		}
	}

	private void createValidatedLabeledButton(Variable variable) {
		Button button = createLabeledButton(variable.getId(), variable.getDescription(),
				validatedButtonToolTip(variable));
		if (variable.getDefaultValue() != null) {
			// The default is cast to Boolean, so a boolean variable's default must be a Boolean.
			button.setSelection((Boolean) variable.getDefaultValue());
		}
		variablesControls.put(variable.getId(), button);
		variablesTypes.put(variable.getId(), variable.getType());
		addValidationListener(button);
	}

	private String validatedButtonToolTip(Variable variable) {
		StringBuilder toolTip = new StringBuilder(variable.getType().toString() + ' ' + messages.value);
		if (variable.getDefaultValue() != null) {
			toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Default_value, variable.getDefaultValue()));
		}
		return toolTip.toString();
	}

	private Button createLabeledButton(String id, String labelToolTip, String buttonToolTip) {
		createLabelForControl(id, labelToolTip);
		Button button = new Button(containerComposite, SWT.CHECK);
		button.setToolTipText(buttonToolTip);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false)
				.hint(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT).applyTo(button);
		button.setSize(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT);
		return button;
	}

	/**
	 * Limits are scaled to the spinner's two-digit integer scale; e.g. a lower limit of 0.5
	 * becomes 50, shown as "0.50". Without restrictions the spinner spans the whole int range.
	 */
	private void createValidatedLabeledFloatSpinner(Variable variable) {
		// Restrictions bound the values the spinner allows (scaled by 100 for two digits)
		int minimum = Integer.MIN_VALUE;
		int maximum = Integer.MAX_VALUE;
		for (Restriction restriction : variable.getRestrictions().getRestrictions()) {
			switch (restriction.getType()) {
			case lower_limit:
				minimum = Math.round(restriction.getValue().floatValue() * 100);
				break;
			case upper_limit:
				maximum = Math.round(restriction.getValue().floatValue() * 100);
				break;
			}
		}

		String toolTip = validatedSpinnerToolTip(variable);
		Spinner spinner = createLabeledFloatSpinner(variable.getId(), variable.getDescription(), toolTip, minimum,
				maximum, variable.getDefaultValue());
		variablesControls.put(variable.getId(), spinner);
		variablesTypes.put(variable.getId(), variable.getType());
		// Only spinners of variables with relations get a validator; restrictions are enforced by
		// the spinner limits instead.
		if (!variable.getRelations().getRelations().isEmpty()) {
			validators.put(variable.getId(),
					new VariableValidator(variablesControls, variablesTypes, variable, toolTip));
		}
		addValidationListener(spinner);
	}

	/**
	 * Lists type, default, limits and relations one per line, so users see the same rules the
	 * spinner and validator apply.
	 */
	private String validatedSpinnerToolTip(Variable variable) {
		StringBuilder toolTip = new StringBuilder(variable.getType().toString() + ' ' + messages.value);
		if (variable.getDefaultValue() != null) {
			toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Default_value, variable.getDefaultValue()));
		}
		for (Restriction restriction : variable.getRestrictions().getRestrictions()) {
			switch (restriction.getType()) {
			case lower_limit:
				toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Lower_limit, restriction.getValue()));
				break;
			case upper_limit:
				toolTip.append(MessageFormat.format("\n{0}: {1}", messages.Upper_limit, restriction.getValue()));
				break;
			}
		}
		Set<Relation> relations = variable.getRelations().getRelations();
		if (!relations.isEmpty()) {
			toolTip.append(MessageFormat.format("\n\n{0}:", messages.Relations));
			for (Relation relation : relations) {
				toolTip.append('\n' + relation.toString());
			}
		}
		return toolTip.toString();
	}

	private Spinner createLabeledFloatSpinner(String id, String labelToolTip, String spinnerToolTip, int minimum,
			int maximum, Object defaultValue) {
		createLabelForControl(id, labelToolTip);
		Spinner spinner = new Spinner(containerComposite, SWT.BORDER);
		// Maximum is set before minimum, so a minimum above the spinner's current maximum is not
		// rejected.
		spinner.setMaximum(maximum);
		spinner.setMinimum(minimum);
		spinner.setDigits(2);
		if (defaultValue != null) {
			// The default must be a Float and is scaled by 100 and rounded, e.g. 1.254 becomes
			// 125, shown as "1.25".
			int selectedValue = Math.round((float) defaultValue * 100);
			spinner.setSelection(selectedValue);
		}
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
				.hint(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT).applyTo(spinner);
		spinner.setSize(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT);
		spinner.setToolTipText(spinnerToolTip);
		return spinner;
	}

	private void createValidatedLabeledIntegerSpinner(Variable variable) {
		// Restrictions bound the values the spinner allows
		int minimum = Integer.MIN_VALUE;
		int maximum = Integer.MAX_VALUE;
		// Limits are rounded to whole numbers; e.g. an upper limit of 2.6 becomes 3.
		for (Restriction restriction : variable.getRestrictions().getRestrictions()) {
			switch (restriction.getType()) {
			case lower_limit:
				minimum = Math.round(restriction.getValue().floatValue());
				break;
			case upper_limit:
				maximum = Math.round(restriction.getValue().floatValue());
				break;
			}
		}

		String toolTip = validatedSpinnerToolTip(variable);
		Spinner spinner = createLabeledIntegerSpinner(variable.getId(), variable.getDescription(), toolTip, minimum,
				maximum, variable.getDefaultValue());
		variablesControls.put(variable.getId(), spinner);
		variablesTypes.put(variable.getId(), variable.getType());
		if (!variable.getRelations().getRelations().isEmpty()) {
			validators.put(variable.getId(),
					new VariableValidator(variablesControls, variablesTypes, variable, toolTip));
		}
		addValidationListener(spinner);
	}

	private Spinner createLabeledIntegerSpinner(String id, String labelToolTip, String spinnerToolTip, int minimum,
			int maximum, Object defaultValue) {
		createLabelForControl(id, labelToolTip);
		Spinner spinner = new Spinner(containerComposite, SWT.BORDER);
		spinner.setMaximum(maximum);
		spinner.setMinimum(minimum);
		spinner.setDigits(0);
		if (defaultValue != null) {
			// The default must be an Integer for this unboxing cast.
			spinner.setSelection((int) defaultValue);
		}
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
				.hint(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT).applyTo(spinner);
		spinner.setSize(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT);
		spinner.setToolTipText(spinnerToolTip);
		return spinner;
	}

	private void createValidatedLabeledText(Variable variable) {
		Text text = createLabeledText(variable.getId(), variable.getDescription(), validatedTextToolTip(variable));
		if (variable.getDefaultValue() != null) {
			// The default is cast to String, so plain text variables must hold String defaults.
			text.setText((String) variable.getDefaultValue());
		}
		variablesControls.put(variable.getId(), text);
		variablesTypes.put(variable.getId(), variable.getType());
		addValidationListener(text);
	}

	private String validatedTextToolTip(Variable variable) {
		return variable.getType().toString() + ' ' + messages.value;
	}

	private Text createLabeledText(String id, String labelToolTip, String textToolTip) {
		createLabelForControl(id, labelToolTip);
		Text text = new Text(containerComposite, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
				.hint(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT).applyTo(text);
		text.setSize(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT);
		text.setToolTipText(textToolTip);
		return text;
	}

	/**
	 * Runs once after the controls exist; the first configuration from the service becomes the
	 * dirty baseline.
	 */
	private void setInitialConfiguration() {
		currentConfiguration = consensusModelService.getConfiguration();
		saveInitialConfiguration();
		if (currentConfiguration != null) {
			adaptCompositeToConfigurationSelection();
		}
	}

	private void saveInitialConfiguration() {
		// The baseline moves only when a configuration with a different file arrives.
		if (!equalsConfigurationFiles(initialConfiguration, currentConfiguration)) {
			initialConfiguration = currentConfiguration;
		}
	}

	/**
	 * Files are compared, not contents. A missing configuration has no file, like the ones this
	 * panel publishes, so edits without a file keep the baseline of no configuration.
	 */
	private boolean equalsConfigurationFiles(Configuration configuration1, Configuration configuration2) {
		return Objects.equals(configuration1 != null ? configuration1.getFile() : null,
				configuration2 != null ? configuration2.getFile() : null);
	}

	/**
	 * Reacts to configuration changes published on the event topic. The payload is not read; the
	 * new configuration comes from the service, and nothing is done when it equals the current one
	 * or the panel is not built.
	 */
	@Inject
	@Optional
	private void subscribeTopicConfigurationUpdated(
			@UIEventTopic("CONSENSUS_MODELS/CONSENSUS_MODEL/CONFIGURATION") Map<String, String> event) {
		if (availableComposite()) {
			Configuration newConfiguration = consensusModelService.getConfiguration();
			if (!equalsConfigurations(currentConfiguration, newConfiguration)) {
				currentConfiguration = newConfiguration;
				saveInitialConfiguration();
				adaptCompositeToConfigurationSelection();
			}
		}
	}

	/**
	 * Two absent configurations are equal; otherwise both must be present and equal by their own
	 * equals method.
	 */
	private boolean equalsConfigurations(Configuration configuration1, Configuration configuration2) {
		if ((configuration1 == null) && (configuration2 == null)) {
			return true;
		}
		if ((configuration1 != null) && (configuration2 != null)) {
			return configuration1.equals(configuration2);
		}
		return false;
	}

	private boolean availableComposite() {
		if (containerComposite != null && !containerComposite.isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * The model selection is checked first, so controls exist for the model before values are
	 * written into them.
	 */
	private void adaptCompositeToConfigurationSelection() {
		adaptCompositeToConsensusModelSelection();
		setConfiguration();
		setDirtyState();
	}

	/**
	 * The part is dirty whenever the current configuration differs from the baseline, so returning
	 * to the baseline clears the flag.
	 */
	private void setDirtyState() {
		dirty.setDirty(!equalsConfigurations(initialConfiguration, currentConfiguration));
	}

	/**
	 * Writes the service's configuration into every control, then reads the form back so
	 * configurationValues and the validators' state match what is shown.
	 */
	private void setConfiguration() {
		Configuration configuration = consensusModelService.getConfiguration();
		variablesControls.forEach((key, control) -> setConfiguration(configuration, key));
		readPanelConfigurationValues();
	}

	/**
	 * Writes one variable's value into its control. A missing configuration or value resets the
	 * control to empty text, unchecked, or the spinner minimum. The validation listener is removed
	 * for the write and added back afterwards, so these programmatic changes do not schedule an
	 * update.
	 */
	private void setConfiguration(Configuration configuration, String id) {
		Object value = configuration != null ? configuration.getValue(id) : null;
		removeValidationListener(variablesControls.get(id));
		VariableRegistry variableRegistry = registry.getVariableRegistry(id);
		String type = variableRegistry.getElement(EVariableElements.type);
		Boolean isArray = Boolean.parseBoolean(variableRegistry.getElement(EVariableElements.is_array));
		if (isArray) {
			Text text = (Text) variablesControls.get(id);
			String textValue = (value == null) ? "" : joinValue(value);
			String currentTextValue;
			try {
				// Current text is parsed and joined again so that equal content written
				// differently is not overwritten; text that does not parse counts as empty.
				currentTextValue = joinValue(EVariableTypes.parseArray(variablesTypes.get(id), text.getText()));
			} catch (Exception e) {
				currentTextValue = "";
			}
			// Skipping an unchanged write keeps the cursor and selection of a field being edited.
			if (!textValue.equals(currentTextValue)) {
				text.setText(textValue);
			}
		} else {
			switch (EVariableTypes.valueOf(type)) {
			case Boolean:
				Button button = (Button) variablesControls.get(id);
				Boolean buttonSelection = (value == null) ? false : (Boolean) value;
				if (buttonSelection != button.getSelection()) {
					button.setSelection(buttonSelection);
				}
				break;
			case Integer:
				Spinner spinner = (Spinner) variablesControls.get(id);
				Integer spinnerSelection = (value == null) ? spinner.getMinimum() : (Integer) value;
				if (spinnerSelection != spinner.getSelection()) {
					spinner.setSelection(spinnerSelection);
				}
				break;
			case Float:
				spinner = (Spinner) variablesControls.get(id);
				Integer floatSpinnerSelection = (value == null) ? spinner.getMinimum()
						: Math.round((float) value * 100);
				if (floatSpinnerSelection != spinner.getSelection()) {
					spinner.setSelection(floatSpinnerSelection);
				}
				break;
			case Operation:
				spinner = (Spinner) variablesControls.get(id);
				Integer floatSpinnerSelectionOperation = (value == null) ? spinner.getMinimum()
						: Math.round((float) value * 100);
				if (floatSpinnerSelectionOperation != spinner.getSelection()) {
					spinner.setSelection(floatSpinnerSelectionOperation);
				}
				break;
			case Dialog:
				// Dialog variables have no value to show.
				break;
			default:
				Text text = (Text) variablesControls.get(id);
				String textValue = (value == null) ? "" : (String) value;
				if (!textValue.equals(text.getText())) {
					text.setText(textValue);
				}
			}
		}
		addValidationListener(variablesControls.get(id));
	}

	/**
	 * Mirrors addValidationListener, removing the shared instances that were added.
	 */
	private void removeValidationListener(Control control) {
		if (control instanceof Combo) {
			((Combo) control).removeModifyListener(getValidationModifyListener());
		} else if (control instanceof Text) {
			((Text) control).removeModifyListener(getValidationModifyListener());
		} else if (control instanceof Spinner) {
			((Spinner) control).removeModifyListener(getValidationModifyListener());
		} else if (control instanceof Button) {
			((Button) control).removeSelectionListener(getValidationSelectionAdapter());
		}

	}

	/**
	 * Joins a Boolean, Integer, Float or String array with the separator, e.g. Integer {1, 2, 3}
	 * gives "1;2;3". A null value gives null; arrays of other types give an empty string.
	 */
	private static String joinValue(Object value) {
		if (value == null) {
			return null;
		}
		List<String> values = new ArrayList<>();
		if (value instanceof Boolean[]) {
			for (Boolean v : (Boolean[]) value) {
				values.add(v.toString());
			}
		}
		if (value instanceof Integer[]) {
			for (Integer v : (Integer[]) value) {
				values.add(v.toString());
			}
		}
		if (value instanceof Float[]) {
			for (Float v : (Float[]) value) {
				values.add(v.toString());
			}
		}
		if (value instanceof String[]) {
			for (String v : (String[]) value) {
				values.add(v);
			}
		}
		return String.join(ARRAY_SEPARATOR, values);
	}

}
