package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chiclana et al. (2008) consensus model.\n
 * Motivational mechanism: prefechs.\n
 * Direction: identifying inconsistency and non-consensus.\n
 * Aggregation: automatic.\n
 * <reference>Chiclana, F., Del Moral Mª.J., Herrera-Viedma, E. "The
 * Integration of Consistency Control and Feedback Mechanisms in a Fast
 * Consensus Model" in Proceedings of International Conference on Fuzzy
 * Systems, FUZZ-IEEE, pp. 1386-1391 (2008).</reference>
 *
 */

public class Chiclana2008 extends ConsensusModel {
	
	/**
	 * Consensus model name.
	 */
	private static final String CONSENSUS_MODEL_NAME = "F. Chiclana et al. (2008)";
	
	/**
	 * Gamma
	 */
	private static final String GAMMA = "gamma";
	
	/**
	 * Theta 1
	 */
	private static final String THETA1 = "theta1";
	
	/**
	 * Theta 2
	 */
	private static final String THETA2 = "theta2";
	
	/**
	 * Maximum number of consensus rounds
	 */
	private static final String MAXROUNDS = "maxrounds";
	
	/**
	 * Consistency Control Module
	 */
	private static final String CONSISTENCY_CONTROL_MODULE = "consistency_control_module";
	
	/**
	 * Beta
	 */
	private static final String BETA = "beta";

	
	
	/**
	 * Consensus threshold.
	 */
	private Float gamma;
	
	/**
	 * Lower limit.
	 */
	private Float theta1;
	
	/**
	 * Upper limit.
	 */
	private Float theta2;
	
	/**
	 * Maximum number of consensus rounds.
	 */
	private Integer maxrounds;
	
	/**
	 * Consensus reached.
	 */
	private boolean consensus;
	
	/**
	 * Number of rounds.
	 */
	private int round;
	
	/**
	 * Consensus degree achieved.
	 */
	private Float cr;
	
	/**
	 * Advises sent on the current round.
	 */
	private int[] advises;
	

	
	
