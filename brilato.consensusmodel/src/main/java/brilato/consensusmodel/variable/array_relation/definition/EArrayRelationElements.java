/*
 * Attribute names, matched by constant name, that ArrayRelationRegistry.getElement reads.
 */
package brilato.consensusmodel.variable.array_relation.definition;

public enum EArrayRelationElements {

	type, variable

}
