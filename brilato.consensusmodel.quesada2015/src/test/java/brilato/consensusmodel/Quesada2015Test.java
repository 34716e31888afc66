/*
 * Tests the Quesada2015 model through its configuration and its result map. One test expects two
 * experts who agree to select x1. The other replaces the behavior service so that no advised
 * change is applied, then reads per-round results to show that an expert far from the group stops
 * shaping the collective preference.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.behavior.Behavior;
import brilato.behavior.service.IBehaviorService;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.fpr.FPR;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class Quesada2015Test {

	/**
	 * Fixes alternatives and every parameter but four, so each test varies only experts,
	 * preferences, mu and max_rounds.
	 */
	private static Configuration configuration(String experts, String preferences, String mu, String maxRounds) {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, experts, true);
		configuration.setValue("alternatives", EVariableTypes.String, "x1;x2;x3", true);
		configuration.setValue("preferences", EVariableTypes.FPR, preferences, true);
		configuration.setValue("mu", EVariableTypes.Float, mu, false);
		configuration.setValue("max_rounds", EVariableTypes.Integer, maxRounds, false);
		configuration.setValue("epsilon", EVariableTypes.Float, "0.05", false);
		configuration.setValue("alpha", EVariableTypes.Float, "0.3", false);
		configuration.setValue("beta", EVariableTypes.Float, "0.8", false);
		configuration.setValue("increment", EVariableTypes.Float, "0.05", false);
		configuration.setValue("h_start", EVariableTypes.Integer, "2", false);
		configuration.setValue("eta", EVariableTypes.Float, "0.5", false);
		configuration.setValue("g", EVariableTypes.Float, "0.5", false);
		return configuration;
	}

	@Test
	public void consensusInTheFirstRoundRanksTheGroupPreferences() {
		Quesada2015 model = new Quesada2015();
		assertTrue(model.setConfiguration(configuration("e1;e2",
				"0.5,0.7,0.8:0.3,0.5,0.6:0.2,0.4,0.5;0.5,0.6,0.9:0.4,0.5,0.7:0.1,0.3,0.5", "0.5", "10")));
		assertArrayEquals(new Integer[] { 0 }, (Integer[]) model.execute().get(EResultElements.solution_set_of_alternatives));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anExpertWhoIgnoresTheAdviceLosesWeight() {
		// The service must be set before execute, which is the point where changes would be drawn
		// from it.
		Quesada2015 model = new Quesada2015();
		// Every advised change is ignored: only the expert far from the others is advised
		model.setBehaviorService(new IBehaviorService() {
			public String[] getIDs() { return null; }
			public Behavior getBehavior(String ID) { return null; }
			public double[] getNChanges(String behaviorID, String environmentID, int numberOfChanges) {
				// A new double array is all zeros, one per requested change.
				return new double[numberOfChanges];
			}
		});
		// e1 and e2 are identical and e3 reverses them. mu at 0.99 keeps the group short of
		// consensus, and max_rounds 2 gives exactly two rounds to inspect.
		assertTrue(model.setConfiguration(configuration("e1;e2;e3", "0.5,0.8,0.7:0.2,0.5,0.6:0.3,0.4,0.5;"
				+ "0.5,0.8,0.7:0.2,0.5,0.6:0.3,0.4,0.5;0.5,0.1,0.2:0.9,0.5,0.3:0.8,0.7,0.5", "0.99", "2")));
		// One result map per round, in round order.
		List<Map<ERoundResult, Object>> rounds = (List<Map<ERoundResult, Object>>) model.execute().get(EResultElements.rounds_results);
		// The collective (last slot) is the mean in the first round; the far expert, advised twice and
		// following neither advice, then falls below alpha and the second round's collective is the others'
		assertArrayEquals(new int[] { 0, 0, 2 }, (int[]) rounds.get(0).get(ERoundResult.advices));
		// Slot 3 follows the three experts. Entry (0,1) is (0.8 + 0.8 + 0.1) / 3, about 0.567,
		// which the model holds as 0.57.
		assertEquals(0.57f, ((FPR[]) rounds.get(0).get(ERoundResult.pos_preferences))[3].getValue(0, 1));
		// 0.8 is the value e1 and e2 share, so e3 no longer moves the collective.
		assertEquals(0.8f, ((FPR[]) rounds.get(1).get(ERoundResult.pos_preferences))[3].getValue(0, 1));
	}

}
