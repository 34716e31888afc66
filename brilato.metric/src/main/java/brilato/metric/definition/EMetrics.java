/*
 * Metric categories; a contribution's type attribute must match one exactly.
 */
package brilato.metric.definition;

public enum EMetrics {
	cost,
	quality;
}
