package brilato.consensusmodel.variable.relation.definition;

/**
 * Types of {@link brilato.consensusmodel.variable.relation.Relation relations} 
 * supported at the moment.<br>
 * Can be used in the definition of an extension point inside the xml file. 
 * They'll be used as a Relation object on creation.<br>
 * 
 * <b>Consider that changing these enum values will cause inability to load the older ones</b><br>
 * For example: if a "{<b>lower_than</b> Perc_2}" has been defined in an extension 
 * and the value is renamed to "<b>less_than</b>", the former definition
 * won't get loaded. 	
 * 
 */
public enum ERelationTypes {
	/** Must be equal to the referenced element */
	equals_to,
	/** Must be lower than the referenced element */
	lower_than,
	/** Must be greater than the referenced element */
	greater_than,
    /** Must be  greater or equal to the referenced element */
	at_least,
    /** Must be  less or equal to the referenced element */
	at_most;
}
