/*
 * Attribute names read from each metric's extension configuration element.
 */
package brilato.metric.definition;

public enum EElements {
	id,
	Metric,
	name,
	type;
}