	protected void setModelConfiguration() {
		
	}

	
	protected void obtainConfigurationValues() {
		// Obtain the configuration parameter values of the consensus model.
		gamma = (Float)configuration.getValue(GAMMA);
		theta1 = (Float)configuration.getValue(THETA1);
		theta2 = (Float)configuration.getValue(THETA2);
		maxrounds = (Integer)configuration.getValue(MAXROUNDS);
		//
		// Initialization of variables
		//
		// Consistency Control Module
		if ((Boolean)configuration.getValue(CONSISTENCY_CONTROL_MODULE)) {
			// This runs once, before the first round, and rewrites the experts' preferences before
			// any consensus is measured. BETA is read only when the module is enabled.
			consistencyControlModule(numberOfExperts, numberOfAlternatives, 
					preferences, (Float)configuration.getValue(BETA));
		}
		// The consensus is not reached
		consensus = false;
		// Number of performed rounds
		round = 0;
		// No consensus degree computed so far
		cr = (float)0.0;
		// No advice sent yet
		advises = null;
	}

	
	protected void preFirstSaveRoundResults() {
		// Computation of the initial consensus degree.
		int round = 1;
		// Initial preferences
		FPR[] auxPreferences = 
			clonePreferencesUnion(
					preferences, 
					ConsensusEngine.groupPreferences(
							numberOfExperts, 
							numberOfAlternatives, 
							preferences));
		// Similarity matrices based on preferences
		CM[][] sm_matrices = 
			ConsensusEngine.similarityMatrices(
					numberOfExperts, 
					numberOfAlternatives, 
					auxPreferences);
		// Consensus matrix computing
		CM cm = 
			ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(
					numberOfExperts, 
					numberOfAlternatives, 
					sm_matrices);
		// Consensus on alternatives computing
		Float[] ac = 
			ConsensusEngine.alternativesConsensus(
					numberOfAlternatives, 
					cm);
		// Global consensus degree
		Float consensusDegreeAchieved = 
			ConsensusEngine.consensusBasedOnAlternativesConsensus(
					numberOfAlternatives, 
					ac);
		// Save the current state of the process
		preSaveRoundResult(
				round, 
				auxPreferences, 
				consensusDegreeAchieved);
		// Save the computed consensus degree
		result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
		// Save the maximum number of rounds
		result.put(EResultElements.maxround, maxrounds);
		// Save the consensus threshold
		result.put(EResultElements.consensus_threshold, gamma);
		// Save the consensus model name
		result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
	}

	
	protected void preSaveRoundResults() {
		// Save the state of the process
		preSaveRoundResult(
				round + 1, 
				preferences, 
				cr);
	}

	
	protected void consensusRound() {
		// No advice sent yet in this round
		advises = null;
		//
		// Computing the proximity measures of each expert to the rest 
		// and the consensus degree
		//
		// Similarity matrices among experts based on their preferences.
		CM[][] sm_matrices = 
			ConsensusEngine.similarityMatrices(
					numberOfExperts, 
					numberOfAlternatives, 
					preferences);
		// Computing the consensus matrix based on the similarity among the FPRs
		CM cm = 
			ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(
					numberOfExperts, 
					numberOfAlternatives, 
					sm_matrices);
		// Based on the similarity between FPRs-based consensus matrix, it's obtained
		// the agreement on the alternatives.
		Float[] consensusOnAlternatives = 
			ConsensusEngine.alternativesConsensus(
					numberOfAlternatives, 
					cm);
		// It is computed the consensus degree on the current round.
		cr = 
			ConsensusEngine.consensusBasedOnAlternativesConsensus(
					numberOfAlternatives, 
					consensusOnAlternatives);
		//
		// Computing the proximity measures of each expert to the collective preferences and the consensus degree
		//
		// Collective preferences
		preferences[numberOfExperts] = 
			ConsensusEngine.groupPreferences(
					numberOfExperts, 
					numberOfAlternatives,
					preferences);
		// We compute the similarity matrices among all the experts and the collective preferences.
		CM[] proximityMatrices = 
			ConsensusEngine.similarityMatricesRespectCollective(
					numberOfExperts, 
					numberOfAlternatives, 
					preferences, 
					preferences[numberOfExperts]);   
		// We compute the agreement on the alternatives for the proximity of each expert to the collective preferences.
		Float[][] proximityOnAlternatives = 
			computeProximityOnAlternatives(
					numberOfExperts, 
					numberOfAlternatives, 
					proximityMatrices);
		//
		// Generating the feedback mechanism automatically.
		// Advice is always generated automatically
		//
		// If the consensus degree has not reached the threshold (cr < gamma), then we continue
		// with the feedback mechanism. Otherwise, the consensus already reached is accepted.
		if (!(cr >= gamma)) {  
			List<List<Advice>> listOfAdvises;   
			// The bands are cr <= theta1 (low), theta1 < cr <= theta2 (medium) and otherwise high.
			// These bands assume theta1 <= theta2.
			if (cr <= theta1) {
				// If at this round the consensus degree is low then we should change as many preference values as possible.
				listOfAdvises = lowConsensusPreferencesSearch(
						numberOfExperts, 
						numberOfAlternatives, 
						cm, 
						cr, 
						preferences);
			} else {
				if (cr <= theta2) { 
					// If at this round the consensus degree is medium
					listOfAdvises = mediumConsensusPreferencesSearch(
							numberOfExperts, 
							numberOfAlternatives, 
							cm, 
							cr, 
							consensusOnAlternatives, 
							proximityOnAlternatives,
							preferences);
				} else {
					// If the consensus degree is high
					listOfAdvises = highConsensusPreferencesSearch(
							numberOfExperts, 
							numberOfAlternatives, 
							cm, 
							cr, 
							consensusOnAlternatives, 
							proximityOnAlternatives, 
							proximityMatrices,
							preferences);       
				}
			}
			// Computing the number of advice sent to each expert
			advises = new int[numberOfExperts];
			// Counts advice in both directions. The low search emits both (i,j) and (j,i), so one
			// changed pair counts twice.
			for (int expert = 0; expert < numberOfExperts; expert++) {
				// Initialize the value
				advises[expert] = 0;
				for (Advice p : listOfAdvises.get(expert)) {
					if (p.getChange() != EChangeType.NotChange) {
						advises[expert] += 1;
					}
				}
			}
			// Modify the current preferences of the expert automatically according to the 
			// feedback mechanism using the advice information previously computed.
			makePrefechs(preferences, listOfAdvises);
		} else {  
			// Consensus degree reached.
			consensus = true;
		}
		// Update the current round
		round++;
	}
	
