/*
 * Lets a table column toggle each metric's enabled flag through a checkbox cell editor. A new
 * value is written into the MetricTableElement, its row is redrawn, and the listener then gets the
 * metric id and new state.
 */
package brilato.metric.gui.editing;

import brilato.metric.gui.provider.MetricTableElement;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class MetricEditingSupport extends EditingSupport
{
  private TableViewer viewer;
  private IEnabledMetricListener listener;
  
  public MetricEditingSupport( TableViewer viewer, IEnabledMetricListener listener ) 
  {
    super( viewer);
    this.viewer = viewer;
    this.listener = listener;
  }

  @Override
  protected CellEditor getCellEditor( Object element ) 
  {
    // style 40: check, read-only
    return new CheckboxCellEditor( null, SWT.CHECK | SWT.READ_ONLY);
  }

  @Override
  protected boolean canEdit( Object element ) 
  {
    return true;
  }

  @Override
  protected Object getValue(Object element) 
  {
    if( element instanceof MetricTableElement)
      return ( (MetricTableElement) element).getEnabled();
    else
      return null;
  }

  @Override
  protected void setValue( Object element, Object value) 
  {
    // Rows that are not MetricTableElement are ignored, so the listener is told only about real
    // metric rows.
    if( element instanceof MetricTableElement)
    {
      ((MetricTableElement) element).setEnabled( (Boolean) value);
      viewer.update( element, null);
      // The listener runs after the element and its row are updated, so it sees the new state.
      listener.metricEnabledChange( ( (MetricTableElement) element).getId(), (Boolean) value);
    }
  }
}
