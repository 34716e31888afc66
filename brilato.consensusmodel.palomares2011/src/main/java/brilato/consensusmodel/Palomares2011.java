package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

public class Palomares2011 extends ConsensusModel {
	/**
	 * Constants
	 */
	private static final String CONSENSUS_MODEL_NAME = "I. Palomares et al. (2011)";

	/**
	 * Configuration parameters names
	 */
	private final static String WEIGHTS = "weights";
	private static final String MAX_ROUNDS = "max_rounds";
	private static final String MU = "mu";
	private static final String EPSILON = "epsilon";
	private static final String UPDATE_COEFFICIENT = "update_coefficient";
	
	/**
	 * Configuration parameters variables
	 */
	private Float[] weights;
	private Integer maxrounds;
	private Float mu;
	private Float epsilon;
	private Float update_coefficient;
		
	/**
	 * Estado de la ejecucion: ronda actual, grado de consenso y consejos por experto.
	 */
	private int round;
	private Float cr;
	private int[] advises;
	
	/**
	 * 
	 * Metodos y funciones
	 * 
	 */
	protected void setModelConfiguration() {
	}

	/**
	 * Obtain configuration values
	 */
	protected void obtainConfigurationValues()
	{
		weights = (Float[]) configuration.getValue(WEIGHTS);
		maxrounds = (Integer) configuration.getValue(MAX_ROUNDS);
		mu = (Float) configuration.getValue(MU);
		epsilon = (Float) configuration.getValue(EPSILON);
		update_coefficient = (Float) configuration.getValue(UPDATE_COEFFICIENT);

		/* Inicializamos valores */
		round = 0;
		cr = 0.0f;
		advises = null;
    }
	
	@Override
	protected void preFirstSaveRoundResults(){
		// Local round shadows the field on purpose: the initial state is always saved as round 1,
		// while the field stays 0 until consensusRound runs.
		int round = 1;
		// Obtenemos la preferencia colectiva para calcular las matrices de proximidad
		FPR auxPreferences[] = clonePreferencesUnion(preferences, ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives, preferences, weights));
		CM sm_matrices[][] = ConsensusEngine.similarityMatrices(numberOfExperts, numberOfAlternatives, auxPreferences);
		CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(numberOfExperts, numberOfAlternatives,sm_matrices);
		Float[] ac = ConsensusEngine.alternativesConsensus(numberOfAlternatives, cm);
		Float consensusDegreeAchieved = ConsensusEngine.consensusBasedOnAlternativesConsensus(numberOfAlternatives, ac);

		preSaveRoundResult(round,auxPreferences, consensusDegreeAchieved);

