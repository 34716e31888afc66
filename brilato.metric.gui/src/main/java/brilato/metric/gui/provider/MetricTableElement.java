package brilato.metric.gui.provider;

/**
 * Class contains information on the content of metric table cell.
 * 
 */
public class MetricTableElement 
{
  private String id = null;
  private boolean enabled = false;
  private String name = null;
  /**
   * NaN is the default meaning no value, which the table shows as not applicable.
   */
  private Double value = Double.NaN;
  
  private MetricTableElement()
  {
    super();
  }

  /**
   * Constructs object according to the given <code>id</code>, <code>enabled</code>, <code>name</code> and <code>value</code>.
   * 
   * @param id the string which identifies metric
   * @param enabled flag which defines whether metric is enabled or disabled
   * @param name the nls name of metric
   * @param value the floating-point value of metric
   */
  public MetricTableElement( String id, boolean enabled, String name, Double value)
  {
    this();
    this.id = id;
    this.enabled = enabled;
    this.name = name;
    // A null value is stored as given, though the value column expects a non-null Double.
    this.value = value;
  }

  /**
   * Returns identifier of metric.
   * 
   * @return the string which identifies metric
   */
  public String getId()
  {
    return id;
  }
  
  /**
   * Returns flag showing whether metric is enabled or disabled.
   * 
   * @return true in case metric is enabled, else false
   */
  public boolean getEnabled()
  {
    return enabled;
  }

  /**
   * Sets whether metric is enabled or disabled.
   * 
   * @param enabled true in case metric is enabled, else false
   */
  public void setEnabled( boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * Returns nls name of metric.
   * 
   * @return the nls name of metric
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns floating-point value of metric.
   * 
   * @return the floating-point value of metric
   */
  public Double getValue()
  {
    return value;
  }
}
