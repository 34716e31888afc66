package brilato.consensusmodel;

import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Consensus model based on OWA aggregation of the experts' preferences and
 * QGDD-based rankings of the alternatives.
 * </p>
 */
public class HerreraViedma2002 extends ConsensusModel {

	/**
	 * Consensus model identifier.
	 */
	private static final String CONSENSUS_MODEL_NAME = "E. Herrera-Viedma et al. (2002)";
	
	/**
	 * Map keys used for the model definition. 
	 */
	private static final String AGGREGATION_QUANTIFIERS = "aggregation_quantifiers"; 
	private static final String EXPLOTATION_QUANTIFIERS = "explotation_quantifiers"; 
	private static final String B = "b"; 
	private static final String BETA = "beta"; 
	private static final String MAXCYCLE = "maxcycle";  
	private static final String CL = "cl";
	
	/**
	 * <q1,q2> values used to represent the invoved quantifiers.
	 */
	private Float[] aggregation_quantifiers;
	private Float[] explotation_quantifiers;
	
	/**
	 * Consensus model opening parameter.
	 */
	private Float b;
	
	/**
	 * Consensus model linguistic quantifier parameter.
	 */
	private Float beta;
	
	/**
	 * Consensus model maximum number of iterations (cycles).
	 */
	private Integer maxcycle;
	
	/**
	 * Consensus model threshold value for the consensus measure.
	 */
	private Float cl;
	
	/**
	 * Set of rankings of the alternatives.
	 */
	private Integer[][] alternativesRankings;
	
	/**
	 * Iteration counter.
	 */
	private int h;
	
	/**
	 * Consensus measure
	 */
	private Float cm;
	
	/**
	 * Changes made with the last advice
	 */
	private int[] advises;
	
	
	private Float[] aggregation_weights;
	
	private Float[] explotation_weights;
	
	

	@Override
	protected void setModelConfiguration() {
		// Do nothing.
	}

	@Override
	protected void obtainConfigurationValues() {
		aggregation_quantifiers = (Float[])configuration.getValue(AGGREGATION_QUANTIFIERS);
		explotation_quantifiers = (Float[])configuration.getValue(EXPLOTATION_QUANTIFIERS);
		
		b = (Float)configuration.getValue(B);
		beta = (Float)configuration.getValue(BETA);
		maxcycle = (Integer)configuration.getValue(MAXCYCLE);
		cl = (Float)configuration.getValue(CL);
		
		// One slot per expert plus a final slot for the group ranking; differencesBetweenRankings
		// relies on the group being last.
		alternativesRankings = new Integer[numberOfExperts + 1][];
		
		h = 0;
		
		cm = 0f;
		
		advises = null;
		
		// Expert weights come from the aggregation quantifier pair and alternative weights from
		// the exploitation pair. Each length must match the count it is used with.
		aggregation_weights = ConsensusEngine.computeOWAWeights(
			numberOfExperts, aggregation_quantifiers[0], aggregation_quantifiers[1]);
		
		explotation_weights = ConsensusEngine.computeOWAWeights(
				numberOfAlternatives, explotation_quantifiers[0], explotation_quantifiers[1]);
		
	}

