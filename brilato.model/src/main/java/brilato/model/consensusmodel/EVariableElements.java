/*
 * Names the attributes read from each variable's configuration element; its id keys that
 * variable's registry.
 */
package brilato.model.consensusmodel;

public enum EVariableElements {
	id,
	description,
	type,
	default_value,
	is_array
}// of Elements
