package brilato.metric.gui.editing;

/**
 * Receives enabled-state changes from the metric table's checkbox column, keyed by metric
 * identifier.
 */
public interface IEnabledMetricListener 
{
  /**
   * Method to be called when metric is enabled or disabled.
   * 
   * @param id metric identifier
   * @param enabled true in case metric is enabled, false in case metric is disabled
   */
  public void metricEnabledChange( String id, boolean enabled);
}
