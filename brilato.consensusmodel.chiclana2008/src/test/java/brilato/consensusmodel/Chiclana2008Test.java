/*
 * Runs the Chiclana2008 consensus model on four alternatives with a stub behavior service that
 * answers 0.1 for every change, so no extension registry or random engine is needed. One test
 * checks that consistency control keeps the first expert's preferences within [0,1]. The other
 * checks that the first round records advice and the last round records none.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.behavior.Behavior;
import brilato.behavior.service.IBehaviorService;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.fpr.FPR;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

public class Chiclana2008Test {

	/**
	 * Preferences hold one 4x4 matrix per expert: matrices are split by ';', rows by ':' and
	 * values by ','.
	 */
	private static Chiclana2008 model(String experts, String preferences, String gamma, boolean consistencyControl) {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, experts, true);
		configuration.setValue("alternatives", EVariableTypes.String, "x1;x2;x3;x4", true);
		configuration.setValue("preferences", EVariableTypes.FPR, preferences, true);
		configuration.setValue("gamma", EVariableTypes.Float, gamma, false);
		configuration.setValue("theta1", EVariableTypes.Float, "0.6", false);
		configuration.setValue("theta2", EVariableTypes.Float, "0.75", false);
		configuration.setValue("maxrounds", EVariableTypes.Integer, "10", false);
		configuration.setValue("consistency_control_module", EVariableTypes.Boolean, String.valueOf(consistencyControl), false);
		configuration.setValue("beta", EVariableTypes.Float, "0.7", false);
		configuration.setValue("StatisticalEnvironment", EVariableTypes.String, "java", false);
		configuration.setValue("Behavior", EVariableTypes.String, "fixed", false);
		Chiclana2008 model = new Chiclana2008();
		// The stub ignores both IDs, so the "java" and "fixed" values in the configuration are
		// never looked up.
		model.setBehaviorService(new IBehaviorService() {
			public String[] getIDs() { return null; }
			public Behavior getBehavior(String ID) { return null; }
			public double[] getNChanges(String behaviorID, String environmentID, int numberOfChanges) {
				double[] changes = new double[numberOfChanges];
				Arrays.fill(changes, 0.1);
				return changes;
			}
		});
		// setConfiguration returns false when the configuration is rejected, and the test fails
		// there before any run.
		assertTrue(model.setConfiguration(configuration));
		return model;
	}

	@Test
	@Timeout(value = 10, unit = TimeUnit.SECONDS, threadMode = ThreadMode.SEPARATE_THREAD)
	public void consistencyControlKeepsThePreferencesInTheUnitInterval() {
		// The first expert's matrix already touches both bounds, with 0.0 in the first row and 1.0
		// in the last, and gamma is 0.
		Chiclana2008 model = model("e1;e2", "0.5,0.6,0.1,0.0:0.4,0.5,0.9,0.2:0.9,0.1,0.5,0.8:1.0,0.8,0.2,0.5;"
				+ "0.5,0.6,0.7,0.8:0.4,0.5,0.6,0.7:0.3,0.4,0.5,0.6:0.2,0.3,0.4,0.5", "0", true);
		FPR[] preferences = (FPR[]) model.execute().get(EResultElements.preferences);
		for (Float[] row : preferences[0].getFPR())
			for (Float value : row)
				assertTrue(value >= 0 && value <= 1, Arrays.toString(row));
	}

	/**
	 * Needed for the cast of the rounds list below.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void theRoundThatReachesConsensusRecordsNoAdvice() {
		// Four experts, gamma 0.75 and no consistency control.
		Chiclana2008 model = model("e1;e2;e3;e4", "0.5,0.7,0.8,0.9:0.3,0.5,0.6,0.7:0.2,0.4,0.5,0.6:0.1,0.3,0.4,0.5;"
				+ "0.5,0.35,0.65,0.6:0.65,0.5,0.8,0.75:0.35,0.2,0.5,0.4:0.4,0.25,0.6,0.5;"
				+ "0.5,0.55,0.3,0.7:0.45,0.5,0.25,0.6:0.7,0.75,0.5,0.85:0.3,0.4,0.15,0.5;"
				+ "0.5,0.6,0.7,0.4:0.4,0.5,0.55,0.3:0.3,0.45,0.5,0.2:0.6,0.7,0.8,0.5", "0.75", false);
		List<Map<ERoundResult, Object>> rounds = (List<Map<ERoundResult, Object>>) model.execute().get(EResultElements.rounds_results);
		assertNotNull(rounds.get(0).get(ERoundResult.advices));
		assertNull(rounds.get(rounds.size() - 1).get(ERoundResult.advices));
	}

}