	@Override
	protected void preFirstSaveRoundResults() {
		
		int round = 1;
		
		/**
		 * 1. Aggregate the experts' preferences with an OWA operator to obtain the 
		 * group preferences.
		 */
		FPR[] auxPreferences = clonePreferencesUnion(
				preferences, ConsensusEngine.groupPreferencesOWA(numberOfExperts, numberOfAlternatives, preferences, aggregation_weights));
		
		/**
		 * 2. Obtain rankings of alternatives applying the QGDD.
		 */
		for (int i=0; i<=numberOfExperts; i++) {
			Float[] QGDD = ConsensusEngine.QGDD(numberOfAlternatives, auxPreferences[i], explotation_weights);
			alternativesRankings[i] = ConsensusEngine.alternativesRanking(QGDD);
		}
		
		/**
		 * 3. Create the solution set.
		 */
		Set<Integer> Xsol= ConsensusEngine.solutionSet(alternativesRankings[numberOfExperts]);
		
		/**
		 * 4.1. Differences between the experts rankings of alternatives and the 
		 * group ranking of alternatives.
		 */
		Integer[][] differencesBetweenRankings = differencesBetweenRankings(alternativesRankings);
		
		/**
		 * 4.1.a. Consensus degrees on alternatives by experts.
		 */
		Float[][] consensusDegreesOnAlternativesByExperts = 
			consensusDegreesOnAlternativesByExperts(differencesBetweenRankings, b);
		
		/**
		 * 4.1.b. Consensus degrees on alternatives.
		 */
		Float[] consensusDegreesOnAlternatives = consensusDegreesOnAlternatives(consensusDegreesOnAlternativesByExperts);
		
		/**
		 * 4.1. Consensus measure.
		 */
		Float consensusDegreeAchieved = 
			consensusMeasure(consensusDegreesOnAlternatives,beta,Xsol);
		
		/**
		 * First pre-save round results. 
		 */
		preSaveRoundResult(round, auxPreferences, consensusDegreeAchieved);
		
		/**
		 * Set the initial consensus degree.
		 * Set the maximum number of consensus rounds.
		 * Set the consensus threshold.
		 * Set the consensus model name.
		 */
		result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
		result.put(EResultElements.maxround, maxcycle);
		result.put(EResultElements.consensus_threshold, cl);
		result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
		
	}

	@Override
	protected void preSaveRoundResults() {
		
		// h was already advanced by consensusRound, so this saves under the number of the round
		// about to run.
		preSaveRoundResult(h+1, preferences, cm);
		
	}

	@Override
	protected void consensusRound() {
		
		/**
		 * 1. Aggregate the experts' preferences with an OWA operator to obtain the 
		 * group preferences.
		 */
		preferences[numberOfExperts] = ConsensusEngine.groupPreferencesOWA(numberOfExperts,
			numberOfAlternatives, preferences, aggregation_weights);
		
		/**
		 * 2. Obtain rankings of alternatives applying the QGDD.
		 */
		for (int i=0; i<=numberOfExperts; i++) {
			Float[] QGDD = ConsensusEngine.QGDD(numberOfAlternatives, preferences[i], explotation_weights);
			alternativesRankings[i] = ConsensusEngine.alternativesRanking(QGDD);
		}
		
		/**
		 * 3. Create the solution set.
		 */
		Set<Integer> Xsol= ConsensusEngine.solutionSet(alternativesRankings[numberOfExperts]);
		
		/**
		 * 4.1. Differences between the experts rankings of alternatives and the 
		 * group ranking of alternatives.
		 */
		Integer[][] differencesBetweenRankings = differencesBetweenRankings(alternativesRankings);
		
		/**
		 * 4.1.a. Consensus degrees on alternatives by experts.
		 */
		Float[][] consensusDegreesOnAlternativesByExperts = 
			consensusDegreesOnAlternativesByExperts(differencesBetweenRankings, b);
		
		/**
		 * 4.1.b. Consensus degrees on alternatives.
		 */
		Float[] consensusDegreesOnAlternatives = consensusDegreesOnAlternatives(consensusDegreesOnAlternativesByExperts);
		
		/**
		 * 4.1. Consensus measure.
		 */
		cm = consensusMeasure(consensusDegreesOnAlternatives,beta,Xsol);
		
		/**
		 * 4.2. If the consensus measure is lower than the consensus threshold 
		 * an advice on how to change the experts preferences is applied, and 
		 * then the next consensus round is applied. Else, the round
		 * finishes with no changes.
		 */
		advises = null;
		// Changes are made only below the threshold; at or above it advises stays null, which
		// posSaveRoundResults saves as given.
		if (cm < cl) {
			
			/**
			 * 4.2.1. Proximity measures of the experts.
			 */
			Float[] proximityMeasures = proximityMeasures(consensusDegreesOnAlternativesByExperts,beta,Xsol);
			
			/**
			 * 4.2.3. Set of experts.
			 */
			Set<Integer> farthestExperts = selectFarthestExperts(proximityMeasures);
			
			/**
			 * 4.2.4. Set of changes.
			 */
			Map<Integer, EChangeType[]> changesByExperts = changesByExperts(farthestExperts, differencesBetweenRankings);
			
			/**
			 * 4.2.5. Make changes.
			 */
			makeChanges(changesByExperts, preferences);
			
			/**
			 * Set the number of changes for each expert
			 */
			advises = new int[numberOfExperts];
			// Experts outside the farthest set have no key in the map and keep a count of zero. The
			// count includes changes whose amount turned out to be zero.
			for (int expert=0; expert<numberOfExperts; expert++) {
				advises[expert] = 0;
				if (changesByExperts.get(expert) != null) {
					for (EChangeType change : changesByExperts.get(expert)) {
						if (change != EChangeType.NotChange) {
							advises[expert] = advises[expert] + 1;
						}
					}
				}
			}
		}
		
		/**
		 * Next iteration.
		 */
		h++;
	}

