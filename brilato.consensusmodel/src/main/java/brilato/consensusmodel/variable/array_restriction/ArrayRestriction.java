/*
 * Stores a restriction type and a float limit, both checked when the object is built, and tests
 * whether a value meets them. check turns the input into a Float array through extractValues. The
 * input may be a separator-delimited string, a Number or an Object array. Unparsable parts become
 * NaN, and any NaN rejects the input except for number_of_elements. check then dispatches on the
 * type to a per-element bound, a sum comparison or an element count. The registry constructor
 * reads the type and value attributes and passes them through the same validation.
 */
package brilato.consensusmodel.variable.array_restriction;

import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.variable.array_restriction.definition.ArrayRestrictionRegistry;
import brilato.consensusmodel.variable.array_restriction.definition.EArrayRestrictionElements;
import brilato.consensusmodel.variable.array_restriction.definition.EArrayRestrictionTypes;

public class ArrayRestriction {
	
	/**
	 * Child element name that VariableRegistry uses to find array restriction configurations.
	 */
	public static final String CONFIGURATION_ELEMENT_NAME = "Array_restriction";

	/**
	 * Separates elements when extractValues splits a string input.
	 */
	public static final String ARRAY_SEPARATOR = ";";

	private EArrayRestrictionTypes type = null;

	private Float value = null;

	@SuppressWarnings("unused")
	private ArrayRestriction() {

		super();

	}

	/**
	 * Throws IllegalArgumentException when validate fails, so a built instance has both a type and
	 * a value.
	 */
	public ArrayRestriction(final String type, final String value) {

		this();

		if (!this.validate(type, value)) {

			throw new IllegalArgumentException(Messages.invalid_arguments);

		}

		this.setType(type);

		this.setValue(value);

	}

	public ArrayRestriction(final ArrayRestrictionRegistry registry) {

		this(registry.getElement(EArrayRestrictionElements.type), registry.getElement(EArrayRestrictionElements.value));

	}

	/**
	 * Checks the value first, then the type: the value must be non-empty and parse as a float,
	 * e.g. "2.5". The type must be non-empty and name a constant. An unknown name throws
	 * IllegalArgumentException from the enum lookup instead of returning false.
	 */
	public boolean validate(final String type, final String value) {

		if (!validValue(value)) {

			return false;

		}

		if (!validType(type)) {

			return false;

		}

		return true;

	}

	private static boolean validValue(final String value) {

		try {

			if (!notIsEmpty(value)) {

				return false;

			}

			// Parsed only to test the format; the result is dropped and setValue parses again.
			Float.parseFloat(value);

		} catch (final Exception e) {

			return false;

		}

		return true;

	}

	/**
	 * True only for a non-null, non-empty string; a string of spaces counts as content.
	 */
	private static boolean notIsEmpty(final String value) {

		if (value != null && !value.isEmpty()) {

			return true;

		}

		return false;

	}

	private static boolean validType(final String type) {

		if (notIsEmpty(type) && EArrayRestrictionTypes.valueOf(type) != null) {

			return true;

		}

		return false;

	}

	private void setType(final String type) {

		this.setType(EArrayRestrictionTypes.valueOf(type));

	}

	private void setType(final EArrayRestrictionTypes type) {

		this.type = type;

	}

	public EArrayRestrictionTypes getType() {

		return this.type;

	}

	private void setValue(final String value) {

		this.value = Float.parseFloat(value);

	}

	public Float getValue() {

		return this.value;

	}

	/**
	 * Returns false when extraction throws or yields null, e.g. for null, a blank string or an
	 * unsupported type. Example: "1;x;3" gives [1, NaN, 3], which passes number_of_elements with
	 * value 3 but fails every other type.
	 */
	@SuppressWarnings("incomplete-switch")
	public boolean check(final Object t) {

		Float[] currentValues = null;

		try {

			currentValues = extractValues(t);

		} catch (final Exception e) {

			return false;

		}

		if (currentValues == null) {

			return false;

		}

		if (containsNaN(currentValues) && !this.nanIsAValidValue()) {

			return false;

		}

		switch (this.type) {
		case element_lower_limit:
			return this.checkElementLowerLimit(currentValues);
		case element_upper_limit:
			return this.checkElementUpperLimit(currentValues);
		case elements_sum_value:
			return this.checkElementsSumValue(currentValues);
		case elements_sum_lower_limit:
			return this.checkElementsSumLowerLimit(currentValues);
		case elements_sum_upper_limit:
			return this.checkElementsSumUpperLimit(currentValues);
		case number_of_elements:
			return this.checkNumberOfElements(currentValues);
		}

		// Reached only for a type without a case above; every current constant has one.
		return true;

	}

