package brilato.consensusmodel.variable.restriction.definition;

/**
 * Constants identifying the id of the txt fields that have to be
 * used to initialize a restriction configuration, defined in an
 * extension point.
 * 
 */
public enum ERestrictionElements {
	/**
	 * Identifier of the {@link ERestrictionTypes type} of the defined Restriction.
	 */
	type, 
	/**
	 * Identifier of the limiting value of the defined Restriction.
	 */
	value;
}
