/*
 * Runs the Palomares2014 model on the same two experts and three alternatives as the Palomares2011
 * test, using that model's own parameters. It expects an accepted configuration and a solution set
 * of alternative index 0 alone.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import org.junit.jupiter.api.Test;

public class Palomares2014Test {

	@Test
	public void consensusInTheFirstRoundRanksTheGroupPreferences() {
		Configuration configuration = new Configuration();
		configuration.setValue("experts", EVariableTypes.String, "e1;e2", true);
		configuration.setValue("alternatives", EVariableTypes.String, "x1;x2;x3", true);
		// Both experts prefer x1 to x2 and x2 to x3 in every pair, so the group ranking puts x1
		// first.
		configuration.setValue("preferences", EVariableTypes.FPR, "0.5,0.7,0.8:0.3,0.5,0.6:0.2,0.4,0.5;0.5,0.6,0.9:0.4,0.5,0.7:0.1,0.3,0.5", true);
		configuration.setValue("mu", EVariableTypes.Float, "0.5", false);
		configuration.setValue("max_rounds", EVariableTypes.Integer, "10", false);
		configuration.setValue("epsilon", EVariableTypes.Float, "0.05", false);
		configuration.setValue("alpha", EVariableTypes.Float, "0.3", false);
		configuration.setValue("beta", EVariableTypes.Float, "0.8", false);
		configuration.setValue("increment", EVariableTypes.Float, "0.05", false);
		configuration.setValue("h_start", EVariableTypes.Integer, "2", false);
		Palomares2014 model = new Palomares2014();
		assertTrue(model.setConfiguration(configuration));
		// The cast relies on the result map storing the solution set as an Integer array of
		// alternative indices.
		assertArrayEquals(new Integer[] { 0 }, (Integer[]) model.execute().get(EResultElements.solution_set_of_alternatives));
	}

}