	/**
	 * Java's split drops trailing empty tokens, so "5;" gives [5.0]. A blank string or any other
	 * input type leaves the result null. An Object array of length zero gives an empty array.
	 */
	private static Float[] extractValues(final Object t) {

		Float[] result = null;

		if (t instanceof String) {

			if (((String) t).contains(ArrayRestriction.ARRAY_SEPARATOR)) {

				final String[] tokens = ((String) t).split(ArrayRestriction.ARRAY_SEPARATOR);
				result = new Float[tokens.length];
				for (int i = 0; i < tokens.length; i++) {
					try {
						result[i] = Float.parseFloat(tokens[i].trim());
					} catch (final Exception e) {
						result[i] = Float.NaN;
					}
				}

				return result;

			} else if (!((String) t).trim().isEmpty()) {

				result = new Float[1];
				try {
					result[0] = Float.parseFloat(((String) t).trim());
				} catch (final Exception e) {
					result[0] = Float.NaN;
				}

			}

		} else if (t instanceof Number) {

			result = new Float[1];
			result[0] = ((Number) t).floatValue();

		} else if (t instanceof Object[]) {

			final Object[] array = (Object[]) t;

			result = new Float[array.length];

			for (int i = 0; i < result.length; i++) {

				try {
					result[i] = extractFloatValue(array[i]);
				} catch (final Exception e) {
					result[i] = Float.NaN;
				}

			}

			return result;

		}

		return result;

	}

	/**
	 * Throws for an element that is neither a String nor a Number, including null; extractValues
	 * turns the exception into NaN.
	 */
	private static Float extractFloatValue(final Object value) {

		if (value instanceof String) {

			return Float.parseFloat(((String) value).trim());

		} else if (value instanceof Number) {

			return ((Number) value).floatValue();

		} else {

			throw new IllegalArgumentException();

		}

	}

	/**
	 * Unboxes each element; extractValues fills every slot, so none is null.
	 */
	private static boolean containsNaN(final Float[] values) {

		for (final Float value : values) {

			if (Float.isNaN(value)) {

				return true;

			}

		}

		return false;

	}

	private boolean nanIsAValidValue() {

		switch (this.type) {
		case number_of_elements:
			return true;
		default:
			return false;
		}

	}

	/**
	 * Every element must be at least the limit: limit 2 passes [2, 3] and fails [1, 3]. An empty
	 * array passes.
	 */
	private boolean checkElementLowerLimit(final Float[] values) {

		for (int i = 0; i < values.length; i++) {

			if (this.value > values[i]) {

				return false;

			}

		}

		return true;

	}

	/**
	 * Every element must be at most the limit; an empty array passes.
	 */
	private boolean checkElementUpperLimit(final Float[] values) {

		for (int i = 0; i < values.length; i++) {

			if (this.value < values[i]) {

				return false;

			}

		}

		return true;

	}

	/**
	 * Unboxes the limit and compares it with exact float equality: value 6 passes [1, 2, 3].
	 */
	private boolean checkElementsSumValue(final Float[] values) {

		if (this.value == sum(values)) {

			return true;

		}

		return false;

	}

	/**
	 * Accumulates in float; an empty array sums to 0.
	 */
	private static float sum(final Float[] values) {

		float result = 0;

		for (final Float value : values) {
			result += value;
		}

		return result;

	}

	/**
	 * Passes when the sum is at least the limit.
	 */
	private boolean checkElementsSumLowerLimit(final Float[] values) {

		if (this.value <= sum(values)) {

			return true;

		}

		return false;

	}

	/**
	 * Passes when the sum is at most the limit.
	 */
	private boolean checkElementsSumUpperLimit(final Float[] values) {

		if (this.value >= sum(values)) {

			return true;

		}

		return false;

	}

	/**
	 * Compares the element count with the float limit: value 3 passes "1;2;3" and fails "1;2".
	 */
	private boolean checkNumberOfElements(final Float[] values) {

		if (values.length == this.value) {

			return true;

		}

		return false;

	}

	/**
	 * Gives the type name and the limit, e.g. "number_of_elements 3.0".
	 */
	@Override
	public String toString() {

		return this.type.name() + " " + this.value;

	}

}
