/*
 * Runs an iterative consensus process over experts' fuzzy preference relations, with expert
 * weights that adapt to how far each expert follows the advice. Each round first updates alpha and
 * beta, the per-expert scores and the weights from the previous round's behaviour. It then
 * computes the consensus degree cr from similarity matrices weighted by the raw weights. When cr
 * is below mu, it flags pairs and experts, moves their values towards the collective matrix in
 * slot numberOfExperts and records advised versus applied changes for the next round. Rounds
 * continue while cr < mu and h < maxrounds.
 */
package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

public class Quesada2015 extends ConsensusModel {
  
  private static final String CONSENSUS_MODEL_NAME = "F. Quesada et al. (2015)"; 
    
  // Modifiable parameters
	private static final String MU = "mu";
	private static final String MAX_ROUNDS = "max_rounds";
	private static final String EPSILON = "epsilon";
  private static final String ALPHA = "alpha";
  private static final String BETA = "beta";
  private static final String INCREMENT = "increment";
  private static final String H_START = "h_start";
  private static final String ETA = "eta";
  private static final String G = "g";

  // Model parameters
  private Float mu;
  private Integer maxrounds;
  private Float epsilon;
  private Float alpha;
  private Float beta;
  private Float increment;
  private Integer h_start;
  private Float eta;
  private Float g;

