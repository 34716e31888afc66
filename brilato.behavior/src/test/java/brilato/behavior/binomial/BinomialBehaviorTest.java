/*
 * Tests BinomialBehavior with hand-built parameters and the Java engine, with no registry
 * involved. With size 4 and probability 0.7, each of 5000 amounts must lie on the quarter grid
 * within [0,1], and their mean must be close to 0.7.
 */
package brilato.behavior.binomial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.statisticalenvironment.java.JavaEngine;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class BinomialBehaviorTest {

	@Test
	public void amountsAreCountsOverSizeWithinTheScale() {
		Parameters parameters = new Parameters();
		parameters.addParameter(new Parameter("size", "", "Integer", "4", "1", "100"));
		parameters.addParameter(new Parameter("probability", "", "Float", "0.7", "0", "1"));
		BinomialBehavior behavior = new BinomialBehavior();
		behavior.setParameters(parameters);

		double[] amounts = behavior.getNChanges(new JavaEngine(), 5000);
		assertEquals(5000, amounts.length);
		for (double amount : amounts) {
			// A value equal to its rounding after multiplying by 4 is a count over 4; for example
			// 0.75 * 4 = 3.
			assertTrue(amount >= 0 && amount <= 1 && amount * 4 == Math.rint(amount * 4), "" + amount);
		}
		// The mean of count/size estimates the probability; with 5000 draws, a tolerance of 0.05
		// leaves a wide margin.
		assertEquals(0.7, Arrays.stream(amounts).average().getAsDouble(), 0.05);
	}

}
