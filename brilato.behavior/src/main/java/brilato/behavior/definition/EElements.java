/*
 * Attribute names of a behavior element, read through toString by BehaviorRegistry.getElement.
 */
package brilato.behavior.definition;

public enum EElements {

	id, Behavior;
}
