package brilato.metric.basic;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.metric.Metric;

import java.util.List;
import java.util.Map;

/**
 * Quality metric: the consensus degree the model achieved, as its result holds it (for the models
 * that measure consensus as a distance this is that distance). NaN (not applicable) when the result
 * holds no number.
 */
public class ConsensusAchievedMetric implements Metric {

	@Override
	public Double execute(List<Map<ERoundResult, Object>> roundResults, Map<EResultElements, Object> resultElements) {
		Object consensus = resultElements.get(EResultElements.consensus_degree_achieved);
		// instanceof is false for null and for markers that are not numbers, so those give NaN
		// instead of a ClassCastException.
		if (consensus instanceof Number)
			return ((Number) consensus).doubleValue();
		return Double.NaN;
	}
}