	@Override
	protected void posSaveRoundResults() {
		
		posSaveRoundResult(preferences, cm, advises, preferences[numberOfExperts]);
		
	}

	@Override
	protected boolean mustBeCarriedOutAnotherRound() {
		
		/**
		 * 5. Finish when:
		 * 		h >= maxcycle OR consensus_measure >= cl;
		 */
		if ((h < maxcycle) && (cm < cl)) {
			return true;		
		} else {
			return false;
		}
		
	}

	@Override
	protected void saveExecutionResults() {
		
		/**
		 * Save the updated preferences.
		 */
		configuration.setValue(PREFERENCES, preferences);
		
		/**
		 * Add the number of required rounds
		 */
		result.put(EResultElements.number_of_rounds_required, h);
		
		/**
		 * Add the consensus degree achieved
		 */
		result.put(EResultElements.consensus_degree_achieved, cm);
		
	}

	/**
	 * Compute the differences between each expert rankings and the group ranking
	 */
	private static Integer[][] differencesBetweenRankings(Integer[][] alternativesRankings) {
		
		// Expects the group ranking in the last row and every ranking as long as the first; the
		// result holds one row per expert, without the group row.
		Integer[][] result = new Integer[alternativesRankings.length-1][alternativesRankings[0].length];
		
		Integer[] groupRanking = alternativesRankings[alternativesRankings.length-1];
		
		for (int i=0; i<result.length; i++) {
			
			Integer[] expertRanking = alternativesRankings[i];
			
			result[i] = differencesBetweenRankings(expertRanking,groupRanking);
			
		}
		
		return result;
	}
	
	private static Integer[] differencesBetweenRankings(Integer[] eR, Integer[] gR) {
		
		Integer[] result = new Integer[eR.length];
		
		for (int i=0; i<eR.length; i++) {
			// Positive when the expert puts the alternative at a lower position value than the
			// group, negative when higher, zero when both agree.
			result[i] = gR[i] - eR[i];
		}
		
		return result;
	}
	
	/**
	 * Normalized distance between each expert ranking and the group ranking for each alternative,
	 * raised to the power b
	 */
	private static Float[][] consensusDegreesOnAlternativesByExperts(Integer[][] differencesBetweenRankings, float b) {
		
		int experts = differencesBetweenRankings.length;
		int alternatives = differencesBetweenRankings[0].length;
		
		Float[][] result = new Float[experts][alternatives];
		
		for (int e=0; e<experts; e++) {
			for (int a=0; a<alternatives; a++) {
				// Distance |d|/(n-1) lies in [0,1] when |d| is at most n-1, then raised to b.
				// Example: d=2, n=5, b=1 gives 0.5. With a single alternative the divisor is zero.
				result[e][a] = (float)Math.pow(
						((float)Math.abs(differencesBetweenRankings[e][a]))/(alternatives-1),b);
				/**
				 * NOTE: Round to two decimal places
				 */
				result[e][a] = (float)Math.round(result[e][a] * 100) /  100;
			}
		}
		
		return result;
	}
	