	/**
	 * advises is null for a round that sends no advice, such as the one that reaches consensus.
	 */
	protected void posSaveRoundResults() {
		// Store on the solution the state of the current round
		posSaveRoundResult(
				preferences, 
				cr, 
				advises, 
				preferences[numberOfExperts]);
	}

	
	protected boolean mustBeCarriedOutAnotherRound() {
		// Check whether the consensus has not been reached and the maximum number of rounds is not exceeded.
		if (!consensus && (round < maxrounds)) {
			return true;
		} else {
			return false;
		}
	}

	
	protected void saveExecutionResults() {
		// It is necessary to save the modified preferences.
		configuration.setValue(PREFERENCES, preferences);
		// The final number of rounds is store on the array of results.
		result.put(EResultElements.number_of_rounds_required, round);
		// The current consensus degree is store in the array of results.
		result.put(EResultElements.consensus_degree_achieved, cr);
	}
	
	
	private static void consistencyControlModule(
			Integer experts,
			Integer alternatives,
			FPR[] preferences, 
			Float beta) {
		// Computing all the consistency degrees
		FPR[] consistencyDegrees = 
			consistencyDegreesMatrices(
					experts, 
					alternatives, 
					preferences);
		// Computing the consistency degree of each alternative for 
		// each expert (numberOfExperts x numberOfAlternatives)
		Float[][] alternativesConsistencyDegree = 
			alternativesConsistencyDegree(
					experts, 
					alternatives, 
					consistencyDegrees);
		// Computing the consistency degree of each expert 
		// (numberOfExperts)
		Float[] expertsConsistencyDegrees = 
			expertsConsistencyDegree(
					experts, 
					alternativesConsistencyDegree);
		// Computing the advice system for inconsistency processing
		consistencyAdviceSystem(
				experts, 
				alternatives, 
				beta, 
				preferences, 
				consistencyDegrees, 
				alternativesConsistencyDegree, 
				expertsConsistencyDegrees);
	}

	
	/**
	 * It computes the set of consistency degree matrices of the set of preferences.
	 * 
	 * @param experts (Input) Number of experts.
	 * @param alternatives (Input) Number of alternatives.
	 * @param preferences (Input) Preferences set.
	 * @return (Output) The set of consistency degree matrices.
	 */
	private static FPR[] consistencyDegreesMatrices(
			Integer experts, 
			Integer alternatives, 
			FPR[] preferences) {
		// One consistency degree matrix per expert. Only indices below experts are read, so the
		// collective relation stored at preferences[experts] is never checked here.
		FPR[] result = new FPR[experts];
		for (int i = 0; i < experts; i++) {
			// First, we compute the transitive matrix of the preferences
			FPR estimatedFPR = estimatedFPR(alternatives, preferences[i]);
			// Once this matrix is obtained, it is compute the consistency degree matrix
			result[i] = consistencyDegreeMatrix(alternatives, estimatedFPR, preferences[i]);
		}
		return result;
	}
	
