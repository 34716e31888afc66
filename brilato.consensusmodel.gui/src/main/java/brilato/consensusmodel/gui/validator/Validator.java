package brilato.consensusmodel.gui.validator;

import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Abstract validator.
 */
public abstract class Validator {
	
	// Variables:
	protected Variable variable;
	protected Control control;
	protected String validStateDescription;
	protected boolean valid;
	protected Map<String, Control> variablesControls;
	protected Map<String, EVariableTypes> variablesTypes;
	
	// Valid/Invalid colors:
	protected static final Color VALID_COLOR = SWTResourceManager.getColor(255, 255, 255);		// WHITE.
	/**
	 * Background used to flag an invalid control; VALID_COLOR restores the normal background.
	 */
	protected static final Color INVALID_COLOR = SWTResourceManager.getColor(233, 150, 122);	// Dark Salmon.
	
	// Decimal separators:
	protected static final String SPINNER_DECIMAL_SEPARATOR = ",";
	/**
	 * Spinners may display a comma as decimal separator, which Float.parseFloat rejects, so it is
	 * replaced first.
	 */
	protected static final String JAVA_DECIMAL_SEPARATOR = ".";
	
	// Array separator:
	protected static final String ARRAY_SEPARATOR = ";";
	
	/**
	 * Abstract method.
	 */
	public abstract void validate();
	
	/**
	 * Returns the current validation state.
	 * @return
	 */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Retrieves the value of the Spinner, according to the type of the variable.
	 * @param type
	 * @param spinner
	 * @return
	 */
	protected static Float extractSpinnerValue(EVariableTypes type, Spinner spinner) {
		// Types other than Integer and Float yield NaN rather than null, so callers' null checks
		// do not catch them.
		Float result = Float.NaN;
		if (type.equals(EVariableTypes.Integer)) {
			result = Float.parseFloat(spinner.getText());
		} else if (type.equals(EVariableTypes.Float)) {
			result = Float.parseFloat(spinner.getText().replace(SPINNER_DECIMAL_SEPARATOR, JAVA_DECIMAL_SEPARATOR));
		}
		return result;
	}
	
	/**
	 * Sets the tooltipText according to a valid or invalid state of a control.
	 * @param control
	 * @param valid
	 * @param validDescription
	 * @param failDescription
	 */
	protected static void setToolTip(Control control, boolean valid, String validDescription, String failDescription) {
		if (valid) {
        	control.setToolTipText(validDescription);
        	control.setBackground(VALID_COLOR);
        	// Assigning the parameter has no effect outside this method; callers keep their own
        	// valid state.
        	valid = true;
		} else {
        	control.setToolTipText(failDescription);
        	control.setBackground(INVALID_COLOR);
        	valid = false;
		}
	}

	/**
	 * Appends a description to the failDescription.
	 * @param description
	 * @param fail
	 */
	protected static void appendFail(StringBuilder description, String fail) {
		// Failures are separated by newlines so each shows on its own tooltip line.
		if (!description.toString().isEmpty()) {
			description.append('\n');
		}
	    description.append(fail);
	}
	
	/**
	 * Computes the length (number of elements) in an array (that can be expressed in a String).
	 * @param array
	 * @return
	 */
	protected static int arrayInStringLength(String array) {
		// With a separator, the count is the number of split parts, e.g. "1;2;3" gives 3; trailing
		// empty parts are dropped by split, so "1;2;" gives 2.
		if (array.contains(ARRAY_SEPARATOR)) {
			return array.split(ARRAY_SEPARATOR).length;
		} else {
			// Without a separator, blank text counts as an empty array and anything else as one
			// element.
			if (array.trim().isEmpty()) {
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Computes the number of elements in an array contained in a GUI text component.
	 * @param text
	 * @return
	 */
	protected static int arrayInTextLength(Text text) {
		return arrayInStringLength(text.getText());
	}
	
}