  // Proper variables of the model
  private Float weights[];
  /**
   * Derived from weights after each update; used only to build the collective matrix, while
   * consensus uses the raw weights.
   */
  private Float normalizedWeights[];
  /**
   * Per expert: index 0 counts advised changes and index 1 counts applied ones (nonzero measure),
   * so index 1 never exceeds index 0.
   */
  private Integer behaviorsOfExperts[][];
  private float ccs[];
  private float cdt[];
  /**
   * Rounds completed; consensusRound increments it at its end, so during round k it holds k - 1.
   */
  private int h;
  private Float cr;
  /**
   * Number of advised changes per expert in the last round, or null when that round needed none.
   */
  private int advises[];
  
  
  @Override
  protected void setModelConfiguration() {
  }

  
  @Override
  protected void obtainConfigurationValues() {
    this.mu = (Float) configuration.getValue(MU);
    this.maxrounds = (Integer) configuration.getValue(MAX_ROUNDS);
    this.epsilon = (Float) configuration.getValue(EPSILON);
    this.alpha = (Float) configuration.getValue(ALPHA);
    this.beta = (Float) configuration.getValue(BETA);
    this.increment = (Float) configuration.getValue(INCREMENT);
    this.h_start = (Integer) configuration.getValue(H_START);
    this.eta = (Float) configuration.getValue(ETA);
    this.g = (Float) configuration.getValue(G);
        
    // Every weight starts at g, the neutral value of the update rule, while normalized weights
    // start uniform, e.g. 4 experts give 0.25 each.
    this.weights = new Float[numberOfExperts]; 
    this.normalizedWeights = new Float[numberOfExperts];

    float w = 1f / numberOfExperts;
    
    for (int i = 0; i < numberOfExperts; i++) {
      this.weights[i] = this.g;
      this.normalizedWeights[i] = w;
    }
    // Stays null until makeChanges runs; setLinguisticQuantifierValues reads it only once h > 0.
    this.behaviorsOfExperts = null;
    this.ccs = new float[numberOfExperts];
    this.cdt = new float[numberOfExperts];
    this.h = 0;
    this.cr = 0f;
    this.advises = null;
  }
  
  
  @Override
  protected void preFirstSaveRoundResults() {
    int round = 1;
    
    // Consensus is measured on the given preferences joined with a collective matrix built from
    // the uniform normalized weights, stored as round 1.
    FPR auxPreferences[] = clonePreferencesUnion(preferences, ConsensusEngine.groupPreferences(
      numberOfExperts, numberOfAlternatives, preferences, normalizedWeights));
    CM sm_matrices[][] = ConsensusEngine.similarityMatrices(numberOfExperts, numberOfAlternatives, auxPreferences);
    CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(numberOfExperts,
      numberOfAlternatives, sm_matrices, weights);
    Float ac[] = ConsensusEngine.alternativesConsensus(numberOfAlternatives, cm);
    Float consensusDegreeAchieved = ConsensusEngine.consensusBasedOnAlternativesConsensus(numberOfAlternatives, ac);
    
    this.preSaveRoundResult(round, auxPreferences, consensusDegreeAchieved);
    
    // Stores the starting consensus and the fixed run parameters next to the per-round results.
    result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
    result.put(EResultElements.maxround, maxrounds);
    result.put(EResultElements.consensus_threshold, mu);
    result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
  }
  
  
  @Override
  protected void preSaveRoundResults() {
    // Round number is h + 1 because h counts completed rounds; cr is the value left by the last
    // completed round.
    this.preSaveRoundResult(h + 1, preferences, cr);
  }
  
  
  @Override
  protected void consensusRound() {
    setLinguisticQuantifierValues();
    
    CM sm_matrices[][] = ConsensusEngine.similarityMatrices(numberOfExperts, numberOfAlternatives, preferences);
    CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(
      numberOfExperts, numberOfAlternatives, sm_matrices, weights);
    Float ac[] = ConsensusEngine.alternativesConsensus(numberOfAlternatives, cm);
    
    cr = ConsensusEngine.consensusBasedOnAlternativesConsensus(numberOfAlternatives, ac);
    
    // Cleared first so a round that reaches mu reports no advice.
    advises = null;
    
    // Slot numberOfExperts of preferences holds the collective matrix; calculeChanges,
    // posSaveRoundResults and the final ranking read it from there, so it is written every round.
    preferences[numberOfExperts] = ConsensusEngine.groupPreferences(
      numberOfExperts, numberOfAlternatives, preferences, normalizedWeights);
    // Below the threshold the three stages narrow down: pairs with low consensus, then experts
    // farther from the collective than average, then the direction of each change.
    if (cr < mu) {
      CM proximityMatrices[] = ConsensusEngine.similarityMatricesRespectCollective(
          numberOfExperts, numberOfAlternatives, preferences, preferences[numberOfExperts]);
      Boolean pairsOfAlternativesToChange[][] =
          identifyPairsOfAlternativesToChange(numberOfAlternatives, ac, cr, cm); 
    
      CM proximityAverageMatrix = ConsensusEngine.similarityAverageMatrix(
          numberOfExperts, numberOfAlternatives, proximityMatrices);

      Boolean changePairsOfAlternativesByExperts[][][] = identifyChangePairsOfAlternativesByExperts(
        numberOfExperts, numberOfAlternatives, 
        pairsOfAlternativesToChange, proximityMatrices, proximityAverageMatrix);

      EChangeType changes[][][] = calculeChanges(
        numberOfExperts, numberOfAlternatives, changePairsOfAlternativesByExperts, preferences, epsilon);

      behaviorsOfExperts = makeChanges(numberOfExperts, numberOfAlternatives, preferences, changes);
        
      // Each count equals behaviorsOfExperts[expert][0], as both count cells not marked NotChange.
      advises = new int[numberOfExperts];

      for (int expert = 0; expert < numberOfExperts; expert++) {
        advises[expert] = 0;
        for (int a1 = 0; a1 < numberOfAlternatives; a1++) {
          for (int a2 = 0; a2 < numberOfAlternatives; a2++) {
            if (changes[expert][a1][a2] != EChangeType.NotChange) {
              advises[expert]++;        
            }
          }
        }
      } 
    }
    
    h++;
  }
  
  
  @Override
  protected void posSaveRoundResults() {
    this.posSaveRoundResult(preferences, cr, advises, preferences[numberOfExperts]);
  }
  
  
  @Override
  protected boolean mustBeCarriedOutAnotherRound() {
    // With maxrounds = 10 the tenth round leaves h = 10 and stops the loop even if cr is still
    // below mu.
    if (cr < mu && h < maxrounds) {
      return true;
    }
    return false;
  }
  
  
  @Override
  protected void saveExecutionResults() {
    // The preferences changed across the rounds are written back, and h gives the number of rounds
    // carried out.
    configuration.setValue(PREFERENCES, preferences);
    result.put(EResultElements.number_of_rounds_required, h);
    result.put(EResultElements.consensus_degree_achieved, cr);
  }
  
  
  private void setLinguisticQuantifierValues() {
    float eta2;
    
    // Since h is rounds completed, with h_start = 3 alpha and beta start rising in the third
    // round; alpha is capped at 0.9 and beta at 1.
    if (h >= h_start - 1) { 
      if (alpha < 0.9f) {
        if ((alpha + increment) < 0.9f) {
          alpha += increment;
        } else {
          alpha = 0.9f;
        }
      }
      if (beta < 1f) {
        if ((beta + increment) < 1f) {
          beta += increment;
        } else {
          beta = 1f;
        }
      }
    }
    
    if (h > 0) {
      eta2 = 1f - eta;
      float totalNumberOfAssesments = numberOfAlternatives * (numberOfAlternatives - 1f);
      //ccs
    
      for (int i = 0; i < numberOfExperts; i++) {
        // An expert who got no advice scores 1, the top score.
        if (behaviorsOfExperts[i][0] == 0) {
          ccs[i] = 1f;
        } else {
          // Mixes the share of advice applied with how few advised cells were left unapplied; with
          // eta in [0, 1] the score stays in [0, 1], e.g. eta 0.5, 4 advised and 3 applied on 4
          // alternatives give 0.375 + 0.458 = 0.833.
          float ratioAdvices = behaviorsOfExperts[i][1] / (float)behaviorsOfExperts[i][0];
          float leftPart = eta * ratioAdvices;
          float differenceAdvices = (float)behaviorsOfExperts[i][0] - behaviorsOfExperts[i][1];
          // totalNumberOfAssesments is n*(n-1), the off-diagonal cells; e.g. with 4 alternatives
          // it is 12, so 4 advised and 3 applied give 1 - 1 / 12 here.
          float rightPart = eta2 * (1f - (differenceAdvices / totalNumberOfAssesments));
          ccs[i] = leftPart + rightPart;
        }
      }
  
      //cdt
      for (int i = 0; i < numberOfExperts; i++) {
        // Linear ramp between alpha and beta, e.g. alpha 0.3, beta 0.8 and a score of 0.55 give
        // 0.25 / 0.5 = 0.5.
        if (ccs[i] < alpha) {
          cdt[i] = 0f;
        } else if (ccs[i] < beta) {
          cdt[i] = (ccs[i] - alpha) / (beta - alpha);
        } else {
          cdt[i] = 1f;
        }
      }
  
      //weigths
      for (int i = 0; i < numberOfExperts; i++) {
        // Combines old weight and cdt with g as neutral value, so cdt equal to g leaves a weight
        // unchanged; g must lie strictly between 0 and 1 to avoid division by zero. With g 0.5 and
        // weight 0.5, cdt 1 gives 1 and cdt 0 gives 0, while weight 0.8 and cdt 0.2 fall in the
        // mixed case and average to 0.5.
        if (weights[i] <= g && cdt[i] <= g) {
          weights[i] = (weights[i] * cdt[i]) / g;
        } else if (weights[i] >= g && cdt[i] >= g) {
          weights[i] = (weights[i] + cdt[i] - (weights[i] * cdt[i]) - g) / (1f - g);
        } else {
          weights[i] = (weights[i] + cdt[i]) / 2f;
        }
      }
      normalizedWeights = ConsensusEngine.normalize(weights);
    }
  }
  
  
  private static Boolean[][] identifyPairsOfAlternativesToChange(
        Integer alternatives,
        Float ac[], 
        Float cr,
        CM cm) {
    
    Boolean result[][] = new Boolean[alternatives][alternatives];
    Boolean change;
    
    for (int i = 0; i < alternatives; i++) {
      for (int j = 0; j < alternatives; j++) {
        change = false;
        // Flags off-diagonal pair (i, j) only when both the consensus on alternative i and the
        // consensus matrix cell fall below the overall degree cr.
        if ((i != j) && ((ac[i] < cr) && (cm.getValue(i, j) < cr))) {
          change = true;
        }
        result[i][j] = change;
      }
    }
    
    return result;
  }
  
  
  private static Boolean[][][] identifyChangePairsOfAlternativesByExperts(
      Integer experts, 
      Integer alternatives,
      Boolean pairsOfAlternativesToChange[][],
      CM proximityMatrices[],
      CM proximityAverageMatrix) {
    Boolean result[][][] = new Boolean[experts][alternatives][alternatives];
    Boolean change;
  
    for (int expert = 0; expert < experts; expert++) {
      for (int i = 0; i < alternatives; i++) {
        for (int j = 0; j < alternatives; j++) {
          change = false;
          // An expert is advised on a flagged pair only when their proximity to the collective is
          // below the average proximity of all experts.
          if (pairsOfAlternativesToChange[i][j] && 
              (proximityMatrices[expert].getValue(i, j) < 
              proximityAverageMatrix.getValue(i, j))) {
            change = true;
          }
          result[expert][i][j] = change;
        }
      }
    }  
    return result;
  }

  
  private static EChangeType[][][] calculeChanges(
        Integer experts,
        Integer alternatives,
        Boolean changePairsOfAlternativesByExperts[][][],
        FPR preferences[],
        Float epsilon) {
    EChangeType result[][][] = new EChangeType[experts][alternatives][alternatives];
    Float difference;
    
    for (int expert = 0; expert < experts; expert++) {
      for (int i = 0; i < alternatives; i++) {
        for (int j = 0; j < alternatives; j++) {
          if (changePairsOfAlternativesByExperts[expert][i][j]) {
            // Index experts is the collective slot; e.g. expert 0.3, collective 0.6 and epsilon
            // 0.05 give -0.3, so Increase, while gaps within epsilon are left unchanged.
            difference = preferences[expert].getValue(i, j) - preferences[experts].getValue(i, j);
            if (difference < -epsilon) {
              result[expert][i][j] = EChangeType.Increase;
            } else if (difference > epsilon) {
              result[expert][i][j] = EChangeType.Decrease;
            } else {
              result[expert][i][j] = EChangeType.NotChange;
            }
          } else {
            result[expert][i][j] = EChangeType.NotChange;
          }
        }
      }
    }
    
    return result;
  }
  

