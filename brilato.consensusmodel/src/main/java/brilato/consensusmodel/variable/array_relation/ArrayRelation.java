/*
 * Relates one variable's array value to another variable, named by id, under a relation type, and
 * checks whether two values satisfy it. Construction requires both strings to be present and the
 * type to name an EArrayRelationTypes constant, whether given raw or through a registry entry.
 * check counts the elements on this side, turns the other side into a float, and compares them.
 * Strings are treated throughout as arrays joined by the separator.
 */
package brilato.consensusmodel.variable.array_relation;

import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.variable.array_relation.definition.ArrayRelationRegistry;
import brilato.consensusmodel.variable.array_relation.definition.EArrayRelationElements;
import brilato.consensusmodel.variable.array_relation.definition.EArrayRelationTypes;

public class ArrayRelation {
	public static final String CONFIGURATION_ELEMENT_NAME = "Array_relation";
	/**
	 * Used for separation in strings when the objects isn't primary.
	 */
	public static final String ARRAY_SEPARATOR = ";";

	private EArrayRelationTypes type = null;
	private String variableId = null;

	/**
	 * ArrayRelation constructor used prevent construction without arguments,
	 * integrity maintenance.
	 */
	@SuppressWarnings("unused")
	private ArrayRelation() {

	}

	public ArrayRelation(String type, String variableId) {
		this();
		boolean valid = validate(type, variableId);
		if (!valid) {
			throw new IllegalArgumentException(Messages.invalid_arguments);
		}
		setType(type);
		setVariableId(variableId);
	}

	/**
	 * Constructor building the relation from its registry entry.
	 */
	public ArrayRelation(ArrayRelationRegistry registry) {
		this(registry.getElement(EArrayRelationElements.type), registry
				.getElement(EArrayRelationElements.variable));
	}

	public boolean validate(String type, String variableId) {
		if (!validVariableId(variableId)) {
			return false;
		}
		if (!validType(type)) {
			return false;
		}
		return true;
	}

	private static boolean validVariableId(String variableId) {
		return notIsEmpty(variableId);
	}

	private static boolean notIsEmpty(String value) {
		if (value == null || value.isEmpty() == true) {
			return false;
		}
		return true;
	}

	private static boolean validType(String type) {
		// An unknown name makes valueOf throw IllegalArgumentException, which escapes validate and
		// the constructor instead of yielding false.
		if (!notIsEmpty(type) || EArrayRelationTypes.valueOf(type) == null)
			return false;
		return true;
	}

	/** Type Logic **/
	private void setType(String type) {
		setType(EArrayRelationTypes.valueOf(type));
	}

	private void setType(EArrayRelationTypes type) {
		this.type = type;
	}

	public EArrayRelationTypes getType() {
		return this.type;
	}

	/** VariableId Logic **/
	private void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public String getVariableId() {
		return this.variableId;
	}

	/**
	 * Returns true only for number_of_elements_equals_to when both sides convert. For example,
	 * thisValue "a;b;c" counts 3 and variableValue Integer 3 gives 3.0, so it holds; any side that
	 * cannot be converted, or any other type, gives false.
	 */
	public boolean check(Object thisValue, Object variableValue) {
		/*
		 * If the type is number and other type is array, this value is size of
		 * the array.
		 */
		Float otherFloatValue = extractFloatValueOrArrayLength(variableValue);
		Integer thisNumberOfElements = countElements(thisValue);
		if ((otherFloatValue != null) && (thisNumberOfElements != null)) {
			switch (this.type) {
			case number_of_elements_equals_to:
				if (thisNumberOfElements.floatValue() == otherFloatValue.floatValue()) {
					return true;
				}
				return false;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * A String is measured as an array, not parsed as a number: "5" yields 1.0 and "1;2" yields
	 * 2.0. A Number gives its float value, and anything else gives null.
	 */
	private static Float extractFloatValueOrArrayLength(Object value) {
		/*
		 * If the type is number and other type is array, this value is size of
		 * the array.
		 */
		try {
			if (value instanceof String) {
				return Float.valueOf(arrayInStringLength((String) value));
			} else if (value instanceof Number) {
				return ((Number) value).floatValue();
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only a String or an Object[] is counted; a primitive array or a collection gives null,
	 * making check false.
	 */
	private static Integer countElements(Object value) {
		if (value instanceof String) {
			return arrayInStringLength((String) value);
		} else if (value instanceof Object[]) {
			return ((Object[]) value).length;
		} else {
			return null;
		}
	}

	/**
	 * Splitting drops trailing empty parts: "a;b;" counts 2, "a;;b" counts 3 and ";" counts 0.
	 * Without a separator, blank text counts 0 and anything else counts 1.
	 */
	protected static int arrayInStringLength(String array) {
		if (array.contains(ARRAY_SEPARATOR)) {
			return array.split(ARRAY_SEPARATOR).length;
		} else if (array.trim().isEmpty()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public String toString() {
		// Prints the constant name and the variable id separated by a space, for example
		// "number_of_elements_equals_to v1".
		return type.name() + ' ' + variableId;
	}
}
