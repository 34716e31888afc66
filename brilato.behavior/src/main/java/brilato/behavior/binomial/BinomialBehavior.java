package brilato.behavior.binomial;

import brilato.behavior.Behavior;
import brilato.statisticalenvironment.IEngine;

/**
 * Binomial behavior (brilato.behavior.binomial): each amount is a Binomial(size, probability) count
 * divided by size, so it lies in {0, 1/size, ..., 1}; 0 means the expert ignores that advice.
 */
public class BinomialBehavior extends Behavior {

	public static final String SIZE = "size";
	public static final String PROBABILITY = "probability";

	@Override
	public double[] getNChanges(IEngine engine, int numberOfChanges) {
		// Only default values are used; a missing size or probability parameter throws
		// NullPointerException here.
		int size = Integer.parseInt(parameters.getParameter(SIZE).getDefaultValue());
		float probability = Float.parseFloat(parameters.getParameter(PROBABILITY).getDefaultValue());

		double[] result = engine.rbinom(numberOfChanges, size, probability);
		for (int i = 0; i < result.length; i++) {
			// Double division: count 3 with size 10 gives 0.3; size 0 yields NaN or Infinity, not
			// an exception.
			result[i] = result[i] / size;
		}
		return result;
	}

}
