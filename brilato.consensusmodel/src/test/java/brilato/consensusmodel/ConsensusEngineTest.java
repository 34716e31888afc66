/*
 * Checks three static helpers of ConsensusEngine on small hand-made inputs: picking the
 * alternatives ranked first from a list of scores, OWA aggregation of expert FPRs cell by cell,
 * and the per-round MDS frames of a consensus run. The first two tests compare exact values. The
 * MDS test uses a 1e-9 tolerance and checks against a fresh JavaEngine.mds call.
 */
package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brilato.consensusmodel.definition.ERoundResult;
import brilato.fpr.FPR;
import brilato.statisticalenvironment.java.JavaEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class ConsensusEngineTest {

	@Test
	public void solutionSetHoldsTheAlternativesRankedFirst() {
		// Index 0 alone holds the highest score, 0.6, so the solution set has only that index.
		assertEquals(Set.of(0), ConsensusEngine.solutionSet(ConsensusEngine.alternativesRanking(new Float[] { 0.6f, 0.47f, 0.51f, 0.37f })));
		// Indices 1 and 2 tie at 0.5, above 0.2, so both are returned.
		assertEquals(Set.of(1, 2), ConsensusEngine.solutionSet(ConsensusEngine.alternativesRanking(new Float[] { 0.2f, 0.5f, 0.5f })));
	}

	@Test
	public void groupPreferencesOWAIsTheOWAOfEachCell() {
		FPR[] preferences = { new FPR("0.5,0.6:0.4,0.5"), new FPR("0.5,0.4:0.6,0.5") };
		// Cell (0,1) holds 0.6 and 0.4 across the two experts. The expected 0.6 shows that the
		// weight 1 falls on the larger value.
		FPR group = ConsensusEngine.groupPreferencesOWA(2, 2, preferences, new Float[] { 1f, 0f });
		assertEquals(0.6f, group.getValue(0, 1));
	}

	/**
	 * Each frame (the first round's preferences, then each round's result) is centred on the collective, the
	 * last dot, and keeps the distances of the engine's mds.
	 */
	@Test
	public void roundsMDSAreCentredOnTheCollective() {
		FPR[] before = { new FPR("0.5,0.9:0.1,0.5"), new FPR("0.5,0.2:0.8,0.5"), new FPR("0.5,0.6:0.4,0.5"),
				new FPR("0.5,0.5:0.5,0.5") };
		FPR[] after = { new FPR("0.5,0.7:0.3,0.5"), new FPR("0.5,0.4:0.6,0.5"), new FPR("0.5,0.6:0.4,0.5"),
				new FPR("0.5,0.6:0.4,0.5") };
		Map<ERoundResult, Object> round = new HashMap<>();
		round.put(ERoundResult.pre_preferences, before);
		round.put(ERoundResult.pos_preferences, after);
		// Column 3 of each frame is the collective, the fourth FPR of each array.
		List<double[][]> frames = ConsensusEngine.computeRoundsMDS(new JavaEngine(), List.of(round), 3, 2);
		assertEquals(2, frames.size());
		for (double[][] frame : frames) {
			// Rows 0 and 1 are the two coordinates, so the collective sits at the origin in every
			// frame.
			assertEquals(0, frame[0][3], 1e-9);
			assertEquals(0, frame[1][3], 1e-9);
		}
		// Centring only translates the dots. So expert 0's distance to the collective in an
		// uncentred mds of the post-round preferences must equal its distance from the origin in
		// the second frame.
		double[][] mds = new JavaEngine().mds(after);
		assertEquals(Math.hypot(mds[0][0] - mds[0][3], mds[1][0] - mds[1][3]),
				Math.hypot(frames.get(1)[0][0], frames.get(1)[1][0]), 1e-9);
	}

}
