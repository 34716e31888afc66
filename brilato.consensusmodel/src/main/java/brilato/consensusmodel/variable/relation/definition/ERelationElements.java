package brilato.consensusmodel.variable.relation.definition;

/**
 * Constants identifying the id of the txt fields that have to be
 * used to initialize a relation configuration, defined in an
 * extension point.
 * 
 */
public enum ERelationElements {
	/**
	 * Identifier of the {@link ERelationTypes type} of the defined Relation.
	 */
	type, 
	/**
	 * Identifier of the variable that is related to by the defined Relation.
	 */
	variable;
}
