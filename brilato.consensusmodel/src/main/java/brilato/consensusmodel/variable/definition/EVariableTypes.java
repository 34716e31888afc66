/*
 * Lists the variable types and converts a type to its Java class, or a string to a value of that
 * type. getClass maps a type, or its name, to a runtime class. parseValue converts one string.
 * parseArray splits a separator-delimited string and runs parseValue on each part. Operation
 * shares Float's class and parsing. Dialog has no case and yields null.
 */
package brilato.consensusmodel.variable.definition;

import brilato.fpr.FPR;

public enum EVariableTypes {

	Boolean, Integer, Float, FPR, String, Operation, Dialog;

	public static final String ARRAY_SEPARATOR = ";";

	public static Class<?> getClass(final EVariableTypes type) {

		switch (type) {
		case Boolean:
			return Boolean.class;

		case Integer:
			return Integer.class;

		case Float:
		case Operation:
			return Float.class;

		case FPR:
			return FPR.class;

		case String:
			return String.class;

		}

		return null;

	}

	/**
	 * Throws IllegalArgumentException for a name that matches no constant.
	 */
	public static Class<?> getClass(final String type) {

		return getClass(EVariableTypes.valueOf(type));

	}

	public static Object parseValue(final EVariableTypes type, final String value) {

		// Qualified names: the enum constants shadow these types in expressions.
		switch (type) {

		case Boolean:
			// Any string other than "true" in any letter case, null included, gives false.
			return java.lang.Boolean.parseBoolean(value);

		case Integer:
			try {
				return java.lang.Integer.parseInt(value);
			} catch (final Exception e) {
				// Falls back to float parsing and truncation toward zero, e.g. "2.7" gives 2;
				// non-numeric text still throws from this fallback.
				return (int) java.lang.Float.parseFloat(value);
			}

		case Float:
		case Operation:
			return java.lang.Float.parseFloat(value);

		case FPR:
			return brilato.fpr.FPR.parseFPR(value);

		case String:
			return value;

		}

		return null;

	}

	/**
	 * Split drops trailing empty parts, so "1;2;" gives two elements. The array's component type
	 * matches getClass, and Dialog gets an Object array of nulls.
	 */
	public static Object parseArray(final EVariableTypes type, final String value) {

		final String[] values = value.split(ARRAY_SEPARATOR);

		Object[] result = null;

		switch (type) {

		case Boolean:
			result = new Boolean[values.length];
			break;
		case Integer:
			result = new Integer[values.length];
			break;
		case Float:
		case Operation:
			result = new Float[values.length];
			break;
		case FPR:
			result = new FPR[values.length];
			break;
		case String:
			result = new String[values.length];
			break;
		default:
			result = new Object[values.length];
			break;

		}

		for (int i = 0; i < values.length; i++) {

			result[i] = parseValue(type, values[i]);

		}

		return result;

	}

}
