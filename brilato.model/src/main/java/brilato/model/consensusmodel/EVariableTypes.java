package brilato.model.consensusmodel;

import brilato.fpr.FPR;

/**
 * All Supported Variable Types
 *
 */
public enum EVariableTypes {
	
	/**
	 * These names are matched by valueOf against plugin strings, so renaming breaks parsing.
	 */
	Boolean, Integer, Float, FPR, String; 

	/**
	 * Obtain Variable Type from
	 * @param type
	 * @return
	 */
	public static Class<?> getClass(EVariableTypes type) {
		Class<?> result = null;
		switch (type) {

			case Boolean: 
				result = Boolean.class;
				break;
			case Integer: 
				result = Integer.class;
				break;			
			case Float: 
				result = Float.class;
				break;			
			case FPR: 
				result = FPR.class;
				break;			
			case String: 
				result = String.class;
				break;		
		}// of switch
		
		return result;
		
	}// of getClass
	
	/**
	 * Obtain class type from String value
	 * @param type
	 * @return
	 */
	public static Class<?> getClass(String type) {
		// Throws IllegalArgumentException if the name is not a constant.
		return getClass(EVariableTypes.valueOf(type));
	}// of getType
	
	/**
	 * Return Object type depending on type
	 * @param type
	 * @param value
	 * @return
	 */
	public static Object parseValue(EVariableTypes type, String value) {
		Object result = null;
		
		switch (type) {

			case Boolean: 
				// Any text other than "true", ignoring case, parses to false.
				result = java.lang.Boolean.parseBoolean(value);
				break;
			case Integer: 
				// Non-numeric text throws NumberFormatException.
				result = java.lang.Integer.parseInt(value);
				break;			
			case Float: 
				result = java.lang.Float.parseFloat(value);
				break;			
			case FPR: 
				result = new FPR(value);
				break;			
			case String: 
				result = value;
				break;		
		}// of switch
		
		return result;
	}// of parseValue
	
	/**
	 * Return evaluation for an Array of Types
	 * @param type
	 * @param value
	 * @return
	 */
	public static Object parseArray(EVariableTypes type, String value) {
	
		// Items are separated by ";"; an empty input gives one empty item.
		String [] values = value.split(";");
		Object [] result = null;
		
		switch (type) {
		
			case Boolean: 
				// Arrays are typed per element type so the result can be cast, e.g., to FPR[].
				result = new Boolean[values.length];
				break;
			case Integer: 
				result = new Integer[values.length];
				break;			
			case Float: 
				result = new Float[values.length];
				break;			
			case FPR: 
				result = new FPR[values.length];
				break;			
			case String: 
				result = new String[values.length];
				break;		
		}// of switch
		
		for (int i=0; i<values.length; i++) {
			result[i] = parseValue(type,values[i]);
		}// of for
		
		return result;
		
	}// of parseArray
	
}// of EVariableTypes
