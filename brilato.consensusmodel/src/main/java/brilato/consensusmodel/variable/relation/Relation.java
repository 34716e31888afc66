package brilato.consensusmodel.variable.relation;

import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.variable.relation.definition.ERelationElements;
import brilato.consensusmodel.variable.relation.definition.ERelationTypes;
import brilato.consensusmodel.variable.relation.definition.RelationRegistry;

import java.util.Arrays;

/**
 * Dependence relation among two variables, having types defined in
 * {@link brilato.consensusmodel.variable.relation.definition.ERelationTypes ERelationTypes}.
 * The relation compares a value of this variable against a value of the variable
 * identified by {@link #getVariableId()}.
 * 
 */
public class Relation {
	public final static String CONFIGURATION_ELEMENT_NAME = "Relation"; //$NON-NLS-1$

	/**
	 * Type of relation of this, against the {@linkplain #variableID} object.<br>
	 * For example: if this.type is <b><code>lower_than</code></b> and 
	 * variable.type is <b><code>Float</code></b>, we should search for a def
	 * of <b><code>variableID</code></b> that satisfies:
	 * <code>
	 *    (Float)this.value < (Float)variable.value
	 * </code>
	 */
	private ERelationTypes type = null;
	/**
	 * Identifier of the variable that will be compared against this.
	 */
	private String variableID = null;
	
	/**
	 * Only used by the public constructors.
	 */
	private Relation() { }

	/**
	 * 
	 * @see #Relation(RelationRegistry)
	 */
	public Relation(String type, String variableID) { 
		this();
		// Validation runs before any field is set, so a rejected pair leaves no half-built
		// Relation behind.
		if (!validate(type, variableID)) 
			throw new IllegalArgumentException(Messages.invalid_arguments);
		setType(type);
		setVariableID(variableID);
	}
	
	/**
	 * Constructs a Relation object from the given {@link RelationRegistry registry},
	 * reading the {@link ERelationElements elements} passed to 
	 * {@link #Relation(String, String) this constructor}.
	 * @see ERelationElements
	 * @param registry 
	 * @throws IllegalArgumentException
	 */
	public Relation(RelationRegistry registry) {
		// Both attributes may be null when the registry has no configuration element; the
		// delegated constructor then rejects them with IllegalArgumentException.
		this(registry.getElement(ERelationElements.type),
			 registry.getElement(ERelationElements.variable));

	}
	
	/**
	 * @return Whether it's possible to create a relation object with the given arguments.
	 */
	public boolean validate(String type, String variableID) {
		if (!validVariableID(variableID)) return false;
		if (!validType(type)) return false;
		return true;
	}

	/*
	 * Any non-null and non-empty string is valid.
	 */
	private static boolean validVariableID(String variableID) {
		return notIsEmpty(variableID);
	}
	
	/**
	 * Returns whether <code>value</code> is neither <code>null</code> nor an empty <code>string</code>. 
	 */
	private static boolean notIsEmpty(String value) {
		if (value == null || value.isEmpty()) return false;
		return true;
	}
	
	private static boolean validType(String type) {
		// A name that no constant has is not valid, as an empty one
		if ((!notIsEmpty(type)) || Arrays.stream(ERelationTypes.values()).noneMatch(t -> t.name().equals(type))) return false;
		return true;
	}
	
	private void setType(String type) {
		setType(ERelationTypes.valueOf(type));
	}
	
	private void setType(ERelationTypes type) {
		this.type = type;
	}
	
	/**
	 * @see Relation
	 */
	public ERelationTypes getType() {
		return type;
	}	
	
	private void setVariableID(String variable_id) {
		this.variableID = variable_id;
	}

	/**
	 * @return the identifier of the related variable.
	 */
	public String getVariableId() {
		return variableID;
	}	
	
	/**
	 * @see Relation
	 */
	public boolean check(Object thisValue, Object variableValue) {
		// Both sides go through the same conversion, so a String "2.5" and a Double 2.5 compare as
		// equal floats.
		Float otherFloatValue = extractFloatValue(variableValue);
		Float   thisFloatValue = extractFloatValue(thisValue);
		// An unparsable or non-numeric value on either side makes every relation type fail instead
		// of throwing.
		if (otherFloatValue == null || thisFloatValue == null) 
			return false;
		switch (type) {
			case equals_to:
				// Float.equals compares bit patterns: NaN equals NaN here, while 0.0 and -0.0 are
				// not equal, unlike the == operator.
				return thisFloatValue.equals(otherFloatValue);
			case lower_than:
				// Ordered comparisons unbox to primitive float, so any NaN operand makes each of
				// these branches return false.
				if (thisFloatValue < otherFloatValue) return true;
				else return false;
			case greater_than:
				if (thisFloatValue > otherFloatValue) return true;
				else return false;
			case at_least:
				if (thisFloatValue >= otherFloatValue) return true;
				else return false;
			case at_most:
				if (thisFloatValue <= otherFloatValue) return true;
				else return false;
		}
		// Reached only if a relation type is added to the enum without a case here.
		return false;
	}

	/**
	 * Tries to extract a Float value from the given value if it's a Number or a String. 
	 * @param value containing a Float value
	 * @return the extracted Float value, or null if the parameter wasn't valid. 
	 */
	private static Float extractFloatValue(Object value) {
		try {
			// parseFloat accepts surrounding whitespace and forms such as "1e3" or "NaN"; a
			// malformed string throws and is turned into null below.
			if (value instanceof String) return Float.parseFloat((String)value);
			if (value instanceof Number) return ((Number) value).floatValue();
		} catch (Exception e) { /* returns null on the last couple of lines */ }
		return null;
	}

	@Override
	public String toString() {
		// Produces the "type variable" form, for example "lower_than Perc_2".
		return type.name() + ' ' + variableID;
	}
}
