/*
 * Checks JavaEngine statistically and geometrically. rbinom and rnbinom are each drawn 10000 times
 * and checked for range, whole values and mean. mds is checked by comparing the Euclidean
 * distances between flattened FPRs, from the distance helper, with the distances between their 2-D
 * coordinates.
 */
package brilato.statisticalenvironment.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.fpr.FPR;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class JavaEngineTest {

	private final JavaEngine engine = new JavaEngine();

	@Test
	public void rbinomDrawsBinomialCounts() {
		assertEquals(0, engine.rbinom(0, 10, 0.3f).length);
		double[] sample = engine.rbinom(10000, 10, 0.3f);
		assertEquals(10000, sample.length);
		for (double value : sample) {
			// Every draw must be a whole count stored as a double, from 0 up to the size of 10.
			assertTrue(value >= 0 && value <= 10 && value == Math.rint(value), "" + value);
		}
		// The expected mean is 10 * 0.3 = 3; the standard error over 10000 draws is about sqrt(2.1
		// / 10000), roughly 0.015, so 0.2 leaves a wide margin.
		assertEquals(3, Arrays.stream(sample).average().getAsDouble(), 0.2);
	}

	@Test
	public void rnbinomCountsFailuresBeforeSizeSuccesses() {
		assertEquals(0, engine.rnbinom(0, 2.5f, 0.4f).length);
		double[] sample = engine.rnbinom(10000, 2.5f, 0.4f);
		assertEquals(10000, sample.length);
		for (double value : sample) {
			assertTrue(value >= 0 && value == Math.rint(value), "" + value);
		}
		// mean size (1 - p) / p
		assertEquals(3.75, Arrays.stream(sample).average().getAsDouble(), 0.3);
		// certain success: never a failure
		assertEquals(0, Arrays.stream(engine.rnbinom(100, 2.5f, 1f)).max().getAsDouble());
	}

	@Test
	public void mdsKeepsTheDistancesOfPlanarFPRs() {
		// only p(0,1) and p(0,2) vary: the flattened points lie in a plane
		float[][] cells = { { 0.5f, 0.5f }, { 0.9f, 0.5f }, { 0.5f, 0.2f }, { 0.8f, 0.7f }, { 0.1f, 0.4f } };
		FPR[] fprs = new FPR[cells.length];
		for (int k = 0; k < cells.length; k++) {
			// Every other cell stays as the constructor left it and is the same for all five
			// points, so only the two set cells separate them.
			fprs[k] = new FPR(3, true);
			fprs[k].setValue(0, 1, cells[k][0]);
			fprs[k].setValue(0, 2, cells[k][1]);
		}
		double[][] mds = engine.mds(fprs);
		assertEquals(2, mds.length);
		assertEquals(cells.length, mds[0].length);
		assertEquals(cells.length, mds[1].length);
		for (int a = 0; a < cells.length; a++) {
			for (int b = 0; b < cells.length; b++) {
				// Points in a plane are rebuilt exactly by classical scaling into two dimensions,
				// so every pairwise distance must match within the rounding of the
				// eigen-decomposition.
				assertEquals(distance(fprs[a], fprs[b]), Math.hypot(mds[0][a] - mds[0][b], mds[1][a] - mds[1][b]), 1e-5);
			}
		}
	}

	@Test
	public void mdsOfFewerThanThreeFPRs() {
		FPR first = FPR.parseFPR("0.5,0.7:0.3,0.5");
		FPR second = FPR.parseFPR("0.5,0.4:0.6,0.5");
		double[][] one = engine.mds(new FPR[] { first });
		// One point has no distances to keep, so both of its coordinates stay 0.
		assertEquals(0, one[0][0]);
		assertEquals(0, one[1][0]);
		double[][] two = engine.mds(new FPR[] { first, second });
		assertEquals(2, two[0].length);
		// Two points span only a line: the first coordinate carries the whole distance, sqrt(0.3²
		// + 0.3² + 0.3² + 0.3²), about 0.6, and the second stays 0.
		assertEquals(distance(first, second), Math.abs(two[0][0] - two[0][1]), 1e-6);
		assertEquals(0, two[1][0], 1e-6);
		assertEquals(0, two[1][1], 1e-6);
	}

	private static double distance(FPR a, FPR b) {
		double sum = 0;
		for (int i = 0; i < a.getNumberOfAlternatives(); i++) {
			for (int j = 0; j < a.getNumberOfAlternatives(); j++) {
				sum += Math.pow(a.getValue(i, j) - b.getValue(i, j), 2);
			}
		}
		return Math.sqrt(sum);
	}

}
