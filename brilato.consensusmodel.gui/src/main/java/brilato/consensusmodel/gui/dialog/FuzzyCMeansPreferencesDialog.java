/*
 * Dialog for editing the epsilon and fuzziness preferences of the brilato.consensusmodel node,
 * using spinners that count in thousandths. Injected preference setters fill currentValues. Each
 * spinner edit is written to changes, and analizeChanges then drops entries equal to the current
 * value, so Apply is enabled only while something differs. OK and Apply write the pending changes
 * and flush the node. Restore clears the node and shows the values again, and Cancel closes
 * without writing.
 */
package brilato.consensusmodel.gui.dialog;

import brilato.consensusmodel.gui.icons.Icons;
import brilato.consensusmodel.gui.l10n.Messages;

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
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

public class FuzzyCMeansPreferencesDialog extends TitleAreaDialog {

	private static final String PLUGIN_ID = "brilato.consensusmodel.gui";
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";

	/**
	 * buttonPressed dispatches on these ids; OK and CANCEL match the values that Window.OK and
	 * Window.CANCEL use as return codes.
	 */
	private static final int BUTTON_OK = 0;
	private static final int BUTTON_CANCEL = 1;
	private static final int BUTTON_RESTORE = 7;
	private static final int BUTTON_APPLY = 10;

	private Composite container;

	/**
	 * Pending edits by preference key, holding the text as Double.toString would render it; empty
	 * means Apply is disabled.
	 */
	private Map<String, Object> changes;
	/**
	 * Preference values as injected, keyed like changes; the baseline that edits are compared
	 * against.
	 */
	private Map<String, Object> currentValues;

	private Spinner epsilon;
	private Spinner fuzziness;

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
	@Preference(nodePath = "brilato.consensusmodel")
	private IEclipsePreferences consensusPreferences;

