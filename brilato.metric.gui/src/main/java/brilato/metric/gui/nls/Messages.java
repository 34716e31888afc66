package brilato.metric.gui.nls;

/**
 * Class contains the information on text messages for metric GUI plugin.
 * 
 */

public class Messages
{
  /**
   * Holds localized texts; fields stay null until filled in, and the label provider shows
   * not_applicable for NaN values.
   */
  public Messages()
  {
    super();
  }
  
  public String metrics;
  public String metric;
  public String value;
  public String close;
  public String save;
  
  public String cost_metrics;
  public String quality_metrics;
  
  public String aggregated_value;
  public String combined_value;
  
  public String not_applicable;

  public String arithmetic_mean;
  public String weighted_mean;
  
  public String owa;

  public String font;

}
