package brilato.consensusmodel;

import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

/**
 * Consensus Model: Y. Xu et al. (2013).
 * <p>
 * This class implements Rule 2 (Individual Response Rule) of Y. Xu et al. (2013). Rule 2 is based on an individual
 * consensus index (ICI). Each expert has an ICI, which is calculated in relation to the group preference. The threshold
 * of the individual consensus index forces an individual adjustment treatment for experts whose ICI is above the
 * established limit. The group consensus index (GCI) of the rule is calculated from the ICIs and the expert weights.
 * <p>
 * This model requires a weight for each expert, a GCI threshold, an ICI threshold and an h max.
 */
public class Xu2013 extends ConsensusModel {

	// ------------------------------------------------------------------------------
	// DEFINITIONS
	// ------------------------------------------------------------------------------

	private static final String CONSENSUS_MODEL_NAME = "Y. Xu et al. (2013)";
	
	/// Consensus variables
	private static final String ICIS = "icis";
	private static final String WEIGHTS = "weights";
	private static final String GCI_LIMIT = "gci_limit";
	private static final String ICI_LIMIT = "ici_limit";
	private static final String H_MAX = "h_max";

	// ------------------------------------------------------------------------------
	// ATTRIBUTES
	// ------------------------------------------------------------------------------

	private Float[] weights; // Weight of each expert
	private Float gci_limit; // Group consensus index sugested as limit to a successful consensus
	private Float ici_limit; // Individual consensus index sugested as limit for experts
	private Integer h_max; // Sugested maximum number of consensus rounds
	private Float[] icis;
	private Boolean[] toUpdate;
	private boolean ici_limit_exceeded;
	private Float gci;
	private int h;

	// ------------------------------------------------------------------------------
	// SET MODEL CONFIGURATION
	// ------------------------------------------------------------------------------
	@Override
	protected void setModelConfiguration() {
		try {
			// ICIs start at zero for every expert, so the value read back in
			// obtainConfigurationValues has one entry per expert before any round runs.
			Float[] icis = new Float[numberOfExperts];
			for (int i = 0; i < numberOfExperts; i++) {
				icis[i] = 0.0f;
			}
			configuration.setValue(ICIS, icis);
			validConfiguration = true;
		} catch (Exception e) {
			validConfiguration = false;
		}
	}

	// ------------------------------------------------------------------------------
	// OBTAIN CONFIGURATION VALUES
	// ------------------------------------------------------------------------------
	@Override
	protected void obtainConfigurationValues() {

		// Obtain configuration values
		weights = (Float[]) configuration.getValue(WEIGHTS);
		gci_limit = (Float) configuration.getValue(GCI_LIMIT);
		ici_limit = (Float) configuration.getValue(ICI_LIMIT);
		h_max = (Integer) configuration.getValue(H_MAX);
		icis = (Float[]) configuration.getValue(ICIS);

		// toUpdate is only filled inside consensusRound, so it must not be read before the first
		// round.
		toUpdate = new Boolean[numberOfExperts];
		ici_limit_exceeded = false;
		// gci starts at 0, which is not above any non-negative limit, so until a round runs only
		// ici_limit_exceeded could request another round and it starts false.
		gci = 0.0f;
		h = 0;
	}

	// ------------------------------------------------------------------------------
	// PRE FIRST ROUND PROCEDURES
	// ------------------------------------------------------------------------------
	@Override
	protected void preFirstSaveRoundResults() {

		// The initial state is always saved as round 1; later rounds are saved as h + 1.
		int round = 1;

		// Re-create preferences (without changing original ones) and add initial group preference
		FPR[] auxPreferences = clonePreferencesUnion(preferences,
				ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives, preferences, weights));

		// Calculate GCI
		Float consensusDegreeAchieved = ConsensusEngine.calculateGroupConsensusIndex(
				ConsensusEngine.calculateIndividualConsensusIndexes(numberOfExperts, numberOfAlternatives,
						auxPreferences, auxPreferences[numberOfExperts]), weights);

		// Save round results
		preSaveRoundResult(round, auxPreferences, consensusDegreeAchieved);

		// Save execution results
		result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
		result.put(EResultElements.maxround, h_max);
		result.put(EResultElements.consensus_threshold, gci_limit);
		result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);

	}

	// ------------------------------------------------------------------------------
	// PRE ROUND PROCEDURES
	// ------------------------------------------------------------------------------
	@Override
	protected void preSaveRoundResults() {
		// Initialize round
		preSaveRoundResult(h + 1, preferences, gci);
	}

	// ------------------------------------------------------------------------------
	// VERIFY CONSENSUS
	// ------------------------------------------------------------------------------
	@Override
	protected boolean mustBeCarriedOutAnotherRound() {

		// Another round runs only while h is below h_max, even if consensus is still not reached.
		// The GCI is read as a distance, so higher means less agreement; h_max of 0 means no round
		// after the first.
		if (((gci > gci_limit) || ici_limit_exceeded) && (h < h_max)) {
			return true;
		}

		return false;
	}

	// ------------------------------------------------------------------------------
	// CONSENSUS ROUND
	// ------------------------------------------------------------------------------
	@Override
	protected void consensusRound() {

		// The group preference is recomputed from the current expert preferences before the
		// indexes, so the ICIs and GCI measure distance to this round's aggregate.
		preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives,
				preferences, weights);
		icis = ConsensusEngine.calculateIndividualConsensusIndexes(numberOfExperts, numberOfAlternatives, preferences,
				preferences[numberOfExperts]);
		gci = ConsensusEngine.calculateGroupConsensusIndex(icis, weights);

		// Verify if ICI exceeds the limit for some expert and mark experts whose ICI exceeds it
		ici_limit_exceeded = false;
		for (int i = 0; i < icis.length; i++) {
			if (icis[i] > ici_limit)
				ici_limit_exceeded = true;
			toUpdate[i] = (icis[i] > ici_limit);
		}

		// Carry out feedback to update preferences only if the GCI or any expert ICI exceeds its limit
		if ((gci > gci_limit) || ici_limit_exceeded) {
			updatePreferences(preferences, icis, toUpdate);
		}

		// h counts completed rounds; it is saved as the number of rounds required and is compared
		// with h_max for the stop rule.
		h++;

	}

	// ------------------------------------------------------------------------------
	// POSTROUND PROCEDURES
	// ------------------------------------------------------------------------------
	@Override
	protected void posSaveRoundResults() {
		// Save round results
		posSaveRoundResult(preferences, gci, null);
	}

	// ------------------------------------------------------------------------------
	// SAVE CONSENSUS RESULTS
	// ------------------------------------------------------------------------------
	@Override
	protected void saveExecutionResults() {

		// Save preferences
		configuration.setValue(PREFERENCES, preferences);

		result.put(EResultElements.number_of_rounds_required, h);
		result.put(EResultElements.consensus_degree_achieved, gci);

	}

	/**
	 * Updates preferences in place; entries for unmarked experts and the group preference are left
	 * unchanged.
	 */
	private static void updatePreferences(FPR[] preferences, Float[] icis, Boolean[] toUpdate) {
		for (int i = 0; i < icis.length; i++) {
			if (toUpdate[i]) {
				// The last slot of preferences holds the group preference, so it is the reference
				// each marked expert is moved towards. This relies on preferences having exactly
				// numberOfExperts + 1 entries.
				preferences[i] = ConsensusEngine.updatePreferencesBasedOnBiggestDifference(preferences[i],
						preferences[preferences.length - 1]);
			}
		}
	}

}
