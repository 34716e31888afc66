/*
 * Runs Xu2013 on four experts with differing 4x4 relations over four alternatives. With these
 * weights and limits, the test expects the model to report that two rounds were needed to meet its
 * consensus limits within h_max.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import org.junit.jupiter.api.Test;

public class Xu2013Test {

	@Test
	public void expertsAboveTheIciLimitAdjustUntilItHolds() {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, "e1;e2;e3;e4", true);
		configuration.setValue("alternatives", EVariableTypes.String, "x1;x2;x3;x4", true);
		// Four experts separated by ';', each giving four rows separated by ':'.
		configuration.setValue("preferences", EVariableTypes.FPR, "0.5,0.7,0.8,0.9:0.3,0.5,0.6,0.7:0.2,0.4,0.5,0.6:0.1,0.3,0.4,0.5;"
				+ "0.5,0.35,0.65,0.6:0.65,0.5,0.8,0.75:0.35,0.2,0.5,0.4:0.4,0.25,0.6,0.5;"
				+ "0.5,0.55,0.3,0.7:0.45,0.5,0.25,0.6:0.7,0.75,0.5,0.85:0.3,0.4,0.15,0.5;"
				+ "0.5,0.6,0.7,0.4:0.4,0.5,0.55,0.3:0.3,0.45,0.5,0.2:0.6,0.7,0.8,0.5", true);
		// One weight per expert, summing to 1.
		configuration.setValue("weights", EVariableTypes.Float, "0.3;0.2;0.3;0.2", true);
		configuration.setValue("gci_limit", EVariableTypes.Float, "0.2", false);
		configuration.setValue("ici_limit", EVariableTypes.Float, "0.15", false);
		configuration.setValue("h_max", EVariableTypes.Integer, "10", false);
		Xu2013 model = new Xu2013();
		assertTrue(model.setConfiguration(configuration));
		// The count is compared as an Integer, so the result map must hold an Integer and not a
		// long or float.
		assertEquals(2, model.execute().get(EResultElements.number_of_rounds_required));
	}

}
