package brilato.consensusmodel.variable.restriction.definition;

/**
 * Enum types of restrictions applicable to variables.
 * Can be used in the definition of an extension point inside the xml file. 
 * They'll be used as a Restriction object on creation.
 * 
 */
public enum ERestrictionTypes {
	/** The limiting value should be lower than or equal to the current value */
	lower_limit, 
	/** 
	 * The limiting value should be greater than or equal to the current value.
	 */
	upper_limit;
}