	/**
	 * It computes the consistency degree matrix.
	 * 
	 * @param alternatives (Input) Number of alternatives.
	 * @param estimated (Input) Estimated transitive decision-making matrix.
	 * @param real (Input) Fuzzy preference relation.
	 * @return (Output) Consistency degree matrix.
	 */
	private static FPR consistencyDegreeMatrix(
			Integer alternatives, 
			FPR estimated, 
			FPR real) {
		FPR result = new FPR(alternatives);
		for (int i = 0; i < alternatives; i++) {
			for (int j = 0; j < alternatives; j++) {
				if (i == j) {
					// The diagonal values are equal to 0.5
					result.getFPR()[i][j] = (float)0.5;
				} else {
					// The degree is 1 minus the distance between the estimated and the given
					// value. For example, an estimate of 0.6 and a given value of 0.8 give a
					// degree of 0.8. Both inputs lie in [0,1], so the result does too.
					result.getFPR()[i][j] = 
						(float)(1.0 - Math.abs(estimated.getValue(i, j) - real.getValue(i, j)));
				}
			}
		}
		return result;
	}
	
	/**
	 * It computes the TDM of a given fuzzy preference relation.
	 * 
	 * @param alternatives (Input) Number of alternatives.
	 * @param fpr (Input) Fuzzy preference relation.
	 * @return (Output) Transitive decision-making matrix.
	 */
	private static FPR estimatedFPR(
			Integer alternatives,
			FPR fpr) {
		FPR result = new FPR(alternatives);
		result.initialize();
		// Only the upper triangle is estimated. setValueSymmetrically fills the mirrored cell, so
		// the estimate is computed once per pair.
		for (int i = 0; i < alternatives - 1; i++) {
			for (int j = i + 1; j < alternatives; j++) {
				Float value = overallEstimateValue(alternatives, i, j, fpr); 
				// To ensure that the values obtained are in range
				if (value > 1.0) {
					value = (float)1.0;
				} else {
					if (value < 0.0) {
						value = (float)0.0;
					}
				}
				// The value is stored symmetrically in the transitive decision-making matrix
				result.setValueSymmetrically(i, j, value);
			}
		}
		return result;
	}
	
	/**
	 * It generates the overall value estimation to alternative xij of the 
	 * estimated transitive decision-making matrix, where only n-1 estimate 
	 * values are taken into account.
	 * 
	 * @param alternatives (Input) Number of alternatives.
	 * @param row (Input) i index.
	 * @param column (Input) j index.
	 * @param fpr (Input) Fuzzy preference relation.
	 * @return (Output) Estimate value based on approximate transitivity.
	 */
	private static Float overallEstimateValue(
			Integer alternatives, 
			Integer row, 
			Integer column, 
			FPR fpr) {
		Float result = (float)0.0;
		Float numerator = (float)0.0;
		// Each estimate averages over the n-2 intermediate alternatives k that differ from both
		// row and column.
		Float denominator = (float)(alternatives - 2.0);
		for (int i = 0; i < alternatives; i++) {
			if ((i != row) && (i != column)) {		
				// Each intermediate k contributes the additive-transitivity estimate p(row,k) +
				// p(k,column) - 0.5. For example, with n=4, row 0 and column 1: k=2 gives
				// 0.7+0.6-0.5=0.8 and k=3 gives 0.4+0.5-0.5=0.4, so the result is 1.2/2=0.6. The
				// estimate may fall outside [0,1], so callers clamp it.
				numerator += (fpr.getValue(row, i) + fpr.getValue(i, column) - (float)0.5);
			}
		}
		result = numerator / denominator;
		return result;
	}
	
