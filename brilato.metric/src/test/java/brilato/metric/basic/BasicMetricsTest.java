/*
 * Runs the Wu2012 consensus model on small problems with two experts and three alternatives, then
 * checks the three basic metrics against the result it returns. RoundsRequiredMetric is checked as
 * the rounds required over the h_max cap, ConsensusAchievedMetric as the stored degree, and
 * PreferencesChangedMetric against a change traced by hand. A result map filled with
 * ConsensusModel.UNDEFINED, passed with null round results, checks that each metric answers NaN.
 */
package brilato.metric.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Wu2012;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The cost and quality metrics on the result of a real model, and on a result without their values.
 */
public class BasicMetricsTest {

	/** Wu2012 on two experts and three alternatives (ICI limit 0.05, nu 0.5). */
	static Map<EResultElements, Object> wu2012(String preferences, String weights, String hMax) {
		// The preferences string holds one FPR per expert, separated by ';', with rows split by
		// ':' and cells by ','; the weights follow the same expert order.
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, "e1;e2", true);
		configuration.setValue("alternatives", EVariableTypes.String, "a;b;c", true);
		configuration.setValue("preferences", EVariableTypes.FPR, preferences, true);
		configuration.setValue("weights", EVariableTypes.Float, weights, true);
		configuration.setValue("ici_limit", EVariableTypes.Float, "0.05", false);
		configuration.setValue("nu", EVariableTypes.Float, "0.5", false);
		configuration.setValue("h_max", EVariableTypes.Integer, hMax, false);
		Wu2012 model = new Wu2012();
		// Asserting the returned boolean makes a rejected configuration fail here, before execute
		// runs on it.
		assertTrue(model.setConfiguration(configuration));
		return model.execute();
	}

	@SuppressWarnings("unchecked")
	static List<Map<ERoundResult, Object>> rounds(Map<EResultElements, Object> result) {
		// The result map stores its values as Object, so the list of round maps comes back untyped
		// and needs this cast.
		return (List<Map<ERoundResult, Object>>) result.get(EResultElements.rounds_results);
	}

	@Test
	public void metricsOfAnExecution() {
		Map<EResultElements, Object> result = wu2012("0.5,0.9,0.8:0.1,0.5,0.3:0.2,0.7,0.5;0.5,0.2,0.4:0.8,0.5,0.6:0.6,0.4,0.5", "0.5;0.5", "4");
		List<Map<ERoundResult, Object>> rounds = rounds(result);

		int required = (Integer) result.get(EResultElements.number_of_rounds_required);
		// The model may stop early but never past h_max, which is 4 here.
		assertTrue(required >= 1 && required <= 4);
		// For example, 2 rounds gives 2 / 4.0 = 0.5, the same division the metric does, so exact
		// equality holds.
		assertEquals(required / 4.0, new RoundsRequiredMetric().execute(rounds, result));
		// The degree is stored as a Float, and widening it to double matches the metric's
		// doubleValue exactly.
		assertEquals(((Float) result.get(EResultElements.consensus_degree_achieved)).doubleValue(),
				new ConsensusAchievedMetric().execute(rounds, result));
	}

	@Test
	public void preferencesChangedOfAnExecution() {
		// The collective (weights 0.75, 0.25) is (0.8, 0.6, 0.5): only e2, the farther, moves halfway to it in
		// the one round, from (0.5, 0.3, 0.5) to (0.65, 0.45, 0.5): 0.15 + 0.15 and their mirrors over 2 * 6 cells.
		Map<EResultElements, Object> result = wu2012("0.5,0.9,0.7:0.1,0.5,0.5:0.3,0.5,0.5;0.5,0.5,0.3:0.5,0.5,0.5:0.7,0.5,0.5", "0.75;0.25", "1");
		// The metric skips the last slot, the collective, so it divides by 2 experts times 3 * 2
		// off-diagonal cells, which is 12, giving 0.05; the tolerance absorbs float rounding of
		// the stored values.
		assertEquals(0.6 / 12, new PreferencesChangedMetric().execute(rounds(result), result), 1e-6);
	}

	@Test
	public void undefinedValuesAreNotApplicable() {
		// No element is a Number or an FPR[], so every metric falls through to NaN.
		Map<EResultElements, Object> result = new HashMap<EResultElements, Object>();
		for (EResultElements element : EResultElements.values())
			result.put(element, ConsensusModel.UNDEFINED);
		// NaN equals NaN here because the comparison goes by the bits of the doubles, not by ==.
		assertEquals(Double.NaN, new RoundsRequiredMetric().execute(null, result));
		assertEquals(Double.NaN, new ConsensusAchievedMetric().execute(null, result));
		assertEquals(Double.NaN, new PreferencesChangedMetric().execute(null, result));
	}
}
