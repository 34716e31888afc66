/*
 * Names the three table columns, each rendered differently by MetricColumnLabelProvider.
 */
package brilato.metric.gui.provider;

public enum EMetricColumn  
{
  enabled,
  name,
  value;
}