	/**
	 * It computes the consistency degree of each alternative for each expert.
	 * 
	 * @param experts (Input) Number of experts.
	 * @param alternatives (Input) Number of alternatives.
	 * @param cds (Input) Consistency degree of the alternative for the expert.
	 * @return (output) Consistency degrees for each alternative of each expert.
	 */
	private static Float[][] alternativesConsistencyDegree(
			Integer experts,
			Integer alternatives,
			FPR[] cds) {
		Float[][] result = new Float[experts][alternatives];
		for (int i = 0; i < experts; i++) {
			result[i] = alternativesConsistencyDegree(alternatives, cds[i]);
		}
		return result;
	}
	
	/**
	 * It computes the consistency degree for each alternative of an expert.
	 * 
	 * @param alternatives (Input) Number of alternatives.
	 * @param fpr (Input) Fuzzy preference relation of one expert.
	 * @return (Output) Consistency degrees for each alternative of an expert.
	 */
	private static Float[] alternativesConsistencyDegree(
			Integer alternatives,
			FPR fpr) {
		Float[] result = new Float[alternatives];
		for (int i = 0; i < alternatives; i++) {
			result[i] = (float)0.0;
			for (int j = 0; j < alternatives; j++) {
				if (i != j) {
					result[i] = result[i] + fpr.getValue(i, j);
				}
			}
			// The average excludes the diagonal, so the divisor is n-1.
			result[i] = result[i] / (float)(alternatives - 1.0);
		}
		return result;
	}
	
	/**
	 * It computes the consistency degree of each expert
	 * 
	 * @param experts (Input) Number of experts.
	 * @param alternativesConsistencyDegree (Input) Consistency degree of 
	 * each alternative for each expert.
	 * @return (Output) Consistency degree of each expert.
	 */
	private static Float[] expertsConsistencyDegree(
			Integer experts,
			Float[][] alternativesConsistencyDegree) {
		Float[] result = new Float[experts];
		for (int i = 0; i < experts; i++) {
			result[i] = expertConsistencyDegree(alternativesConsistencyDegree[i]);
		}
		return result;
	}
	
	/**
	 * It computes the consistency degree for an expert.
	 * 
	 * @param alternativesConsistencyDegree (Input) Consistency degree of 
	 * each alternative for an expert.
	 * @return (Output) Consistency degree of one expert.
	 */
	private static Float expertConsistencyDegree(
			Float[] alternativesConsistencyDegree) {
		Float result = (float)0.0;
		// For each variable inside the vector alternativesConsistencyDegree
		for (Float alternativeConsistencyDegree : alternativesConsistencyDegree) {
			result += alternativeConsistencyDegree;
		}
		result = result / (float)alternativesConsistencyDegree.length;
		return result;
	}
	
