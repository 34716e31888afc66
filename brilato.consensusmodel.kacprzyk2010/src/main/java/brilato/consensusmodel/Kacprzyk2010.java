package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Consensus model identified by CONSENSUS_MODEL_NAME
 */
public class Kacprzyk2010 extends ConsensusModel {
    /***********************************************************************************
     * Constants used in this class
     ***********************************************************************************/
    /** name of the consensus model */
    private static final String CONSENSUS_MODEL_NAME = "J. Kacprzyk et al. (2010)";

    /** name used for the parameter that includes the aggregation quantifiers */
    private static final String AGGREGATION_QUANTIFIERS = "aggregation_quantifiers";

    /** name used for the parameter that represents the alpha */
    private static final String ALPHA = "alpha";

    /** name used for the parameter that includes the consensus level */
    private static final String CL = "cl";

    /** name used for the parameter that represents the h max */
    private static final String H_MAX = "h_max";

    /**
     * Class attributes
     */
    /**
     * aggregation quantifiers <br/>
     * Key: AGGREGATION_QUANTIFIERS <br/>
     * Possible values: Float[] <br/>
     */
    private Float[] aggregation_quantifiers;

    /**
     * alpha that is used for the alpha-cuts <br/>
     * Key: ALPHA <br/>
     * Possible values: Float <br/>
     */
    private Float alpha;

    /**
     * consensus level <br/>
     * Key: CL <br/>
     * Possible values: Float <br/>
     */
    private Float cl;

    /**
     * Maximum number of rounds <br/>
     * Key: H_MAX <br/>
     * Possible values: Integer <br/>
     */
    private Integer h_max;

    /**
     * consensus degree achieved
     */
    private Float consensus;

    /**
     * number of rounds
     */
    private int h;

    /**
     * number of advises per expert
     */
    private int[] advises;
    
    public Kacprzyk2010() {
    }
    
    
    /**
     * Defines configuration used by the consensus model
     */
    @Override
    protected void setModelConfiguration() {
    }

    /**
     * Obtains values associated to configuration parameters used by the consensus model
     */
    @Override
    protected void obtainConfigurationValues() {
        // The casts throw ClassCastException if a parameter has another type.
        // aggregation_quantifiers needs at least two entries, because indexes 0 and 1 are read.
        aggregation_quantifiers = (Float[]) configuration.getValue(AGGREGATION_QUANTIFIERS);
        alpha = (Float) configuration.getValue(ALPHA);
        cl = (Float) configuration.getValue(CL);
        h_max = (Integer) configuration.getValue(H_MAX);
        // Run state is reset here so that a second execution does not inherit the consensus, round
        // count or advice of a previous one.
        consensus = 0f;
        h = 0;
        advises = null;
    }

