/*
 * Contract for a pluggable metric that reduces per-round consensus results and overall result
 * elements to one Double.
 */
package brilato.metric;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;

import java.util.List;
import java.util.Map;

public interface Metric {
	/**
	 * Extension point ID that MetricsManager scans for contributions.
	 */
	public static final String EXTENSION_POINT = "brilato.metric";
	
	public Double execute(List<Map<ERoundResult, Object>> roundResults, Map<EResultElements, Object> resultElements);
}