  private Integer[][] makeChanges(
        Integer experts,
        Integer alternatives,
        FPR preferences[],
        EChangeType changes[][][]) {
    Integer[][] behaviorOfExperts = new Integer[experts][2];
    double eChanges[];
    EChangeType change;
    float value;
    double changeMeasure;
    // Index into eChanges, reset per expert so measures are consumed in the same row-major order
    // the advised cells were counted.
    int n = 0;
    
    for (int expert = 0; expert < experts; expert++) {
      behaviorOfExperts[expert][0] = 0;
      behaviorOfExperts[expert][1] = 0;
      n = 0;
      
      for (int i = 0; i < alternatives; i++) {
        for (int j = 0; j < alternatives; j++) {
          if (changes[expert][i][j] != EChangeType.NotChange) {
            behaviorOfExperts[expert][0]++;
          }
        }
      }
      
      // One measure is fetched per advised cell; a zero measure means the expert skipped that
      // advice and it is not counted as applied.
      eChanges = getNChanges(behaviorOfExperts[expert][0]);
      
      for (int i = 0; i < alternatives; i++) {
        for (int j = 0; j < alternatives; j++) {
          change = changes[expert][i][j];
          if (change != EChangeType.NotChange) {
            changeMeasure = eChanges[n++];
            if (changeMeasure != 0.0) {
              behaviorOfExperts[expert][1]++;
              value = preferences[expert].getValue(i, j);
              if (change == EChangeType.Increase) {
                // Results are clamped to [0, 1], e.g. 0.9 raised by 0.2 becomes 1 since 0.9
                // exceeds 0.8.
                if (value <= (1.0 - changeMeasure)) {
                  value += changeMeasure;
                } else {
                  value = 1f;
                }
              } else if (change == EChangeType.Decrease) {
                if ((value - changeMeasure) >= 0.0) {
                  value -= changeMeasure;
                } else {
                  value = 0f;
                }
              }
              
              preferences[expert].setValueSymmetrically(i, j, value);
            }
          }
        }
      }
    }
    return behaviorOfExperts;
  }
}
