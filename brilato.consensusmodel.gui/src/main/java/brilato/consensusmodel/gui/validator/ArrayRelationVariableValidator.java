package brilato.consensusmodel.gui.validator;

import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.array_relation.ArrayRelation;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;

import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Specific validator for variables with array relations.
 */
public class ArrayRelationVariableValidator extends Validator {
	
	private Map<GDMPElements, String> gdmp;
	
	/**
	 * Default constructor.
	 */
	private ArrayRelationVariableValidator() {
		
	}
	
	/**
	 * Standard constructor.
	 * @param variablesControls
	 * @param variablesTypes
	 * @param variable
	 * @param validStateDescription
	 * @param gdmp the problem's entries (a GDMP, or the selection service's map)
	 */
	public ArrayRelationVariableValidator(Map<String, Control> variablesControls, Map<String, EVariableTypes> variablesTypes, Variable variable, String validStateDescription, Map<GDMPElements, String> gdmp) {
		this();
		this.variablesControls = variablesControls;
		this.variablesTypes = variablesTypes;
		this.variable = variable;
		// The validated control is the one registered under this variable's id, and it must be a
		// Text.
		this.control = variablesControls.get(variable.getId());
		this.validStateDescription = validStateDescription;
		this.gdmp = gdmp;
		// Initially, the value is valid:
		this.valid = true;
	}

	/**
	 * Sets the problem whose entries the relations read from now on.
	 * @param gdmp
	 */
	public void setGDMP(GDMP gdmp) {
		this.gdmp = gdmp;
	}

	@Override
	public void validate() {
		// Validity is recomputed from scratch; it becomes false if any relation fails.
		valid = true;
		Object thisValue = ((Text) control).getText();
		boolean currentValid;
		StringBuilder failDescription = new StringBuilder();
		Object otherValue = null;
		Control otherControl;
		EVariableTypes otherType;
		
		for(ArrayRelation arrayRelation : variable.getArrayRelations().getArrayRelations()) {
			// Extract the current value from the controls:
			if (variablesControls.containsKey(arrayRelation.getVariableId())) {
				otherControl = variablesControls.get(arrayRelation.getVariableId());
				otherValue = null;
				if (otherControl instanceof Text) {
					otherValue = ((Text) otherControl).getText();
				} else if (otherControl instanceof Spinner) {
					otherType = variablesTypes.get(arrayRelation.getVariableId());
					otherValue = extractSpinnerValue(otherType, (Spinner) otherControl);
				}
				
			} else {
				// valueOf throws if the id is not a GDMPElements name, so ids missing from the
				// controls must be element names; without a problem the entry cannot be read.
				GDMPElements element = GDMPElements.valueOf(arrayRelation.getVariableId());
				otherValue = gdmp != null ? gdmp.get(element) : null;
			}
			
			// Check the current relation:
			if (otherValue != null) {
				currentValid = arrayRelation.check(thisValue,  otherValue);
			} else {
				// A related value that cannot be read counts as a failed relation rather than
				// being skipped.
				currentValid = false;
			}
			
			if (!currentValid) {
				appendFail(failDescription, arrayRelation.toString());
			}
			valid &= currentValid;
		}
		
		// Sets the tooltip and the background:
		setToolTip(control, valid, validStateDescription, failDescription.toString());
	}

}