		/* Saves configuration values */
		result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
		result.put(EResultElements.maxround, maxrounds);
		result.put(EResultElements.consensus_threshold, mu);
        result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);		
    }

	/**
	 * Uses round+1 because round counts only the rounds already finished, so the round about to be
	 * saved is one ahead; the first save is done separately with round 1 in
	 * preFirstSaveRoundResults.
	 */
	protected void preSaveRoundResults()
	{
		preSaveRoundResult(round+1, preferences, cr);
    }
	
	/**
	 * Ejecucion del Modelo de Consenso.
	 */
	protected void consensusRound(){
		CM sm_matrices[][] = ConsensusEngine.similarityMatrices(numberOfExperts, numberOfAlternatives, preferences);
		CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(numberOfExperts, numberOfAlternatives,sm_matrices);
		Float[] ac = ConsensusEngine.alternativesConsensus(numberOfAlternatives, cm);
		
		cr = ConsensusEngine.consensusBasedOnAlternativesConsensus(numberOfAlternatives, ac);
		/**
		 * Si no se cumplen los requisitos necesarios para el consenso se realizan los cambios necesarios
		 */	
		advises = null;
		// Obtenemos la preferencia colectiva en cada ronda, tambien en la que alcanza el consenso
		preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives, preferences, weights);
		// Changes are computed and applied only below the threshold mu; when cr >= mu advises
		// stays null and the preferences are left untouched.
		if (cr < mu)
		{
			// Obtenemos las matrices de proximidad respecto a la preferencia colectiva
			CM proximityMatrices[] = ConsensusEngine.similarityMatricesRespectCollective(numberOfExperts, numberOfAlternatives, preferences,preferences[numberOfExperts]);
		
			// Identificamos los pares de alternativas a cambiar
			Boolean[][] pairsOfAlternativesToChange = identifyPairsOfAlternativesToChange(numberOfAlternatives,ac,cr,cm);	
			
			// Identificamos si los pares de alternativas hay que moverlos por experto
			CM proximityAverageMatrix = ConsensusEngine.similarityAverageMatrix(numberOfExperts, numberOfAlternatives, proximityMatrices);
			Boolean[][][] changePairsOfAlternativesByExperts = identifyChangePairsOfAlternativesByExperts(numberOfExperts,numberOfAlternatives,pairsOfAlternativesToChange,proximityMatrices,proximityAverageMatrix);
			
			// Calculamos los cambios necesarios
			EChangeType[][][] changes = calculeChanges(numberOfExperts,numberOfAlternatives,changePairsOfAlternativesByExperts,preferences,epsilon);

			// Se hacen los cambios en las preferencias actuales
			makeChanges(numberOfExperts,numberOfAlternatives,preferences,changes,update_coefficient);

			// Counts the cells each expert is advised to change; a pair and its mirror count
			// separately if both are flagged.
			advises = new int[numberOfExperts];
			for (int expert=0; expert < numberOfExperts; expert++){
				advises[expert] = 0;
				for (int a1 = 0; a1 < numberOfAlternatives; a1++) {
					for (int a2 = 0; a2 < numberOfAlternatives; a2++) {
						if (changes[expert][a1][a2] != EChangeType.NotChange) {
							advises[expert] = advises[expert]+1;
						}
					}		
				}
			}
		}
		// Incremented even when consensus is reached, so round equals the number of consensusRound
		// calls made.
		round++;		
	}

	/**
	 * Ejecutamos el metodo predefinido de guardar resultados por round.
	 */
	protected void posSaveRoundResults(){
		posSaveRoundResult(preferences, cr, advises, preferences[numberOfExperts]);
    }	
	
	/**
	 * Este metodo debe indicar si se deben de realizar mas rounds de consenso.
	 */
	protected boolean mustBeCarriedOutAnotherRound()
	{
		// Stops either on reaching mu or after maxrounds calls of consensusRound, whichever comes
		// first.
		if (cr < mu && round < maxrounds ){
		    return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Guardamos los resultados de la ejecucion.
	 */
	protected void saveExecutionResults()
	{
		configuration.setValue(PREFERENCES, preferences);
		result.put(EResultElements.number_of_rounds_required, round);
		result.put(EResultElements.consensus_degree_achieved, cr);
	}
	
	/** 
	 * Algoritmo de identificacion de pares de alternativas a cambiar.
	 * Identifica pares de alternativas a cambiar
	 * @param cr
	 * @param ac
	 * @return pairsOfAlternativesToChange - Matriz booleana con true o false si la pareja debe cambiar
	 */
	private static Boolean[][] identifyPairsOfAlternativesToChange(Integer alternatives, Float[] ac, Float cr, CM cm)
	{		
		Boolean[][] pairsOfAlternativesToChange = new Boolean[alternatives][alternatives];		
		
		for (int i = 0; i<alternatives; i++) {
			for (int j = 0; j<alternatives; j++) {
				Boolean change = false;
				// A pair is flagged only off the diagonal, when both the row alternative's
				// consensus and the pair's own consensus fall below the global degree cr.
				if (i != j && (ac[i] < cr) && (cm.getValue(i, j) < cr)) {
					change = true;
				} 
				pairsOfAlternativesToChange[i][j] = change; 
			}
		}		
		return pairsOfAlternativesToChange;
	}

	/** 
	 * Identifica pares de alternativas a cambiar por expertos 
	 * @param experts
	 * @param alternatives
	 * @param pairsOfAlternativesToChange
	 * @param proximityMatrices
	 * @param proximityAverageMatrix
	 * @return changePairsOfAlternativesByExperts - Matriz booleana con true o false si la pareja debe cambiar del experto seleccionado
	 */
	private static Boolean[][][] identifyChangePairsOfAlternativesByExperts(
			Integer experts, Integer alternatives, Boolean[][] pairsOfAlternativesToChange, CM[] proximityMatrices, CM proximityAverageMatrix) {
		
		Boolean[][][] changePairsOfAlternativesByExperts = new Boolean[experts][alternatives][alternatives];

		for (int expert = 0; expert < experts; expert++){
			for (int i = 0; i < alternatives; i++) {
				for (int j = 0; j < alternatives; j++) {
					Boolean change = false;
					// No sera necesario comprobar diagonal, porque estara a false  
					if (pairsOfAlternativesToChange[i][j]) {
						// Among flagged pairs, only experts whose proximity to the collective is
						// below the average proximity are asked to move.
						if (proximityMatrices[expert].getValue(i, j) < proximityAverageMatrix.getValue(i, j)) {
							change = true;
						}
					}
					changePairsOfAlternativesByExperts[expert][i][j] = change;
				}
			}						
		}
		return changePairsOfAlternativesByExperts;
	}


	/** 
	 * Calcula los cambios a realizar
	 * @param changePairsOfAlternativesByExperts pares de alternativas a cambiar por los expertos
	 * @param epsilon parametro epsilon para saber si se incrementa, decrementa o no hay cambio
	 * @return changes - cambios a realizar
	 */
	private static EChangeType[][][] calculeChanges(
			Integer experts, Integer alternatives, Boolean[][][] changePairsOfAlternativesByExperts, FPR[] preferences, Float epsilon) {
		
		EChangeType[][][] result = new EChangeType[experts][alternatives][alternatives];

		for (int expert = 0; expert < experts; expert++){
			for (int i = 0; i < alternatives; i++) {
				for (int j = 0; j < alternatives; j++) {
					if (changePairsOfAlternativesByExperts[expert][i][j] == true) {								
						// preferences[experts] is the collective stored by consensusRound. Example
						// with epsilon 0.05: expert 0.3, collective 0.6 gives -0.3, below -0.05,
						// so Increase; a gap within [-0.05, 0.05] gives NotChange.
						Float difference = preferences[expert].getValue(i, j)- preferences[experts].getValue(i, j);
						if (difference<-epsilon) {
							result[expert][i][j] = EChangeType.Increase;
						} else if (difference>epsilon) {
							result[expert][i][j] = EChangeType.Decrease;
						}else {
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

	/** 
	 * Realiza los cambios en las preferencias actuales
	 * @param preferences - preferencias actuales
	 * @param changes - cambios a realizar
	 * @param updateCoeficient - coeficiente de actualizacion
	 */
	private static void makeChanges(
			Integer experts, Integer alternatives, FPR[] preferences, EChangeType[][][] changes, Float updateCoeficient) {
		// Changes
		for (int expert = 0; expert < experts; expert++){
			for (int i = 0; i < alternatives; i++) {
				for (int j = 0; j < alternatives; j++) {
					EChangeType change = changes[expert][i][j];
					if (change != EChangeType.NotChange) {
						float value = preferences[expert].getValue(i, j);					
						// Se ajusta el valor con el coeficiente, acotado a [0, 1]
						if (change == EChangeType.Increase) {
							// Clamps to 1 instead of exceeding it. Example with coefficient 0.1:
							// 0.85 becomes 0.95, while 0.95 becomes 1.
							if (value <=  1-updateCoeficient) {
								value = value + updateCoeficient;
							} else {
								value = 1;
							}
						} else if (change == EChangeType.Decrease) {
							// Clamps to 0 instead of going negative. Example with coefficient 0.1:
							// 0.05 becomes 0.
							if (value - updateCoeficient >= 0) {
								value = value - updateCoeficient;
							} else {
								value = 0;
							}
						} 
						// Writes symmetrically, so changing (i, j) also updates (j, i); a later
						// pass over (j, i) in this loop then reads the already updated value.
						preferences[expert].setValueSymmetrically(i, j, value);
					}
				}
			}
		}
	}
}
