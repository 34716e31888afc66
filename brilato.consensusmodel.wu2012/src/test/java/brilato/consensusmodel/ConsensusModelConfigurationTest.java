/*
 * Checks setConfiguration on a Wu2012 model. A missing expert or alternative list, a missing
 * preference text, or a preference count that does not match the experts makes it return false,
 * and a rejected configuration leaves execute returning null. An accepted one is changed in place
 * by adding one more preference slot for the group, which then appears in the execution result.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.fpr.FPR;

import org.junit.jupiter.api.Test;

/**
 * ConsensusModel.setConfiguration on a real model.
 */
public class ConsensusModelConfigurationTest {

	/**
	 * The weights are fixed at two entries, so only the two-expert cases fit them.
	 */
	private static Configuration configuration(String experts, String alternatives, String preferences) {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, experts, true);
		configuration.setValue("alternatives", EVariableTypes.String, alternatives, true);
		configuration.setValue("preferences", EVariableTypes.FPR, preferences, true);
		configuration.setValue("weights", EVariableTypes.Float, "0.5;0.5", true);
		configuration.setValue("ici_limit", EVariableTypes.Float, "0.05", false);
		configuration.setValue("nu", EVariableTypes.Float, "0.5", false);
		configuration.setValue("h_max", EVariableTypes.Integer, "3", false);
		return configuration;
	}

	@Test
	public void invalidConfigurationsAreRejectedAndNotExecuted() {
		Wu2012 model = new Wu2012();
		// execute is only checked after this first rejection: a model with no accepted
		// configuration returns null.
		assertFalse(model.setConfiguration(configuration(null, "a;b", "generate(2);generate(2)")));
		assertNull(model.execute());
		assertFalse(model.setConfiguration(configuration("e1;e2", null, "generate(2);generate(2)")));
		// Two experts but only one preference entry.
		assertFalse(model.setConfiguration(configuration("e1;e2", "a;b", "generate(2)")));
		assertFalse(model.setConfiguration(configuration("e1;e2", "a;b", null)));
	}

	@Test
	public void validConfigurationAddsTheGroupSlotAndRuns() {
		Wu2012 model = new Wu2012();
		Configuration configuration = configuration("e1;e2", "a;b;c", "0.5,0.9,0.8:0.1,0.5,0.3:0.2,0.7,0.5;0.5,0.2,0.4:0.8,0.5,0.6:0.6,0.4,0.5");
		assertTrue(model.setConfiguration(configuration));
		// The configuration passed in is changed in place: two expert relations become three once
		// the group slot is added.
		assertEquals(3, ((FPR[]) configuration.getValue("preferences")).length);
		// The result's preferences also carry the group slot, so there are three.
		assertEquals(3, ((Object[]) model.execute().get(brilato.consensusmodel.definition.EResultElements.preferences)).length);
		assertEquals(3, model.selection().length);
	}

}
