/*
 * Checks NonDominanceRanking on small FPRs: the value and one-based position of each alternative,
 * ties sharing a place, and the ordering and text form built by AlternativeRanking. A last case
 * calls computeRanking directly, whose positions start at 0.
 */
package brilato.dominance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brilato.fpr.FPR;

import org.junit.jupiter.api.Test;

public class NonDominanceRankingTest {

	private static int[] positions(AlternativeRanking[] ranking) {
		int[] result = new int[ranking.length];
		for (int i = 0; i < ranking.length; i++) {
			result[i] = ranking[i].getPosition();
		}
		return result;
	}

	@Test
	public void strictPreferencesGiveTheNonDominanceDegrees() {
		// x1 beats x2 by 0.4 and x3 by 0.2; x3 beats x2 by 0.6
		AlternativeRanking[] ranking = new NonDominanceRanking(FPR.parseFPR("0.5,0.7,0.6:0.3,0.5,0.2:0.4,0.8,0.5"))
				.getAlternativesRanking();
		// Each value is one minus the largest margin by which another alternative beats it: x1 is
		// unbeaten (1), x2 gets 1 - 0.6 and x3 gets 1 - 0.2.
		assertEquals(1f, ranking[0].getValue());
		assertEquals(0.4f, ranking[1].getValue());
		assertEquals(0.8f, ranking[2].getValue());
		assertEquals("[1, 3, 2]", java.util.Arrays.toString(positions(ranking)));

		AlternativeRanking[] ordered = AlternativeRanking.orderRanking(ranking);
		// In the ordered array, getPosition gives 0, 2, 1: the zero-based indices of x1, x3 and
		// x2, best first, as the text below prints them.
		assertEquals("[0, 2, 1]", java.util.Arrays.toString(positions(ordered)));
		assertEquals("x1 > x3 > x2", AlternativeRanking.orderedAlternativesRankingToString(ordered));
	}

	@Test
	public void tiesShareTheFirstPosition() {
		// x1 and x2 indifferent, both beat x3
		AlternativeRanking[] ranking = new NonDominanceRanking(FPR.parseFPR("0.5,0.5,0.9:0.5,0.5,0.9:0.1,0.1,0.5"))
				.getAlternativesRanking();
		assertEquals("[1, 1, 3]", java.util.Arrays.toString(positions(ranking)));
		assertEquals("x1 = x2 > x3",
				AlternativeRanking.orderedAlternativesRankingToString(AlternativeRanking.orderRanking(ranking)));
		// Both tied entries hold position 1, so the query returns x1 and x2.
		assertEquals(2, AlternativeRanking.getAlternativesWithRankingPos(ranking, 1).length);
	}

	@Test
	public void computeRankingIsZeroBasedWithSharedTies() {
		// The two tied 0.5 values share position 0, and 0.2 takes position 2, because the tied
		// pair uses up two places.
		assertEquals("[2, 0, 0]", java.util.Arrays.toString(
				positions(AbstractDominanceRanking.computeRanking(new Float[] { 0.2f, 0.5f, 0.5f }))));
	}

}
