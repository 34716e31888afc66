package brilato.consensusmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brilato.fpr.FPR;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class ConsensusEngineTest {

	@Test
	public void solutionSetHoldsTheAlternativesRankedFirst() {
		assertEquals(Set.of(0), ConsensusEngine.solutionSet(ConsensusEngine.alternativesRanking(new Float[] { 0.6f, 0.47f, 0.51f, 0.37f })));
		assertEquals(Set.of(1, 2), ConsensusEngine.solutionSet(ConsensusEngine.alternativesRanking(new Float[] { 0.2f, 0.5f, 0.5f })));
	}

	@Test
	public void groupPreferencesOWAIsTheOWAOfEachCell() {
		FPR[] preferences = { new FPR("0.5,0.6:0.4,0.5"), new FPR("0.5,0.4:0.6,0.5") };
		FPR group = ConsensusEngine.groupPreferencesOWA(2, 2, preferences, new Float[] { 1f, 0f });
		assertEquals(0.6f, group.getValue(0, 1));
	}

}
