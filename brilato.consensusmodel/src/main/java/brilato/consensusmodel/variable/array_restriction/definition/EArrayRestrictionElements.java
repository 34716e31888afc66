/*
 * Attribute names read for an array restriction: its kind and its numeric limit.
 */
package brilato.consensusmodel.variable.array_restriction.definition;

public enum EArrayRestrictionElements {

	type, value

}
