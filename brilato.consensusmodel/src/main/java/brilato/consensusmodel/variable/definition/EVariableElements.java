/*
 * Attribute names, matched by constant name, that VariableRegistry.getElement reads.
 */
package brilato.consensusmodel.variable.definition;

public enum EVariableElements {

	id, description, type, default_value, array_default_element_value, is_array, is_internal

}
