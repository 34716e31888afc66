package brilato.metric.gui.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * The rows of a metrics table: the elements of its MetricTableElement[] input.
 */
public class MetricTableViewerContentProvider extends ArrayContentProvider {

}
