/*
 * Declares a service that lists metric IDs, overall or as cost and quality groups, and fetches a
 * registry or metric by ID.
 */
package brilato.metric.service;

import brilato.metric.Metric;
import brilato.metric.definition.MetricRegistry;

public interface IMetricService {

	public String[] getIDs();

	public String[] getCostMetricsIDs();

	public String[] getQualityMetricsIDs();

	public MetricRegistry getRegistry(String id);

	public Metric getMetric(String id);
}