	/**
	 * Consensus degree between all experts for each alternative
	 */
	private static Float[] consensusDegreesOnAlternatives(Float[][] consensusDegreesOnAlternativesByExperts) {
		
		int experts = consensusDegreesOnAlternativesByExperts.length;
		int alternatives = consensusDegreesOnAlternativesByExperts[0].length;
		
		Float[] result = new Float[alternatives];
		
		for (int a=0; a<alternatives; a++) {
			result[a] = (float)0;
			for (int e=0; e<experts; e++) {
				// Adds each expert's share of the mean; the row count, not numberOfExperts, sets
				// the divisor.
				result[a] += (consensusDegreesOnAlternativesByExperts[e][a] / experts);
			}
			// Turns the mean distance into agreement: 1 means every expert matches the group
			// ranking.
			result[a] = 1-result[a];
		}
		
		return result;
	}
	
	/**
	 * Consensus measure. Combines, weighted by beta, the mean consensus degree of the solution set
	 * alternatives and the mean consensus degree of the remaining alternatives. 
	 */
	private static Float consensusMeasure(Float[] consensusMeasures, float beta, Set<Integer> Xsol) {
		
		return s_owa__or_like(consensusMeasures,beta,Xsol);
	}
	
	/**
	 * Proximity measure of each expert opinions with respect to the group opinion.
	 */
	private static Float[] proximityMeasures(Float[][] proximityMeasuresByExperts, float beta, Set<Integer> Xsol) {
		
		int experts = proximityMeasuresByExperts.length;
		
		Float[] result = new Float[experts];
		
		for (int i=0; i<experts; i++) {
			result[i] = proximityMeasure(proximityMeasuresByExperts[i],beta,Xsol);
		}
		
		return result;
	}

	/**
	 * Proximity measure of each expert opinions with respect to the group opinion.
	 */
	private static Float proximityMeasure(Float[] proximityMeasuresByExpert, float beta, Set<Integer> Xsol) {
		
		Float[] aux = new Float[proximityMeasuresByExpert.length];
		
		for (int i=0; i<proximityMeasuresByExpert.length; i++) {
			// The inputs are distances, so this turns them into closeness before they are combined
			// in the same way as the consensus measure.
			aux[i] = (float)1 - proximityMeasuresByExpert[i]; 
		}
		
		return s_owa__or_like(aux,beta,Xsol);
	}
	
	/**
	 * Weighted combination (1-beta, beta) of the mean of the values in the solution set
	 * and the mean of the remaining values, rounded to two decimal places.
	 */
	private static Float s_owa__or_like(Float[] values, float beta, Set<Integer> Xsol) {
		
		Float result = (float)0;
		
		float value_1 = 0;
		float value_2 = 0;
		
		int size_1 = Xsol.size();
		// If Xsol holds every alternative, size_2 is zero, but that divisor is only used for
		// alternatives outside Xsol, so no such division happens.
		int size_2 = values.length - size_1;
		
		for (int i=0; i<values.length; i++) {
			if (Xsol.contains(i)) {
				value_1 += values[i] / size_1;
			} else {
				value_2 += values[i] / size_2;
			}
		}
		
		// beta weighs the alternatives outside the solution set and 1-beta those inside. Example:
		// beta=0.3, means 0.8 and 0.5 give 0.56+0.15=0.71.
		result = (1-beta)*value_1 + beta*value_2;
		
		/**
		 * NOTE: Round to two decimal places
		 */
		result = (float)Math.round(result * 100) /  100;

		return result;
	}
	