	/**
	 * The loops modify preferences in place. Only experts, alternatives and pairs whose
	 * consistency lies below beta are touched.
	 */
	private static void consistencyAdviceSystem(
			Integer experts,
			Integer alternatives,
			Float beta,
			FPR[] preferences,
			FPR[] consistencyDegrees,
			Float[][] alternativesConsistencyDegree,
			Float[] expertsConsistencyDegrees) {
		for (int i = 0; i < experts; i++) {
			if (expertsConsistencyDegrees[i] < beta) {				
				for (int j = 0; j < alternativesConsistencyDegree[i].length; j++) {
					if (alternativesConsistencyDegree[i][j] < beta) {
						// This pair loop runs again for every low-consistency alternative j of the
						// expert. A pair can therefore be adjusted several times, and each pass
						// recomputes cp from values already changed in earlier passes.
						for (int k = 0; k < alternatives-1; k++) {
							for (int l = k+1; l < alternatives; l++) {
								if (consistencyDegrees[i].getValue(k, l) < beta) {
									Float p = preferences[i].getValue(k, l);
									// cp is recomputed from the current preferences rather than
									// taken from consistencyDegrees, because earlier adjustments
									// in this loop may have changed the relation.
									Float cp = overallEstimateValue(alternatives, k, l, preferences[i]);
									if (cp > 1.0) {
										cp = (float)1.0;
									} else {
										if (cp < 0.0) {
											cp = (float)0.0;
										}
									}
									Float cd = (float)1.0 - (float)Math.abs(cp - p);
									Float sign;
									// When cp equals p, the sign is +1. In that case cd is 1 and
									// the shift is beta-1.
									if ((cp - p) >= 0.0) {
										sign = (float)1.0;
									} else {
										sign = (float)-1.0;
									}
									// Moves p toward cp by exactly (beta - cd), which raises the
									// pair's consistency to beta against this cp. For example,
									// with p=0.3, cp=0.6 and beta=0.8: cd=0.7, so aux=0.3+0.1=0.4,
									// and the new distance of 0.2 gives a degree of 0.8. On a later
									// pass beta - cd can be negative and push p past 0 or 1, so the
									// result is clamped to [0,1] like the other adjustments.
									Float aux = Math.max(0f, Math.min(1f, p + (sign * (beta - cd))));
									preferences[i].setValueSymmetrically(k, l, aux);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * It computes for each expert its agreement in each alternative with respect to the rest
	 * 
	 * @param experts (Input) Number of experts
	 * @param alternatives (Input) Number of alternatives
	 * @param proximityMatrices (Input) Proximity matrices of each expert
	 * to the collective preferences.
	 * @return (Output) Agreement of each expert on each alternative with 
	 * respect the rest.
	 */
	private static Float[][] computeProximityOnAlternatives(
			Integer experts,
			Integer alternatives,
			CM[] proximityMatrices) {
		Float[][] result = new Float[experts][alternatives];
		for (int i = 0; i < experts; i++) {
			result[i] = 
				ConsensusEngine.alternativesConsensus(
						alternatives, 
						proximityMatrices[i]);
		}
		return result;
	}
	
	
	private static List<List<Advice>> lowConsensusPreferencesSearch(
			Integer experts,
			Integer alternatives,
			CM cm,
			float cr,
			FPR[] preferences) {
		List<List<Advice>> result = new LinkedList<List<Advice>>();
		for (int i=0; i<experts; i++) {
			result.add(lowConsensusPreferencesSearch(
					alternatives, 
					cm, 
					cr, 
					preferences[experts], 
					preferences[i]));
		}
		return result;
	}
	
	private static List<Advice> lowConsensusPreferencesSearch(
			Integer alternatives,
			CM cm,
			float cr,
			FPR gP,
			FPR eP) {
		List<Advice> result = new LinkedList<Advice>();
		for (int i=0; i<alternatives-1; i++) {
			for (int j=i+1; j<alternatives; j++) { 
				// In the low band, every pair whose consensus falls below cr gets advice, with no
				// check on the expert's own proximity. Advice is emitted for both (i,j) and (j,i).
				if (cm.getValue(i, j) < cr) {
					Advice prefech = new Advice(i, j);
					prefech.setGroupValue(gP.getValue(i, j));
					prefech.setExpertValue(eP.getValue(i, j));
					result.add(prefech);
					prefech = new Advice(j, i);
					prefech.setGroupValue(gP.getValue(j, i));
					prefech.setExpertValue(eP.getValue(j, i));
					result.add(prefech);
				}
			}
		}
		return result;
	}
	
	
	private static List<List<Advice>> mediumConsensusPreferencesSearch(
			Integer experts,
			Integer alternatives,
			CM cm,
			float cr,
			Float[] consensusOnAlternatives,
			Float[][] proximityOnAlternatives,
			FPR[] preferences) {
		List<List<Advice>> result = new LinkedList<List<Advice>>();
		// We compute the proximity average
		Float[] proximityAverageForAlternatives = 
			new Float[alternatives];
		for (int alternative = 0; alternative < alternatives; alternative++) {
			// This is the average proximity of all experts on each alternative. Each expert is
			// compared with it below.
			float value = 0.0f;
			for (int expert = 0; expert < experts; expert++) {
				value += proximityOnAlternatives[expert][alternative];
			}
			proximityAverageForAlternatives[alternative] = 
				value / experts;
		}
		// For each expert
		for (int expert = 0; expert < experts; expert++) {
			result.add(mediumConsensusPreferencesSearch(
					alternatives, 
					cm, 
					cr, 
					consensusOnAlternatives,
					proximityOnAlternatives[expert], 
					proximityAverageForAlternatives, 
					preferences[experts],
					preferences[expert]));
		}
		return result;
	}
	
	private static List<Advice> mediumConsensusPreferencesSearch(
			Integer alternatives,
			CM cm,
			float cr,
			Float[] consensusOnAlternatives,
			Float[] proximityOnAlternativesForExpert,
			Float[] proximityAverageForAlternatives,
			FPR gP,
			FPR eP) {
		List<Advice> result = new LinkedList<Advice>();
		// Avoid inserting twice the same prefecht
		Map<Integer,Set<Integer>> insertedPrefech = 
			new HashMap<Integer,Set<Integer>>();
		for (int i = 0; i < alternatives; i++) {
			insertedPrefech.put(i, new HashSet<Integer>());	
		}
		// For each alternative
		for (int i = 0; i < alternatives; i++) {
			// If the agreement on the alternative i is low
			if (consensusOnAlternatives[i] < cr) {
				for (int j = 0; j < alternatives; j++) {
					// If, the pair (i, j), is subject to change and has a low consensus degree.
					if ((i != j) && (cm.getValue(i, j) < cr) &&
							// And the proximity of the expert on alternative i is lower than the proximity average of the group
							(proximityOnAlternativesForExpert[i] <
								proximityAverageForAlternatives[i])) {
						if (!insertedPrefech.get(i).contains(j)) {
							Advice prefech = new Advice(i, j);
							prefech.setGroupValue(gP.getValue(i, j));
							prefech.setExpertValue(eP.getValue(i, j));
							result.add(prefech);
							insertedPrefech.get(i).add(j);
						}
						if (!insertedPrefech.get(j).contains(i)) {
							Advice prefech = new Advice(j, i);
							prefech.setGroupValue(gP.getValue(j, i));
							prefech.setExpertValue(eP.getValue(j, i));
							result.add(prefech);
							insertedPrefech.get(j).add(i);
						}
					}
				}
			}
		}	
		return result;
	}
	
	private static List<List<Advice>> highConsensusPreferencesSearch(
			Integer experts,
			Integer alternatives,
			CM cm,
			float cr,
			Float[] consensusOnAlternatives,
			Float[][] proximityOnAlternatives,
			CM[] proximityMatrices,
			FPR[] preferences) {
		List<List<Advice>> result = 
			new LinkedList<List<Advice>>();
		// We compute the proximity average
		Float[] proximityAverageForAlternatives = 
			new Float[alternatives];
		for (int alternative = 0; alternative < alternatives; alternative++) {
			float value = (float)0.0;
			for (int expert = 0; expert < experts; expert++) {
				value += proximityOnAlternatives[expert][alternative];
			}
			proximityAverageForAlternatives[alternative] = value / experts;
		}
		// We compute the average CM with respect to the collective preferences
		CM cmAverage = new CM(alternatives);
		for (int i = 0; i < alternatives-1; i++) {
			for (int j = i+1; j < alternatives; j++) {
				float value = 0.0f;
				for (int k = 0 ; k < experts; k++) {
					value += proximityMatrices[k].getValue(i, j);
				}
				cmAverage.setValue(i, j, value / experts);
			}
		}
		// For each expert
		for (int expert = 0; expert < experts; expert++) {
			result.add(highConsensusPreferencesSearch(
					alternatives, 
					cm,
					cr, 
					consensusOnAlternatives, 
					proximityOnAlternatives[expert],
					proximityAverageForAlternatives, 
					proximityMatrices[expert], 
					cmAverage, 
					preferences[experts],
					preferences[expert]));
		}
		return result;
	}
	
	private static List<Advice> highConsensusPreferencesSearch(
			Integer alternatives,
			CM cm,
			float cr,
			Float[] consensusOnAlternatives,
			Float[] proximityOnAlternativesForExpert,
			Float[] proximityAverageForAlternatives,
			CM eCM,
			CM aCM,
			FPR gP,
			FPR eP) {
		List<Advice> result = new LinkedList<Advice>();
		// Avoid inserting twice the same advice
		Map<Integer,Set<Integer>> insertedPrefech = 
			new HashMap<Integer,Set<Integer>>();
		for (int i = 0; i < alternatives; i++) {
			insertedPrefech.put(i, new HashSet<Integer>());	
		}
		for (int i = 0; i < alternatives; i++) {
			// If the agreement on the alternative i is low
			if (consensusOnAlternatives[i] < cr) {
				for (int j = 0; j < alternatives; j++) {
					// If, the pair (i, j), is subject to change and has a low consensus degree
					if ((i != j) && (cm.getValue(i, j) < cr) &&
							// And the proximity of the expert on alternative i is lower than 
							// the proximity average of the group and the expert's proximity on the pair
							// is lower than the average proximity on the pair
							((proximityOnAlternativesForExpert[i] <
								proximityAverageForAlternatives[i]) &&
									(eCM.getValue(i, j) < aCM.getValue(i, j)))) {
						if (!insertedPrefech.get(i).contains(j)) {
							Advice prefech = new Advice(i, j);
							prefech.setGroupValue(gP.getValue(i, j));
							prefech.setExpertValue(eP.getValue(i, j));
							result.add(prefech);
							insertedPrefech.get(i).add(j);
						}
						if (!insertedPrefech.get(j).contains(i)) {
							Advice prefech = new Advice(j, i);
							prefech.setGroupValue(gP.getValue(j, i));
							prefech.setExpertValue(eP.getValue(j, i));
							result.add(prefech);
							insertedPrefech.get(j).add(i);
						}
					}
				}
			}
		}	
		return result;
	}

	
	private void makePrefechs(
			FPR[] preferences,
			List<List<Advice>> prefechs) {
		int experts = prefechs.size();
		for (int expert=0; expert<experts; expert++) {
			List<Advice> expertPrefech = prefechs.get(expert);
			FPR eP = preferences[expert];
			List<Advice> upperDiagonalPrefech = 
				new LinkedList<Advice>();
			// Only the upper-triangle advice is applied. The mirrored (j,i) advice is redundant
			// because setValueSymmetrically updates both cells.
			for (Advice p:expertPrefech) {
				if (p.getAlternative1() < p.getAlternative2()) {
					upperDiagonalPrefech.add(p);
				}
			}
			List<Advice> changesToMake = 
				new LinkedList<Advice>();
			// The not change prefechs are deleted
			for (Advice p:upperDiagonalPrefech) {
				if (p.getChange() != EChangeType.NotChange) {
					changesToMake.add(p);
				}
			}
			// There is one change magnitude per applicable advice. The sign is flipped for
			// Decrease, so Increase and other changes add to the value.
			double[] changes = getNChanges(changesToMake.size());
			for (int i=0; i<changes.length; i++) {
				if (changesToMake.get(i).getChange() == EChangeType.Decrease) {
					changes[i] *= -1;
				}
			}
			for (int i=0; i<changes.length; i++) {	
				int a1 = changesToMake.get(i).getAlternative1();
				int a2 = changesToMake.get(i).getAlternative2();
				// The result is clamped because adding the change can leave [0,1].
				Float value = (float)(changes[i] + eP.getValue(a1, a2));
				if (value > 1.0) {
					value = (float)1.0;
				} else {
					if (value < 0.0) {
						value = (float)0.0;
					}
				}
				// The value is stored symmetrically in the expert's preference relation
				eP.setValueSymmetrically(a1, a2, value);
			}
		}
	}
}
