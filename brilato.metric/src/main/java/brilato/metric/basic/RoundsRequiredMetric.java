package brilato.metric.basic;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.metric.Metric;

import java.util.List;
import java.util.Map;

/**
 * Cost metric: the rounds the model required over the maximum number of rounds it was given.
 * NaN (not applicable) when the result holds no number for either.
 */
public class RoundsRequiredMetric implements Metric {

	@Override
	public Double execute(List<Map<ERoundResult, Object>> roundResults, Map<EResultElements, Object> resultElements) {
		Object rounds = resultElements.get(EResultElements.number_of_rounds_required);
		Object maxround = resultElements.get(EResultElements.maxround);
		if (rounds instanceof Number && maxround instanceof Number)
			return ((Number) rounds).doubleValue() / ((Number) maxround).doubleValue();
		return Double.NaN;
	}
}
