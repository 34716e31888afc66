package brilato.consensusmodel;

import brilato.consensusmodel.definition.EResultElements;
import brilato.fpr.FPR;

/**
 * Consensus rounds move the experts farthest from the weighted collective preference towards it,
 * until the biggest individual consensus index no longer exceeds the limit.
 */
public class Wu2012 extends ConsensusModel 
{
	// Consensus model name
	private static final String CONSENSUS_MODEL_NAME = "Z. Wu et al. (2012)";
	// Constant names for Wu2012 parameters
	private static final String ICIS = "icis";
	private static final String WEIGHTS = "weights";
	private static final String ICI_LIMIT = "ici_limit";
	private static final String H_MAX = "h_max";
	private static final String NU = "nu";	
	
	// Consensus model parameters
	// Float[] Experts Weights
	private Float[] weights;
	// Float ICI Limit to achieve
	private Float ici_limit;
	// Integer Maximun number of consensus rounds to carry out
	private Integer h_max;
	// Float Coefficient to use when updating preferences
	private Float nu;
	// Float[] Individual Consensus Indexes
	private Float[] icis;
	// Float Biggest ICI
	private Float biggestICI;
	// Integer Number of rounds performed
	private int h;

	protected void setModelConfiguration() 
	{
		try
		{
			// One ICI per expert, starting at 0, before any round computes real values.
			Float[] icis = new Float[numberOfExperts];
			
			for (int i = 0; i < numberOfExperts; i++)
			{
				icis[i] = 0.0F;
			}

			configuration.setValue(ICIS, icis);
			
			validConfiguration = true;
		}
		catch (Exception e)
		{
			// Any failure while building the default ICIs marks the whole configuration invalid
			// instead of propagating.
			validConfiguration = false;
		}
	}

	protected void obtainConfigurationValues() 
	{
		weights = (Float[]) configuration.getValue(WEIGHTS);
		ici_limit = (Float) configuration.getValue(ICI_LIMIT);
		h_max = (Integer) configuration.getValue(H_MAX);		
		nu = (Float) configuration.getValue(NU);
		icis = (Float[]) configuration.getValue(ICIS);
		// Reset here so each execution starts at round 0 with no consensus degree carried over.
		biggestICI = 0.0F;
		h = 0;
	}

	protected void preFirstSaveRoundResults() 
	{
		FPR[] auxPreferences;
		Float[] auxICIS;
		Float consensusDegreeAchieved;
		int round = 1;
		
		// Perform round 0 to have an initial value for results saving.
		// Group Preferences of the experts to obtain the collective preference.
		auxPreferences = clonePreferencesUnion(preferences, ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives, preferences, weights));
		// Obtain ICIs for each expert regarding collective preference
		auxICIS = ConsensusEngine.calculateIndividualConsensusIndexes(numberOfExperts, numberOfAlternatives, auxPreferences, auxPreferences[numberOfExperts]);
		// Search for the biggest ICI. This is the Consensus Degree achieved.
		consensusDegreeAchieved = searchBiggest(auxICIS);
		// Save Consensus Round 0 information
		preSaveRoundResult(round, auxPreferences, consensusDegreeAchieved);
		result.put(EResultElements.initial_consensus_degree, consensusDegreeAchieved);
		result.put(EResultElements.maxround, h_max);
		result.put(EResultElements.consensus_threshold, ici_limit);
		result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
	}

	private static Float searchBiggest(Float[] elements) 
	{
		// NaN marks "not yet set", so an empty array returns NaN, and a NaN element is in effect
		// skipped.
		Float biggest = Float.NaN;
		
		for (Float element: elements) 
		{
			// Initialisation for the first value
			if (biggest.isNaN()) 
			{
				biggest = element;
			} 
			else 
			{
				if (element > biggest) 
				{
					biggest = element;
				}
			}
		}

		return biggest;
	}

	protected void preSaveRoundResults() 
	{
		preSaveRoundResult(h + 1, preferences, biggestICI);
	}

	protected void consensusRound() 
	{
		// Group Preferences of the experts to obtain the collective preference.
		preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives, preferences, weights);
		// Obtain ICIs for each expert regarding collective preference
		icis = ConsensusEngine.calculateIndividualConsensusIndexes(numberOfExperts, numberOfAlternatives, preferences, preferences[numberOfExperts]);
		// Search for the biggest ICI. This is the Consensus Degree achieved.
		biggestICI = searchBiggest(icis);
		
		// The update runs only while the threshold is still exceeded; an ICI equal to ici_limit
		// counts as consensus reached.
		if (biggestICI > ici_limit)
		{
			// Update Preferences based on the Update Coefficient
			updatePreferences(numberOfExperts, numberOfAlternatives, nu, preferences, icis, biggestICI);
		}
		
		// Incremented after the round, so h counts completed rounds and preSaveRoundResults labels
		// the coming one h + 1.
		h++;
	}

	protected void posSaveRoundResults() 
	{
		posSaveRoundResult(preferences, biggestICI, null);
	}

	protected boolean mustBeCarriedOutAnotherRound() 
	{
		// Stops on consensus or after h_max rounds; with h_max of 0 no further round is requested.
		if ((biggestICI > ici_limit) && (h < h_max)) 
		{
			return true;
		}
		else 
		{
			return false;		
		}
	}

	protected void saveExecutionResults() 
	{
		configuration.setValue(PREFERENCES, preferences);
		result.put(EResultElements.number_of_rounds_required, h);
		result.put(EResultElements.consensus_degree_achieved, biggestICI);
	}

	private static void updatePreferences(Integer experts, Integer alternatives, Float nu, FPR[] preferences, Float[] icis, Float biggestICI) 
	{
		for (int i = 0; i < experts; i++)
		{
			// Every expert whose ICI equals the biggest one updates its preferences
			if (biggestICI.equals(icis[i]))
			{
				// preferences[experts] holds the collective preference, so the preferences array
				// must have numberOfExperts + 1 slots.
				preferences[i] = ConsensusEngine.updatePreferencesBasedOnUpdateCoefficient(alternatives, nu, preferences[i], preferences[experts]);
			}
		}        
	}
}
