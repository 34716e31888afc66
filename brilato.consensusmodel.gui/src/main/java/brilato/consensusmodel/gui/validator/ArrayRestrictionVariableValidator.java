package brilato.consensusmodel.gui.validator;

import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Specific validator for variables with array restrictions.
 */
public class ArrayRestrictionVariableValidator extends Validator {
	
	/**
	 * Default constructor.
	 */
	private ArrayRestrictionVariableValidator() {
		
	}
	
	/**
	 * Standard constructor.
	 * @param variablesControls
	 * @param variablesTypes
	 * @param variable
	 * @param validStateDescription
	 */
	public ArrayRestrictionVariableValidator(Map<String, Control> variablesControls, Map<String, EVariableTypes> variablesTypes, Variable variable, String validStateDescription) {
		this();
		this.variablesControls = variablesControls;
		this.variablesTypes = variablesTypes;
		this.variable = variable;
		this.control = variablesControls.get(variable.getId());
		this.validStateDescription = validStateDescription;
		// Initially, the value is valid:
		this.valid = true;
	}

	@Override
	public void validate() {
		valid = true;
		// The control must be a Text; its raw string is passed unparsed to each restriction.
		Object thisValue = ((Text) control).getText();
		boolean currentValid;
		StringBuilder failDescription = new StringBuilder();
		
		for(ArrayRestriction arrayRestriction : variable.getArrayRestrictions().getArrayRestrictions()) {
			// Check the current restriction:
			currentValid = arrayRestriction.check(thisValue);
			
			if (!currentValid) {
				appendFail(failDescription, arrayRestriction.toString());
			}
			// Every restriction is checked, not just the first failure, so the tooltip lists all
			// broken ones.
			valid &= currentValid;
		}
		
		// Sets the tooltip and the background:
		setToolTip(control, valid, validStateDescription, failDescription.toString());
	}

}
