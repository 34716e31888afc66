package brilato.behavior.definition;

/**
 * The underscores in default_value, lower_limit and upper_limit are part of the attribute keys and
 * must stay.
 */
public enum EParameterElements {

	/**
	 * Attributes of a behavior's parameter element, read by name through toString.
	 */
	id, type, description, default_value, lower_limit, upper_limit;
}
