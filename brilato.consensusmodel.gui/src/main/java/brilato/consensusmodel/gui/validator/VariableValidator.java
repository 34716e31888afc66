package brilato.consensusmodel.gui.validator;

import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.consensusmodel.variable.relation.Relation;

import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * General validator for simple variables (with no array relations or restrictions).
 */
public class VariableValidator extends Validator {
	
	/**
	 * Default constructor.
	 */
	private VariableValidator() {
		
	}
	
	/**
	 * Standard constructor.
	 * @param variablesControls
	 * @param variablesTypes
	 * @param variable
	 * @param validStateDescription
	 */
	public VariableValidator(Map<String, Control> variablesControls, Map<String, EVariableTypes> variablesTypes, Variable variable, String validStateDescription) {
		this();
		this.variablesControls = variablesControls;
		this.variablesTypes = variablesTypes;
		this.variable = variable;
		// The control must be a Spinner, as validate casts it.
		this.control = variablesControls.get(variable.getId());
		this.validStateDescription = validStateDescription;
		// Initially, the value is valid:
		this.valid = true;
	}

	@Override
	public void validate() {
		valid = true;
		EVariableTypes type = variable.getType(); 
		
		// Variable to inspect:
		Object thisValue = extractSpinnerValue(type, ((Spinner) control));
		// The tooltip and background are only updated when the value can be read.
		if (thisValue != null) {
			
			boolean currentValid;
			StringBuilder failDescription = new StringBuilder();
			Object otherValue = null;
			Spinner otherControl;
			EVariableTypes otherType;
			
			for(Relation relation : variable.getRelations().getRelations()) {
				// Extract the other value from the control:
				otherControl = (Spinner) variablesControls.get(relation.getVariableId());
				otherType = variablesTypes.get(relation.getVariableId());
				otherValue = extractSpinnerValue(otherType, otherControl);
				
				// Check the current relation:
				if (otherValue != null) {
					currentValid = relation.check(thisValue,  otherValue);
				} else {
					currentValid = false;
				}
				
				if (!currentValid) {
					appendFail(failDescription, relation.toString());
				}
				valid &= currentValid;
			}
			
			// Sets the tooltip and the background:
			setToolTip(control, valid, validStateDescription, failDescription.toString());
		}
	}

}
