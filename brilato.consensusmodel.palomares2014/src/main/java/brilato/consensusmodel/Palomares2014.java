package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

/**
 * Consensus model in which the weights of the experts depend on how they followed the advised
 * changes. Each round: (1) calculate the alternatives' consensus; (2) calculate the consensus
 * degree; (3) increase the linguistic quantifiers alpha and beta; (4) calculate the behavior and
 * the weights of the experts; (5) calculate the collective opinion and, if the consensus degree
 * is below the consensus threshold, identify how experts should change their preferences.
 */
public class Palomares2014 extends ConsensusModel {

    private final static String CONSENSUS_MODEL_NAME = "I. Palomares et al. (2014)";
    private final static String MU = "mu";
    private final static String MAX_ROUNDS = "max_rounds";
    private final static String EPSILON = "epsilon";
    private final static String ALPHA = "alpha";
    private final static String BETA = "beta";
    private final static String INCREMENT = "increment";
    private final static String H_START = "h_start";

    private Float mu;
    private Integer maxrounds;
    private Float epsilon;
    private Float alpha;
    private Float beta;
    private Float increment;
    private Integer h_start;

    private Float[] weights;
    private Integer[][] behaviorsOfExperts;
    private float[] ccs;
    private int h;
    private Float cr;
    private int[] advises;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setModelConfiguration() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void obtainConfigurationValues() {

        // obtain the configuration parameters.
        mu = (Float) configuration.getValue(MU);
        maxrounds = (Integer) configuration.getValue(MAX_ROUNDS);
        epsilon = (Float) configuration.getValue(EPSILON);
        alpha = (Float) configuration.getValue(ALPHA);
        beta = (Float) configuration.getValue(BETA);
        increment = (Float) configuration.getValue(INCREMENT);
        h_start = (Integer) configuration.getValue(H_START);

        // calculate: weights
        weights = new Float[numberOfExperts];
        // Weights start equal. For example, 4 experts each get 0.25.
        float w = 1/(float)numberOfExperts;
        for (int i = 0; i < numberOfExperts; i++) {
            weights[i] = w;
        }

        // calculate other values
        behaviorsOfExperts = null;
        // ccs is filled only from round 2 on, so until then it holds zeros and is not read.
        ccs = new float[numberOfExperts];
        h = 0;
        cr = 0f;
        advises = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void preFirstSaveRoundResults() {
        // the number of the round in this case.
        int round = 1;
        // Add the collective preferences to the existing preferences for the calculation.
        FPR[] auxPreferences = clonePreferencesUnion(preferences, ConsensusEngine.groupPreferences(
                numberOfExperts, numberOfAlternatives, preferences, weights));
        // calculate the matrices of similarity
        CM[][] sm_matrices = ConsensusEngine.similarityMatrices(numberOfExperts,
                numberOfAlternatives, auxPreferences);
        // calculate the consensus similarity matrix based on the previous matrices
        CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(numberOfExperts,
                numberOfAlternatives, sm_matrices);
        // calculate the alternatives consensus
        Float[] ac = ConsensusEngine.alternativesConsensus(numberOfAlternatives, cm);
        // calculate the consensus degree
        Float consensusDegreeAchieved = ConsensusEngine
                .consensusBasedOnAlternativesConsensus(numberOfAlternatives, ac);
        preSaveRoundResult(round, auxPreferences, consensusDegreeAchieved);
        // fill with the properties value specific of this consensus model.
        result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
        result.put(EResultElements.maxround, maxrounds);
        result.put(EResultElements.consensus_threshold, mu);
        result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void preSaveRoundResults() {
        // Rounds are numbered from 1, so h + 1 is the round about to run.
        preSaveRoundResult(h + 1, preferences, cr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void consensusRound() {
        // calculate the matrices of similarity
        CM[][] sm_matrices = ConsensusEngine.similarityMatrices(numberOfExperts,
                numberOfAlternatives, preferences);
        // calculate the consensus similarity matrix based on the previous matrices
        CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(numberOfExperts,
                numberOfAlternatives, sm_matrices);
        // calculate the alternatives consensus
        Float[] ac = ConsensusEngine.alternativesConsensus(numberOfAlternatives, cm);
        // calculate the consensus degree
        cr = ConsensusEngine.consensusBasedOnAlternativesConsensus(numberOfAlternatives, ac);
        // Update the linguistic quantifiers alpha and beta and the experts' weights.
        setLinguisticQuantifierValues();
        // Create/initialize the advice structure that give information about how experts
        // should change.
        advises = null;
        // 1)a) Compute the collective preference relation, also in the round that reaches mu.
        // Calculate the group preferences (FPR) and add it to the FPR[]
        preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts,
                numberOfAlternatives, preferences, weights);
        // Advice and changes are only produced while consensus is below the threshold mu.
        // Otherwise advises stays null and behaviorsOfExperts keeps the previous round's counts.
        if (cr < mu) {
            // Compute how each expert proximity to the collective preference relation.
            // Calculate the proximity matrix between experts and group preference
            CM[] proximityMatrices = ConsensusEngine.similarityMatricesRespectCollective(
                    numberOfExperts, numberOfAlternatives, preferences,
                    preferences[numberOfExperts]);
            // 2)b) Compute pairs of alternatives which are below the consensus threshold.
            // Select the pair of alternatives that do not generate consensus
            Boolean[][] pairsOfAlternativesToChange = identifyPairsOfAlternativesToChange(
                    numberOfAlternatives, ac, cr, cm);
            // 2)a) Compute the average proximity between experts and the collective preference
            // relation.
            CM proximityAverageMatrix = ConsensusEngine.similarityAverageMatrix(numberOfExperts,
                    numberOfAlternatives, proximityMatrices);
            // 2)b) Compute/identify pairs of preferences of which the experts should
            // change.
            Boolean[][][] changePairsOfAlternativesByExperts = identifyChangePairsOfAlternativesByExperts(
                    numberOfExperts, numberOfAlternatives, pairsOfAlternativesToChange,
                    proximityMatrices, proximityAverageMatrix);
            // 2)c) Calculates the how should change the experts.
            EChangeType[][][] changes = calculeChanges(numberOfExperts, numberOfAlternatives,
                    changePairsOfAlternativesByExperts, preferences, epsilon);
            // 3) Makes the changes
            behaviorsOfExperts = makeChanges(numberOfExperts, numberOfAlternatives, preferences,
                    changes);
            // advises records the number of non-NotChange cells per expert, which is the same
            // count makeChanges stores in behaviorOfExperts[expert][0].
            advises = new int[numberOfExperts];
            for (int expert = 0; expert < numberOfExperts; expert++) {
                advises[expert] = 0;
                for (int a1 = 0; a1 < numberOfAlternatives; a1++) {
                    for (int a2 = 0; a2 < numberOfAlternatives; a2++) {
                        if (changes[expert][a1][a2] != EChangeType.NotChange) {
                            advises[expert] = advises[expert] + 1;
                        }
                    }
                }
            }
        }
        // h counts completed rounds. It is incremented after setLinguisticQuantifierValues, so
        // that method sees h as the zero-based index of the current round.
        h++;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void posSaveRoundResults() {
        posSaveRoundResult(preferences, cr, advises, preferences[numberOfExperts]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean mustBeCarriedOutAnotherRound() {
        // Stop once consensus reaches mu or after maxrounds rounds. If maxrounds is 0, only one
        // round runs.
        if (cr < mu && h < maxrounds) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveExecutionResults() {
        this.configuration.setValue(PREFERENCES, preferences);
        result.put(EResultElements.number_of_rounds_required, h);
        result.put(EResultElements.consensus_degree_achieved, cr);        
    }

    private void setLinguisticQuantifierValues() {
        // From round h_start on, alpha and beta are increased by the increment value,
        // up to 0.9 and 1 respectively.
        if ((h + 1) >= h_start && alpha < 0.9f) {
            if ((alpha + increment) < 0.9f) {
                alpha = alpha + increment;
            } else {
                alpha = 0.9f;
            }
        }
        // Beta rises on the same schedule as alpha but is capped at 1, so beta normally stays
        // above alpha. If both hit their caps, the ramp between them is 0.9 to 1.
        if ((h + 1) >= h_start && beta < 1f) {
            if ((beta + increment) < 1f) {
                beta = beta + increment;
            } else {
                beta = 1f;
            }
        }
        // behaviorsOfExperts is only assigned by makeChanges in an earlier round. The h > 0 guard
        // keeps the first round on the equal initial weights, but it assumes the previous round
        // took the cr < mu branch.
        if (h > 0) // in the first iteration does not take the weight.
        {
            for (int i = 0; i < numberOfExperts; i++) {
                // ccs is the fraction of advised changes the expert actually applied. An expert
                // with no advised changes counts as fully cooperative (1), which also avoids
                // dividing by zero. For example, 3 applied of 4 advised gives 0.75.
                ccs[i] = behaviorsOfExperts[i][0] == 0 ? 1
                        : behaviorsOfExperts[i][1] / (float) behaviorsOfExperts[i][0];
            }
            for (int i = 0; i < numberOfExperts; i++) {
                // The weight is a piecewise-linear quantifier of cooperation. It is 0 below alpha,
                // rises linearly between alpha and beta, and is 1 at or above beta. With alpha
                // 0.3, beta 0.8 and ccs 0.55, the weight is 0.25 / 0.5 = 0.5.
                if (ccs[i] < alpha) {
                    weights[i] = 0f;
                } else {
                    if (ccs[i] < beta) {
                        // This branch is only reached when alpha <= ccs < beta, so beta - alpha is
                        // positive here.
                        weights[i] = (ccs[i] - alpha) / (beta - alpha);
                    } else {
                        weights[i] = 1f;
                    }
                }
            }
            // The raw weights are normalized because groupPreferences consumes these as
            // aggregation weights for the collective relation.
            weights = ConsensusEngine.normalize(weights);
        }
    }

    /**
     * It select the pair of alternatives that do not generate consensus
     *
     * @param alternatives The number of alternatives.
     * @param ac The alternatives consensus.
     * @param cr The consensus degree achieved.
     * @param cm The consensus matrix.
     * @return The pairs of which the experts should change.
     */
    private static Boolean[][] identifyPairsOfAlternativesToChange(Integer alternatives, Float[] ac,
            Float cr, CM cm) {
        Boolean[][] result = new Boolean[alternatives][alternatives];
        for (int i = 0; i < alternatives; i++) {
            for (int j = 0; j < alternatives; j++) {
                Boolean change = false;
                // A pair is flagged only when both the row alternative's consensus and the pair's
                // own consensus are below the current degree cr. The diagonal is never flagged.
                if (i != j && ac[i] < cr && cm.getValue(i, j) < cr) {
                    change = true;
                }
                result[i][j] = change;
            }
        }
        return result;
    }

    /**
     * It compute/identify pairs of preferences of which the experts should change.
     *
     * @param experts The number of experts.
     * @param alternatives The number of alternatives.
     * @param pairsOfAlternativesToChange The pairs of alternatives that do not generate consensus.
     * @param proximityMatrices The proximity matrices between the experts and the collective
     * preference relation.
     * @param proximityAverageMatrix The proximity matrix between all the experts and the collective
     * preference relation.
     * @return The pairs of which the experts should change.
     */
    private static Boolean[][][] identifyChangePairsOfAlternativesByExperts(Integer experts,
            Integer alternatives, Boolean[][] pairsOfAlternativesToChange, CM[] proximityMatrices,
            CM proximityAverageMatrix) {
        Boolean[][][] result = new Boolean[experts][alternatives][alternatives];
        for (int expert = 0; expert < experts; expert++) {
            for (int i = 0; i < alternatives; i++) {
                for (int j = 0; j < alternatives; j++) {
                    Boolean change = false;
                    // Within a flagged pair, only experts whose proximity to the collective is
                    // below the group average are advised. The closer experts are left alone.
                    if (pairsOfAlternativesToChange[i][j]
                            && proximityMatrices[expert].getValue(i, j) < proximityAverageMatrix
                            .getValue(i, j)) {
                        change = true;
                    }
                    result[expert][i][j] = change;
                }
            }
        }
        return result;
    }

    /**
     * It calculates the how should change the experts.
     *
     * @param experts The number of experts.
     * @param alternatives The number of alternatives.
     * @param changePairsOfAlternativesByExperts The pairs of which the experts should change.
     * @param preferences The preferences of all experts.
     * @param epsilon It is the tolerated difference between individual preferences and the
     * collective preference relation.
     * @return The changes that should be applied to the experts.
     */
    private static EChangeType[][][] calculeChanges(Integer experts, Integer alternatives,
            Boolean[][][] changePairsOfAlternativesByExperts, FPR[] preferences, Float epsilon) {
        EChangeType[][][] result = new EChangeType[experts][alternatives][alternatives];
        for (int expert = 0; expert < experts; expert++) {
            for (int i = 0; i < alternatives; i++) {
                for (int j = 0; j < alternatives; j++) {
                    if (changePairsOfAlternativesByExperts[expert][i][j]) {
                        // preferences[experts] holds the collective relation that consensusRound
                        // stored one slot past the last expert. A negative difference means the
                        // expert is below the collective, so the advice is to increase.
                        Float difference = preferences[expert].getValue(i, j)
                                - preferences[experts].getValue(i, j);
                        // Differences within the tolerance epsilon, in either direction, produce
                        // no advice even for flagged pairs.
                        if (difference < -epsilon) {
                            result[expert][i][j] = EChangeType.Increase;
                        } else {
                            if (difference > epsilon) {
                                result[expert][i][j] = EChangeType.Decrease;
                            } else {
                                result[expert][i][j] = EChangeType.NotChange;
                            }
                        }
                    } else {
                        result[expert][i][j] = EChangeType.NotChange;
                    }
                }
            }
        }
        return result;
    }

    /**
     * It carries out the changes.
     *
     * @param experts The number of experts.
     * @param alternatives The number of alternatives.
     * @param preferences The experts' preferences.
     * @param changes The changes that must carry out.
     * @return For each expert, the number of advised changes and the number of changes applied.
     */
    private Integer[][] makeChanges(Integer experts, Integer alternatives, FPR[] preferences,
            EChangeType[][][] changes) {
        // 0- Identify the number of changes.
        // 1- Carry out the changes.
        Integer[][] behaviorOfExperts = new Integer[experts][2];
        for (int expert = 0; expert < experts; expert++) {
            behaviorOfExperts[expert][0] = 0;
            behaviorOfExperts[expert][1] = 0;
            // n indexes eChanges and is reset for each expert.
            int n = 0;
            for (int i = 0; i < alternatives; i++) {
                for (int j = 0; j < alternatives; j++) {
                    if (changes[expert][i][j] != EChangeType.NotChange) {
                        behaviorOfExperts[expert][0] = behaviorOfExperts[expert][0] + 1;
                    }
                }
            }
            // One change measure is drawn per advised change. They are consumed in the same
            // row-major order that counted them, via n, so both loops must visit cells
            // identically.
            double[] eChanges = getNChanges(behaviorOfExperts[expert][0]);
            for (int i = 0; i < alternatives; i++) {
                for (int j = 0; j < alternatives; j++) {
                    EChangeType change = changes[expert][i][j];
                    if (change != EChangeType.NotChange) {
                        double changeMeasure = eChanges[n++];
                        // A measure of 0 means the expert ignores that advice. Only nonzero
                        // measures count as applied in behaviorOfExperts[expert][1], which later
                        // drives the expert's weight.
                        if (changeMeasure != 0) {
                            behaviorOfExperts[expert][1] = behaviorOfExperts[expert][1] + 1;
                            // obtain the preference that should change
                            float value = preferences[expert].getValue(i, j);
                            // update the preference.
                            if (change == EChangeType.Increase) {
                                // Increases are clamped at 1 and decreases at 0, keeping the value
                                // inside the fuzzy preference range.
                                if (value <= (1 - changeMeasure)) {
                                    value = (float) (value + changeMeasure);
                                } else {
                                    value = 1f;
                                }
                            } else {
                                if (change == EChangeType.Decrease) {
                                    if ((value - changeMeasure) >= 0) {
                                        value = (float) (value - changeMeasure);
                                    } else {
                                        value = 0f;
                                    }
                                }
                            }
                            // fill the preference symmetrically
                            preferences[expert].setValueSymmetrically(i, j, value);
                        }
                    }
                }
            }
        }
        return behaviorOfExperts;
    }

}