    /**
     * Method that is run before saving the results of the first iteration of the consensus model <br/>
     * This method is called during preparation
     */
    @Override
    protected void preFirstSaveRoundResults() {
        int round = 1;
        FPR auxPreferences[] = clonePreferencesUnion(preferences,
                ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives, preferences));
        // Set fuzzy preference relation to a closed fuzzy interval
        CM agreementMatricesBetweenExperts[][] = ConsensusEngine.agreementMatricesBetweenFPRS(ConsensusEngine
                .truncateFPRS(auxPreferences, numberOfExperts), alpha);
        // The initial degree is computed from auxPreferences and the matching group relation. The
        // same two-level OWA as in consensusRound is used, so round 1 is comparable with later
        // rounds.
        Float Q1Matrix[][] = Q1Matrix(agreementMatricesBetweenExperts, aggregation_quantifiers[0],
                aggregation_quantifiers[1]);
        Float consensusDegreeAchieved = ConsensusEngine.upperDiagonalOWA(Q1Matrix, aggregation_quantifiers[0],
                aggregation_quantifiers[1]);
        preSaveRoundResult(round, auxPreferences, consensusDegreeAchieved);
        result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
        // h_max and cl are recorded with the initial degree so that the results state the limits
        // the run was held to.
        result.put(EResultElements.maxround, h_max);
        result.put(EResultElements.consensus_threshold, cl);
        result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
    }

    /**
     * Method that is run before saving the results of a round of the consensus model <br/>
     * This method is called during consensus process, it is called quite before the consensus round
     */
    @Override
    protected void preSaveRoundResults() {
        // Round 1 is saved in preFirstSaveRoundResults, so the round about to run is numbered h +
        // 1.
        preSaveRoundResult(h + 1, preferences, consensus);
    }

    /**
     * Method that is run in every iteration of the consensus model <br/>
     * In every iteration a round of the consensus process is run
     */
    @Override
    protected void consensusRound() {
        CM agreementMatricesBetweenExperts[][] = ConsensusEngine.agreementMatricesBetweenFPRS(ConsensusEngine
                .truncateFPRS(preferences, numberOfExperts), alpha);
        Float Q1Matrix[][] = Q1Matrix(agreementMatricesBetweenExperts, aggregation_quantifiers[0],
                aggregation_quantifiers[1]);
        consensus = ConsensusEngine.upperDiagonalOWA(Q1Matrix, aggregation_quantifiers[0], aggregation_quantifiers[1]);
        // Reset before the check, so that a round that reaches cl reports null advice instead of
        // the previous round's counts.
        advises = null;
        // Advice and preference changes happen only while consensus is below the threshold. A
        // round that reaches cl leaves preferences as they were.
        if (consensus < cl) {
            CM agreementMatricesBetweenAlternatives[][] = ConsensusEngine
                    .agreementMatricesBetweenAlternatives(agreementMatricesBetweenExperts);
            // The same pairwise OWA aggregation is reused, here over agreement between
            // alternatives rather than between experts.
            Float Q3Matrix[][] = Q1Matrix(agreementMatricesBetweenAlternatives, aggregation_quantifiers[0],
                    aggregation_quantifiers[1]);
            Boolean pairsOfAlternativesWithHighDiscrepancy[][] = Kacprzyk2010.pairsOfAlternativesWithHighDiscrepancy(Q3Matrix);
            advises = makeChanges(preferences, pairsOfAlternativesWithHighDiscrepancy);
        }
        // The group relation is recomputed after makeChanges, so the saved round and the next
        // round see a group matching the adjusted expert preferences.
        preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives,
                preferences);
        // h counts completed rounds. It is compared with h_max and reported as
        // number_of_rounds_required.
        h++;
    }

    /**
     * Method that is run after saving the results of a round of the consensus model. <br/>
     * This method is called during consensus process, it is called just after the consensus round
     */
    @Override
    protected void posSaveRoundResults() {
        posSaveRoundResult(preferences, consensus, advises, preferences[numberOfExperts]);
    }

    /**
     * Method in charge of deciding whether or not another iteration of the consensus process must be carried out
     * 
     * @return boolean indicating whether or not another iteration of the consensus process must be carried out. If
     *         needed in some circumstances, another iteration may start again <br/>
     *         This method is called during consensus process, it is called just after the consensus round
     */
    @Override
    protected boolean mustBeCarriedOutAnotherRound() {
        // Stops as soon as cl is reached or h_max rounds have run. For example, with h_max = 10 at
        // most 10 consensusRound calls take place.
        if (consensus < cl && h < h_max) {
            return true;
        }
        return false;
    }

    /**
     * Method where final consensus process results are saved <br/>
     * This method is called during consensus process, it is called last
     */
    @Override
    protected void saveExecutionResults() {
        // The adjusted preferences, including the group relation in the last slot, are written
        // back to the configuration under the key "preferences".
        configuration.setValue(PREFERENCES, preferences);
        result.put(EResultElements.number_of_rounds_required, h);
        result.put(EResultElements.consensus_degree_achieved, consensus);
    }

    /**
     * Obtains a matrix with consensus measures obtained by each pair of experts
     * 
     * @param agreementMatrices
     *            Agreement matrix between experts
     * @param firstQuantifier
     *            first factor that rules the monotonic of the OWA quantifier
     * @param secondQuantifier
     *            second factor that rules the monotonic of the OWA quantifier
     * @return a matrix with consensus measures obtained by each pair of experts
     */
    private static Float[][] Q1Matrix(CM agreementMatrices[][], float firstQuantifier, float secondQuantifier) {
        int elements = agreementMatrices.length;
        Float[][] result = new Float[elements][elements];
        // Only the upper triangle (i < j) is filled. The diagonal and lower cells stay null, so
        // callers must only read cells with i < j.
        for (int i = 0; i < elements - 1; i++)
            for (int j = i + 1; j < elements; j++)
                result[i][j] = ConsensusEngine.upperDiagonalOWA(agreementMatrices[i][j].getCM(), firstQuantifier,
                        secondQuantifier);
        return result;
    }

    /**
     * Identifies which pairs of alternatives have a high discrepancy
     * 
     * @param degreesOfAgreement
     *            degrees of agreement associated to selection pairs of alternatives
     * @return a matrix where a cell is marked as TRUE if the value of that cell is less than or equal to the median
     *         of all the values contained in the matrix
     */
    private static Boolean[][] pairsOfAlternativesWithHighDiscrepancy(Float[][] degreesOfAgreement) {
        int length = degreesOfAgreement.length;
        Boolean[][] result = new Boolean[length][length];
        List<Float> orderedValues = new LinkedList<Float>();
        for (int i = 0; i < length - 1; i++)
            for (int j = i + 1; j < length; j++)
                orderedValues.add(new Float(degreesOfAgreement[i][j]));
        Collections.sort(orderedValues);
        // Get median
        float threashold = orderedValues.get(orderedValues.size() / 2);
        for (int i = 0; i < length - 1; i++)
            for (int j = i + 1; j < length; j++) {
                // Values equal to the median are marked too, so at least half of the pairs are
                // flagged on every call.
                if (degreesOfAgreement[i][j] <= threashold)
                    result[i][j] = true;
                else
                    result[i][j] = false;
            }
        return result;
    }

    /**
     * Applies all required changes according to this consensus model
     * 
     * @param preferences
     *            preferences of each expert
     * @param pairsOfAlternativesWithHighDiscrepancy
     *            marks which selection pairs of alternatives have a high discrepancy
     * 
     * @return array that contains how many advices has received every expert
     */
    private int[] makeChanges(FPR preferences[], Boolean[][] pairsOfAlternativesWithHighDiscrepancy) {
        // The last slot of preferences holds the group relation (it is reassigned after each
        // round), so only the first length - 1 entries are experts and receive advice.
        int experts = preferences.length - 1;
        int[] result = new int[experts];
        for (int i = 0; i < experts; i++)
            result[i] = 0;
        int alternatives = pairsOfAlternativesWithHighDiscrepancy.length;
        int numberOfChanges = 0;
        EChangeType[][][] changes = new EChangeType[experts][alternatives][alternatives];
        // Bounds are stored only for flagged pairs with i < j. All other cells stay null and are
        // never read.
        Float[][] lowerValues = new Float[alternatives][alternatives];
        Float[][] upperValues = new Float[alternatives][alternatives];
        // obtain lower and upper values for all alternatives
        float auxValue;
        for (int i = 0; i < alternatives - 1; i++)
            for (int j = i + 1; j < alternatives; j++) {
                if (pairsOfAlternativesWithHighDiscrepancy[i][j]) {
                    // Sentinels 2 and -1 lie outside [0, 1], so the first expert's value always
                    // replaces both. This relies on values staying in [0, 1], which the clamp
                    // below keeps.
                    lowerValues[i][j] = 2f;
                    upperValues[i][j] = -1f;
                    for (int k = 0; k < experts; k++) {
                        auxValue = preferences[k].getValue(i, j);
                        if (auxValue < lowerValues[i][j])
                            lowerValues[i][j] = auxValue;
                        if (auxValue > upperValues[i][j])
                            upperValues[i][j] = auxValue;
                    }
                    for (int k = 0; k < experts; k++) {
                        auxValue = preferences[k].getValue(i, j);
                        // If every expert gives the same value, lower equals upper and the first
                        // branch wins, so all experts are marked Increase for that pair.
                        if (auxValue == lowerValues[i][j]) {
                            changes[k][i][j] = EChangeType.Increase;
                            numberOfChanges++;
                        } else if (auxValue == upperValues[i][j]) {
                            changes[k][i][j] = EChangeType.Decrease;
                            numberOfChanges++;
                        }
                    }
                }
            }

        // One change amount is produced per marked cell and consumed in order through pos. The
        // loop below must therefore visit exactly numberOfChanges non-null cells, or pos would run
        // past the array.
        double[] changesToMake = getNChanges(numberOfChanges);
        int pos = 0;
        for (int i = 0; i < alternatives - 1; i++)
            for (int j = i + 1; j < alternatives; j++)
                for (int k = 0; k < experts; k++)
                    if (changes[k][i][j] != null) {
                        // Only Increase and Decrease are ever stored here, so the null check is
                        // what actually filters the cells.
                        if (changes[k][i][j] != EChangeType.NotChange) {
                            result[k]++;
                            // make the change
                            auxValue = (float) changesToMake[pos++];
                            if (EChangeType.Decrease == changes[k][i][j]) {
                                auxValue *= -1f;
                            }
                            auxValue += preferences[k].getValue(i, j);
                            // range it between 0 and 1
                            if (auxValue > 1f) {
                                auxValue = 1f;
                            } else if (auxValue < 0f)
                                auxValue = 0f;
                            // Only cells with i < j are written here, and the symmetric setter is
                            // left to handle the mirrored cell.
                            preferences[k].setValueSymmetrically(i, j, auxValue);
                        }
                    }
        return result;
    }
}
