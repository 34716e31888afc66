/*
 * Renders one metric table column per instance, picked by the EMetricColumn given at construction.
 * The enabled column shows a checked or unchecked plugin image. The name column shows the metric
 * name. The value column shows the value to two decimals, or the not-applicable message.
 */
package brilato.metric.gui.provider;

import brilato.metric.gui.icons.Icons;
import brilato.metric.gui.nls.Messages;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class MetricColumnLabelProvider extends ColumnLabelProvider
{
  public static final String PLUGIN_ID = "brilato.metric.gui";
  private static final String DECIMAL_FORMAT = "0.00";

  private EMetricColumn metricColumn;
  private Messages messages;
  private Icons icons;
  
  private MetricColumnLabelProvider()
  {
    super();
  }
  
  public MetricColumnLabelProvider( EMetricColumn metricColumn, Messages messages, Icons icons)
  {
    this();
    this.metricColumn = metricColumn;
    this.messages = messages;
    this.icons = icons;
  }
  
  @Override
  public String getText( Object element)
  {
    if( element instanceof MetricTableElement)
    {
      switch( metricColumn)
      {
        case enabled:
          // The enabled column has no text, so the break leads to the empty string below.
          break;          
        case name:
          return ( (MetricTableElement) element).getName();
        case value:
          Double value = ( (MetricTableElement) element).getValue();
          // NaN marks a metric with no value; otherwise the value is formatted in the default
          // locale, so 0.5 becomes 0.50 where the separator is a point.
          if( value.isNaN())
            return messages.not_applicable;
          else
          {
            DecimalFormat decimalFormat = new DecimalFormat( DECIMAL_FORMAT);
            return decimalFormat.format( value);
          }
      }
    }
    
    return "";
  }
  
  @Override
  public Image getImage( Object element)
  {
    Image result = null;
    
    // Only the enabled column gets an image; other columns return null.
    if( (element instanceof MetricTableElement) && (EMetricColumn.enabled == metricColumn))
    {
      if( ( (MetricTableElement) element).getEnabled())
        result = ResourceManager.getPluginImage( PLUGIN_ID, icons.checked);
      else
        result = ResourceManager.getPluginImage( PLUGIN_ID, icons.unchecked);
    }
    
    return result;
  }
}