	/**
	 * Select the farthest experts (proximity not above the median value) that must change their preferences.
	 */
	private static Set<Integer> selectFarthestExperts(Float[] proximityMeasures) {
		
		Set<Integer> result = new HashSet<Integer>();
		
		List<Float> orderedValues = new LinkedList<Float>();
		for (Float value : proximityMeasures) {
			orderedValues.add(new Float(value));
		}
		Collections.sort(orderedValues);
		// Upper median: for 4 experts, index 2 of the sorted values. Experts at or below it are
		// chosen, so ties may add more than half, and at least one expert is always chosen.
		float threashold = orderedValues.get(orderedValues.size()/2);
		
		for (int i=0; i<proximityMeasures.length; i++) {
			if (proximityMeasures[i] <= threashold) {
				result.add(new Integer(i));
			}
		}
		
		return result;
	}
	
	/**
	 * Obtain the changes required by each expert for each alternative. 
	 */
	private static Map<Integer, EChangeType[]> changesByExperts(
			Set<Integer> farthestExperts, Integer[][] differencesBetweenRankings) {
		
		Map<Integer, EChangeType[]> result = new HashMap<Integer, EChangeType[]>();
		
		int alternatives = differencesBetweenRankings[0].length;
		
		for (int expert : farthestExperts) {
			
			EChangeType[] changes = new EChangeType[alternatives];
			
			for (int alternative=0; alternative<alternatives; alternative++) {
				// A negative difference (group value below the expert's) asks for an increase of
				// that alternative's preferences; a positive one asks for a decrease.
				if (differencesBetweenRankings[expert][alternative] < 0) {
					changes[alternative] = EChangeType.Increase;
				} else if (differencesBetweenRankings[expert][alternative] == 0) {
					changes[alternative] = EChangeType.NotChange;
				} else {
					changes[alternative] = EChangeType.Decrease;
				}
			}
			
			result.put(new Integer(expert), changes);
		}
		
		return result;
	}

	/**
	 * Automatically modifies experts preferences.
	 */
	private void makeChanges(Map<Integer,EChangeType[]> changes, FPR[] preferences) {
		
		int alternatives = preferences[0].getFPR().length;
		
		/**
		 * Calculate the number of changes that must be made at the current round. 
		 */		
		int numberOfChanges = 0;
		// Counts only Increase and Decrease entries, so getNChanges returns exactly one amount per
		// real change.
		for (EChangeType[] changesArray : changes.values()) {
			for (EChangeType change : changesArray) {
				if (EChangeType.NotChange != change) {
					numberOfChanges++;
				}
			}
		}
			
		/**
		 * Obtain the amounts of the 'n' changes to make.
		 */
		double[] changesToMake = getNChanges(numberOfChanges);
		
		// Reused as the cursor into changesToMake; it must visit changes in the same way the count
		// above did so that each change takes one amount.
		numberOfChanges = 0;
		for (int expertIndex : changes.keySet()) {
			EChangeType[] changesArray = changes.get(expertIndex);
			for (int i=0; i<changesArray.length; i++) {
				EChangeType change = changesArray[i]; 
				if (EChangeType.NotChange!= change) { 
					float value = (float)changesToMake[numberOfChanges++];
					// A zero amount leaves that row as it is, even though the change still counts
					// toward the advises tally.
					if (value != 0) {
						/**
						 * Make the change.
						 */
						if (EChangeType.Decrease == change) {
							value = value * -1;
						}
						// Moves the whole row i by the same amount, skipping the diagonal, and
						// clamps each value to [0,1]. setValueSymmetrically keeps the paired entry
						// consistent.
						for (int j=0; j<alternatives; j++) {
							if (i != j) {
								float newValue = preferences[expertIndex].getValue(i, j);
								// The add happens inside the test, so newValue already holds the
								// shifted value when it is checked against 0.
								if ((newValue += value) > 1) {
									newValue = 1;
								} else if ((newValue) < 0) {
									newValue = 0;
								}
								preferences[expertIndex].setValueSymmetrically(i, j, newValue);
							}
						}
					}
				}
			}
		}
		
	}
	
}
