package brilato.metric.gui.icons;

/**
 * Class contains the information on icons for metric GUI plugin.
 * 
 */
public class Icons 
{
  /**
   * Icon paths for the metric GUI plugin, filled in after construction and resolved against the
   * plugin identifier.
   */
  public Icons()
  {
    super();
  }

  public String checked;
  public String unchecked;
  public String close;
  public String save;
  public String preferences;
 
}
