package brilato.consensusmodel.variable.restriction;

import brilato.consensusmodel.variable.restriction.definition.ERestrictionElements;
import brilato.consensusmodel.variable.restriction.definition.ERestrictionTypes;
import brilato.consensusmodel.variable.restriction.definition.RestrictionRegistry;

import java.util.Arrays;

/**
 * Restriction imposed to a variable:<br>
 *   - should be imposed to the current value of the variable.<br>
 *   - can be a <b>lower_limit</b> or an <b>upper_limit</b>, defined by the 
 *     {@link brilato.consensusmodel.variable.restriction.definition.ERestrictionTypes type}.
 * 
 */
public class Restriction {
	public final static String CONFIGURATION_ELEMENT_NAME = "Restriction"; //$NON-NLS-1$

	/**
	 * Type of this restriction, according to {@link ERestrictionTypes restriction types}.
	 */
	private ERestrictionTypes type = null;
	/**
	 * Value of the restriction. 
	 * Is parsed from a String. 
	 * Defines the <code>lower_limit</code> or <code>upper_limit</code> 
	 * value that the Variables' value should respect.
	 */
	private Float value = null;
	
	/**
	 * Only used by the public constructors.
	 */
	private Restriction() { }
	
	/**
	 * @param type of the restriction, corresponding to an 
	 *             {@link ERestrictionTypes element of the enum}. 
	 * @param value of the restriction, a Float number into a 
	 *             String representation. 
	 */
	public Restriction(String type, String value) { 
		this();
		// Validation runs before any field is set, so a rejected pair leaves no half-built
		// Restriction behind.
		if (!validate(type, value)) throw new IllegalArgumentException("Invalid arguments");
		setType(type);
		setValue(value);
	}
	
	/**
	 * Constructs a Restriction object from the given {@link RestrictionRegistry registry},
	 * reading the {@link ERestrictionElements elements} passed to 
	 * {@link #Restriction(String, String) this constructor}.
	 * @see ERestrictionElements
	 * @param registry 
	 * @throws IllegalArgumentException
	 */
	public Restriction(RestrictionRegistry registry) {
		// Both attributes may be null when the registry has no configuration element; the
		// delegated constructor then rejects them with IllegalArgumentException.
		this(registry.getElement(ERestrictionElements.type),
			 registry.getElement(ERestrictionElements.value));

	}
	
	/**
	 * Validates the inserted values and returns whether it's possible to create 
	 * a restriction object with the given arguments.
	 * Both {@link #validType(String)} and {@link #validValue(String)} will be
	 * successfully applied.
	 * @return true if any Restriction with the given arguments would be valid. 
	 *         false otherwise.
	 */
	public boolean validate(String type, String value) {
		// The value is checked first; this order only decides which input short-circuits the
		// check.
		if (!validValue(value)) return false;
		if (!validType(type)) return false;
		return true;
	}

	/*
	 * Checks whether it's possible to extract a Float from this value...
	 */
	private static boolean validValue(String value) {
		try {
			if (!notIsEmpty(value)) return false;
			// The result is discarded; only the absence of an exception matters, and setValue
			// parses the same string again.
			Float.parseFloat(value);
			return true;
		} catch (Exception e) { }
		
		return false;
	}
	
	/**
	 * Returns whether <code>value</code> is neither <code>null</code> nor an empty <code>string</code>. 
	 */
	private static boolean notIsEmpty(String value) {
		if (value == null || value.isEmpty()) return false;
		return true;
	}
	
	/*
	 * Checks that the string represents an instance of the enum
	 */
	private static boolean validType(String type) {
		// A name that no constant has is not valid, as an empty one
		if ((!notIsEmpty(type)) || Arrays.stream(ERestrictionTypes.values()).noneMatch(t -> t.name().equals(type))) return false;
		return true;
	}
	
	private void setType(String type) {
		setType(ERestrictionTypes.valueOf(type));
	}
	
	private void setType(ERestrictionTypes type) {
		this.type = type;
	}
	
	/**
	 * @see #type
	 */
	public ERestrictionTypes getType() {
		return type;
	}		
	
	/*
	 * @pre validValue(value)
	 */
	private void setValue(String value) {
		this.value = Float.parseFloat(value);
	}
	
	/**
	 * @see #value 
	 */
	public Float getValue() {
		return value;		
	}		
	
	/**
	 * @return true if, and only if, <code>t</code> respects the 
	 *                  <code>lower_limit</code> or <code>upper_limit</code> 
	 *                  value of this Restriction.
	 *         false otherwise
	 */
	public boolean check(Object t) {
		Float currentValue = extractFloatValue(t);
		// A value that is neither a Number nor a parsable String never satisfies a restriction.
		if (currentValue == null) return false;
		switch (type) {
			case lower_limit:
				// Inclusive bound: with a lower_limit of 5, a current value of 5 passes and 4.9
				// fails.
				if (value <= currentValue) // not: value < t
					return true;
				else return false;
			case upper_limit:
				// Inclusive bound: with an upper_limit of 10, a current value of 10 passes and
				// 10.1 fails.
				if (value >= currentValue) // not: value > t
					return true;
				else return false;
		}
		// Reached only if a restriction type is added to the enum without a case here.
		return false;
	}
	
	/**
	 * Tries to extract a Float value from the given value if it's a Number or a String. 
	 * @param value containing a Float value
	 * @return the extracted Float value, or null if the parameter wasn't valid. 
	 */
	private static Float extractFloatValue(Object value) {
		try {
			if (value instanceof String) return Float.parseFloat((String)value);
			if (value instanceof Number) return ((Number) value).floatValue();
		} catch (Exception e) { /* returns null on the last couple of lines */ }
		return null;
	}
	
	@Override
	public String toString() {
		// Produces the "type value" form, for example "lower_limit 5.0".
		return type.name() + ' ' + value;
	}
}
