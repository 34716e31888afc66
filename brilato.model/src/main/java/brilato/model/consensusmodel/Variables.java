package brilato.model.consensusmodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is used in order to set the Variables of a Consensus Model.
 *
 */
public class Variables {

	//Variables of the consensus model
	private Map<String,EVariableTypes> variablesTypes = new HashMap<String,EVariableTypes>();
	private Map<String,String> descriptions = new HashMap<String,String>();
	private Map<String,Boolean> arrays = new HashMap<String,Boolean>();
	
	/**
	 * Set a variable taking into account its type and description of this consensus model.
	 * @param key
	 * @param description
	 * @param type
	 * @param is_array
	 */
	public void setVariable(String key, String description, EVariableTypes type, Boolean is_array) {
		// Re-adding a key replaces its type, description and array flag.
		setVariableType(key,type);
		descriptions.put(key, description);
		arrays.put(key, is_array);
	}// of setVariableType
	
	/**
	 * Set a variable taking into account its type of this consensus model.
	 * @param key
	 * @param type
	 */
	public void setVariableType(String key, EVariableTypes type) {
		variablesTypes.put(key, type);
	}// of setVariableType
	
	/**
	 * Return description of a variable
	 * @param key
	 * @return
	 */
	public String getVariableDescription(String key) {
		return descriptions.get(key);
	}// of getVariableDescription
	
	/**
	 * Return the type of a variable.
	 * @param key
	 * @return
	 */
	public EVariableTypes getVariableType(String key) {
		return variablesTypes.get(key);
	}// of getVariableType
	
	/**
	 * Return if it a variable is an array
	 * @param key
	 * @return
	 */
	public boolean isArray(String key) {
		// Throws NullPointerException for an unknown key.
		return arrays.get(key).booleanValue();
	}// of isArray
	
	/**
	 * Return the class of a variable's type
	 * @param key
	 * @return
	 */
	public Class<?> getTypeClass(String key){
		// Returns null when the key is unknown.
		return EVariableTypes.getClass(getVariableType(key));
	}// of getTypeClass
	
	/**
	 * Return a set of all variables
	 * 
	 * @return
	 */
	public Set < String > getVariables(){
		// Returns the live key set, so it reflects later additions.
		return variablesTypes.keySet();
	}// of getVariables
	
}// of Variables
