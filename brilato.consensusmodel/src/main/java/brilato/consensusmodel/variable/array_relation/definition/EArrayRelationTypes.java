/*
 * Kinds of array relation; only one kind is defined.
 */
package brilato.consensusmodel.variable.array_relation.definition;

public enum EArrayRelationTypes {

	number_of_elements_equals_to

}