	private Logger logger;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}

	/**
	 * Runs at injection and again whenever the node's value changes, so currentValues follows the
	 * stored preference.
	 */
	@Inject
	private void setDefaultEpsilonValue(
			@Preference(nodePath = "brilato.consensusmodel", value = "epsilon.consensusmodel.value") String epsilonValue) {
		getCurrentValues().put("epsilon.consensusmodel.value", epsilonValue);
	}

	@Inject
	private void setDefaultFuzzinessValue(
			@Preference(nodePath = "brilato.consensusmodel", value = "fuzziness.consensusmodel.value") String fuzzinessValue) {
		getCurrentValues().put("fuzziness.consensusmodel.value", fuzzinessValue);
	}

	/**
	 * Created on demand, so it exists whichever injected setter runs first.
	 */
	private Map<String, Object> getCurrentValues() {
		if (currentValues == null)
			currentValues = new HashMap<>();
		return currentValues;
	}

	private Map<String, Object> getChanges() {
		if (changes == null)
			changes = new HashMap<>();
		return changes;
	}

	@Inject
	public FuzzyCMeansPreferencesDialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().applyTo(container);

		styleDialog();

		createEpsilonGroup();
		createFuzzinessGroup();

		// Ranges and values are set before listeners are added, so the first display isn't
		// recorded as a change.
		setInfoSpinners();
		addSpinnersListeners();

		return container;
	}

	private void styleDialog() {
		engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		getShell().setText(messages.configure_fuzzycmeans);
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.modify_preferences));

		setTitle(messages.configure_fuzzycmeans);
		setMessage(messages.configure_fuzzycmeans_description, IMessageProvider.NONE);
	}

	private void createEpsilonGroup() {
		Group epsilonGroup = new Group(container, SWT.NONE);
		epsilonGroup.setText(messages.configure_epsilon);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(epsilonGroup);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(epsilonGroup);

		Label idLabel = new Label(epsilonGroup, SWT.NONE);
		idLabel.setText(messages.epsilon);

		epsilon = new Spinner(epsilonGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gridData.widthHint = 90;
		epsilon.setLayoutData(gridData);
	}

	private void createFuzzinessGroup() {
		Group fuzzinessGroup = new Group(container, SWT.NONE);
		fuzzinessGroup.setText(messages.configure_fuzzyness);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fuzzinessGroup);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fuzzinessGroup);

		Label idLabel = new Label(fuzzinessGroup, SWT.NONE);
		idLabel.setText(messages.fuzzyness);

		fuzziness = new Spinner(fuzzinessGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gridData.widthHint = 90;
		fuzziness.setLayoutData(gridData);
	}

	private void setInfoSpinners() {
		// Both spinners show factor - 3 = 3 decimal digits. Epsilon ranges over 0..1000 (0.000 to
		// 1.000) and fuzziness over 0..8000 (0.000 to 8.000).
		int factor = 6;
		int base = 10;
		// Epsilon
		epsilon.setIncrement(1);
		epsilon.setMinimum(0);
		epsilon.setMaximum((int) (1 * Math.pow(base, factor - 3)));
		epsilon.setDigits(factor - 3);
		// Fuzziness
		fuzziness.setIncrement(1);
		fuzziness.setMinimum(0);
		fuzziness.setMaximum((int) (8 * Math.pow(base, factor - 3)));
		fuzziness.setDigits(factor - 3);

		// Runs after setMaximum, because a spinner clamps its selection to the current range.
		setSelection();
	}

	private void addSpinnersListeners() {

		ModifyListener limitsListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Spinner spinner = (Spinner) e.getSource();
				if (spinner == epsilon) {
					// Divides by 1000 to match the 3 display digits, e.g. 250 becomes 0.25 and is
					// stored as "0.25".
					double eps = spinner.getSelection() / 1000.0;
					getChanges().put("epsilon.consensusmodel.value", Double.toString(eps));
				} else if (spinner == fuzziness) {
					double fuzz = spinner.getSelection() / 1000.0;
					getChanges().put("fuzziness.consensusmodel.value", Double.toString(fuzz));
				}
				// Prunes no-op edits before updating Apply, so typing a value back to its original
				// disables the button again.
				analizeChanges();
				configureButtons();
			}
		};

		fuzziness.addModifyListener(limitsListener);
		epsilon.addModifyListener(limitsListener);

	}

	/**
	 * Collects the matching keys first and removes them afterwards, because removing during the
	 * stream would modify the map being iterated. Values are compared as strings, e.g. a change
	 * "0.001" against a current "0.001" is removed.
	 */
	private void analizeChanges() {
		Stream<Map.Entry<String, Object>> stream = getChanges().entrySet().stream();
		stream = stream.filter(map -> getCurrentValues().containsKey(map.getKey()));
		stream = stream.filter(map -> areEquals(map.getValue(), getCurrentValues().get(map.getKey())));
		List<String> toRemove = stream.map(map -> map.getKey()).collect(Collectors.toList());
		toRemove.forEach(getChanges()::remove);
	}

	/**
	 * Null-safe equality: two nulls are equal, and null against a value is not.
	 */
	private boolean areEquals(Object current, Object change) {
		if (current == null && change == null)
			return true;
		if (current != null && change != null)
			return current.equals(change);
		return false;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, BUTTON_OK, messages.button_ok, true);
		createButton(parent, BUTTON_CANCEL, messages.button_cancel, false);
		createButton(parent, BUTTON_RESTORE, messages.button_restore, false);
		createButton(parent, BUTTON_APPLY, messages.button_apply, false);

		// Buttons are created after the dialog area, so this first call is what disables Apply
		// while changes is empty.
		configureButtons();
	}

	private void configureButtons() {
		Button applyButton = getButton(BUTTON_APPLY);
		// Spinner listeners can fire before the button bar exists, when getButton still returns
		// null.
		if (applyButton != null)
			applyButton.setEnabled(thereAreChanges());
	}

	private boolean thereAreChanges() {
		return !getChanges().isEmpty();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == BUTTON_OK) {
			okPressed();
		} else if (BUTTON_CANCEL == buttonId) {
			cancelPressed();
		} else if (BUTTON_RESTORE == buttonId) {
			restorePressed();
		} else if (BUTTON_APPLY == buttonId) {
			applyPressed();
		}
	}

	@Override
	protected void okPressed() {
		// Pending changes are written before the dialog closes, and OK is returned.
		applyChanges();
		setReturnCode(OK);
		close();
	}

	private void applyChanges() {
		// Each pending change is written and flushed one at a time.
		getChanges().forEach(this::performChange);
		// The stored values are injected again into currentValues, so later edits are compared
		// against them.
		getChanges().clear();
		configureButtons();
	}

	private void performChange(String key, Object change) {
		// Only the two known keys are written; any other key in changes is ignored.
		if ("epsilon.consensusmodel.value".equals(key)
				|| "fuzziness.consensusmodel.value".equals(key))
			changeStringPreference(key, change.toString());
	}

	private void changeStringPreference(String key, String value) {
		// put changes the node in memory, and flush persists it; if flush fails, only an error is
		// logged.
		consensusPreferences.put(key, value);
		try {
			consensusPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_flush_fail, "brilato.consensusmodel"));
		}
	}

	@Override
	protected void cancelPressed() {
		// Closes without writing, so pending changes are discarded.
		setReturnCode(CANCEL);
		close();
	}

	private void restorePressed() {
		restoreDefaults();
	}

	private void restoreDefaults() {
		try {
			// Removes every key in the node, so the preferences fall back to their defaults.
			consensusPreferences.clear();
			consensusPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_flush_fail, "brilato.consensusmodel"));
		}
		// Re-displays currentValues, into which clearing the node injected the defaults again.
		setSelection();
	}

	private void setSelection() {
		// Both keys must hold parseable numbers; a missing value makes parseDouble throw.
		String eps = (String) getCurrentValues().get("epsilon.consensusmodel.value");
		String fuzz = (String) getCurrentValues().get("fuzziness.consensusmodel.value");
		// Scales to thousandths and rounds, e.g. "1.001" gives 1001.
		double epsV = Double.parseDouble(eps) * 1000;
		double fuzzV = Double.parseDouble(fuzz) * 1000;
		// Once the listeners exist, these calls fire them too. Edits equal to currentValues are
		// then pruned again.
		epsilon.setSelection((int) Math.round(epsV));
		fuzziness.setSelection((int) Math.round(fuzzV));
	}

	/**
	 * Same as OK without closing; changes is emptied, so Apply becomes disabled again.
	 */
	private void applyPressed() {
		applyChanges();
	}

}
