package brilato.model.consensusmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration for a consensus model
 *
 */
public class Configuration {

	/**
	 * Values are stored untyped; callers cast them to the class they expect.
	 */
	private Map<String,Object> values = new HashMap<String,Object>();
	
	public Configuration() {
		super();
	}// of Configuration
	
	/**
	 * Set value from a consensus model algorithm
	 * 
	 * @param key
	 * @param type
	 * @param value
	 * @param is_array
	 */
	public void setValue(String key, EVariableTypes type, String value, boolean is_array) {
		// A null value leaves any earlier entry for the key unchanged.
		if (value != null) {
			if (is_array) {
				// Array values are split on ";" and each part is parsed with the same type.
				values.put(key, EVariableTypes.parseArray(type, value));
			}else {
				values.put(key, EVariableTypes.parseValue(type, value));		
			}// of if	
		}// of if
	}// of setValue

	/**
	 * Set value for a consensus model algorithm
	 * 
	 * @param key
	 * @param value
	 */
	public void setValue(String key, Object value) {
		values.put(key, value);
	}// of setValue
	
	public Object getValue(String key) {
		return values.get(key);
	}// of getValue
	
	/**
	 * Returns null when the key is missing or mapped to null.
	 */
	public Class<?> getType(String key){
		Class<?> result = null;
		
		Object value = values.get(key);
		
		if (value !=null) {
			result = value.getClass();
		}// of if
		
		return result;
	}// of getType
	
}// of Configuration
