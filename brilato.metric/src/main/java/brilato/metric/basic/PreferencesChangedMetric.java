package brilato.metric.basic;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.fpr.FPR;
import brilato.metric.Metric;

import java.util.List;
import java.util.Map;

/**
 * Cost metric: the mean absolute change of the experts' preference values (pairs i != j) from the
 * first round's preferences to the final ones (the last slot, the collective, is left out).
 * NaN (not applicable) when the round results or the preferences are missing.
 */
public class PreferencesChangedMetric implements Metric {

	@Override
	public Double execute(List<Map<ERoundResult, Object>> roundResults, Map<EResultElements, Object> resultElements) {
		if (roundResults == null || roundResults.isEmpty())
			return Double.NaN;
		Object first = roundResults.get(0).get(ERoundResult.pre_preferences);
		Object last = resultElements.get(EResultElements.preferences);
		// The result's own preferences come first; the last round's pos_preferences are used only
		// when they are not an FPR array.
		if (!(last instanceof FPR[]))
			last = roundResults.get(roundResults.size() - 1).get(ERoundResult.pos_preferences);
		if (!(first instanceof FPR[] && last instanceof FPR[]))
			return Double.NaN;
		FPR[] before = (FPR[]) first, after = (FPR[]) last;
		// The size comes from the first expert, and after must hold at least before.length - 1
		// relations of that size.
		int n = before[0].getNumberOfAlternatives();
		double change = 0;
		for (int expert = 0; expert < before.length - 1; expert++)
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
					if (i != j)
						change += Math.abs(after[expert].getValue(i, j) - before[expert].getValue(i, j));
		// The divisor counts the compared cells: three slots (two experts and the collective) and
		// n = 3 give 2 * 3 * 2 = 12. A single slot or n = 1 gives 0 / 0, which is NaN.
		return change / ((before.length - 1) * n * (n - 1));
	}
}
