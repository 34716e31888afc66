/*
 * Runs a round-based consensus process over fuzzy preference relations and gathers its outcome
 * into a result map. Callers set the variables first, then a configuration. The expert,
 * alternative and preference values of that configuration are copied into fields, and an extra
 * group relation is appended to the preferences. An exception in any of these steps marks the
 * configuration invalid. execute then drives the subclass hooks in a loop (pre-round save,
 * consensus round, post-round save) for as long as the subclass asks for another round. Each
 * round's map holds cloned preferences and per-relation rankings from non-dominance selection, and
 * the final result adds the group ranking and solution set.
 */
package brilato.consensusmodel;

import brilato.behavior.service.IBehaviorService;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.dominance.AlternativeRanking;
import brilato.dominance.NonDominanceRanking;
import brilato.fpr.FPR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;

public abstract class ConsensusModel {
	
	public static final String EXTENSION_POINT = "brilato.consensusmodel";
	public static final String EXPERTS = "experts";
	public static final String ALTERNATIVES = "alternatives";
	public static final String PREFERENCES = "preferences";
	public static final String WITH_FEEDBACK = "WithFeedback";
	public static final String STATISTICAL_ENVIRONMENT = "StatisticalEnvironment";
	public static final String BEHAVIOR = "Behavior";
	public static final String UNDEFINED = "undefined";
	
	protected String experts[];
	protected String alternatives[];
	protected Integer numberOfExperts;
	protected Integer numberOfAlternatives;
	
	protected FPR preferences[];
	/**
	 * Every EResultElements key is set to UNDEFINED during configuration, then the expert and
	 * alternative entries are overwritten; the execution results are added after the last round.
	 */
	protected Map<EResultElements,Object> result;
	/**
	 * One map per round: preSaveRoundResult appends it and posSaveRoundResult completes it.
	 */
	protected List<Map<ERoundResult,Object>> roundsResults;
	
	protected String behaviorID;
	protected String statisticalEnvironmentID;
	protected IBehaviorService behaviorService;
	/**
	 * Set to true at the start of setConfiguration and cleared if any default configuration step
	 * throws; execute returns null while it is false.
	 */
	protected boolean validConfiguration;

	protected Variables variables = null;

	protected Configuration configuration;
	
	@Inject
	@Optional
	public void setBehaviorService(IBehaviorService behaviorService){
		this.behaviorService = behaviorService;
	}
	
	/**
	 * setDefaultVariables adds the experts, alternatives and preferences variables to the given
	 * container, so it must not be null.
	 */
	public void setVariables(Variables variables){
		this.variables = variables;
		setDefaultVariables();
	}

	private void setDefaultVariables(){
		variables.addVariable(new Variable(EXPERTS,Messages.experts_description, EVariableTypes.String.name(), null, null, true, true));
		variables.addVariable(new Variable(ALTERNATIVES,Messages.alternatives_description, EVariableTypes.String.name(), null, null, true, true));
		variables.addVariable(new Variable(PREFERENCES,Messages.preferences_description, EVariableTypes.FPR.name(), null, null, true, true));
	}
	
	public Variables getVariables(){
		return variables;
	}
	
	/**
	 * The flag is reset first so an earlier failure does not linger, and the subclass's
	 * setModelConfiguration runs only when every default step succeeded.
	 */
	public boolean setConfiguration(Configuration configuration){
		this.configuration = configuration;
		validConfiguration = true;
		setDefaultConfiguration();
		if (validConfiguration){
			setModelConfiguration();
		}
		return validConfiguration;
	}

	private void setDefaultConfiguration(){
		// Order matters: the preferences step sizes its array from numberOfExperts and
		// numberOfAlternatives, and the result map reads all of these last. Any exception, such as
		// a missing value, a wrong cast or too few relations, skips the remaining steps.
		try{
			// Recreated here, so reconfiguring discards the round snapshots of an earlier run.
			roundsResults = new ArrayList<Map<ERoundResult,Object>>();
			setExpertsConfiguration();
			setAlternativesConfiguration();
			setPreferencesConfiguration();
			setBehaviorConfiguration();
			setConsensusModelInformationConfiguration();
		}catch (Exception e){
			validConfiguration = false;
		}
	}

	private void setExpertsConfiguration(){
		experts = (String[]) configuration.getValue(EXPERTS);
		numberOfExperts = experts.length;
	}

	private void setAlternativesConfiguration(){
		alternatives = (String[]) configuration.getValue(ALTERNATIVES);
		numberOfAlternatives = alternatives.length;
	}
	
	private void setPreferencesConfiguration() throws CloneNotSupportedException{
		FPR configurationPreferences[] = (FPR[]) configuration.getValue(PREFERENCES);
		// one extra slot at the end holds the group preferences
		preferences = new FPR[numberOfExperts + 1];
		// Example: with 3 experts, slots 0 to 2 get clones of the first 3 configured relations,
		// and slot 3 gets a new, initialized relation sized to the number of alternatives.
		for (int i=0;i<numberOfExperts;i++)
			preferences[i] = configurationPreferences[i].clone();
		preferences[numberOfExperts] = new FPR(numberOfAlternatives);
		preferences[numberOfExperts].initialize();
		// Replaces the caller's array with the extended one; selection() and
		// computeExecutionResults later read the group slot from here.
		configuration.setValue(PREFERENCES, preferences);
	}
	
	private void setBehaviorConfiguration(){
		statisticalEnvironmentID = (String)configuration.getValue(STATISTICAL_ENVIRONMENT);
		// behaviorID is read only when a statistical environment is configured; otherwise it keeps
		// its previous value.
		if (statisticalEnvironmentID != null)
			behaviorID = (String)configuration.getValue(BEHAVIOR);
	}
	
	private void setConsensusModelInformationConfiguration(){
		result = new HashMap<EResultElements,Object>();
		// Prefilling lets consumers find an entry for every key, even one the subclass never sets.
		for (EResultElements element : EResultElements.values())
			result.put(element, UNDEFINED);
		result.put(EResultElements.experts, experts);
		result.put(EResultElements.number_of_experts, numberOfExperts);
		result.put(EResultElements.alternatives, alternatives);
		result.put(EResultElements.number_of_alternatives, numberOfAlternatives);
	}
	
	protected abstract void setModelConfiguration();
	
	/**
	 * Must precede posSaveRoundResult for the same round, because that method completes the last
	 * map in the list. The array is cloned so that later changes during the round leave this
	 * snapshot intact.
	 */
	public void preSaveRoundResult(int round, FPR preferences[], Float consensusDegreeAchieved){
		Map<ERoundResult,Object> r = new HashMap<ERoundResult,Object>();
		roundsResults.add(r);
		r.put(ERoundResult.round, round);
		r.put(ERoundResult.pre_preferences, clonePreferences(preferences));
		r.put(ERoundResult.pre_consensus_degree_achieved, consensusDegreeAchieved);
		computePreRoundResults(r);		
	}
	
	/**
	 * The copy has the same length as the input; if a clone throws CloneNotSupportedException,
	 * that slot stays null.
	 */
	protected FPR[] clonePreferences(FPR preferences[]) {
		FPR preferencesClone[] = new FPR[preferences.length];
		for (int pos = 0; pos < preferences.length; pos++){
			try {
				preferencesClone[pos] = preferences[pos].clone();
			} catch (CloneNotSupportedException e) {}
		}
		return preferencesClone;
	}
	
	private void computePreRoundResults(Map<ERoundResult,Object> roundResults){
		FPR preferences[] = (FPR[])roundResults.get(ERoundResult.pre_preferences);
		// One row per expert plus a group row, so the array needs at least numberOfExperts + 1
		// relations.
		int order[][] = new int[numberOfExperts + 1][numberOfAlternatives];
		
		
		for (int i = 0; i <= numberOfExperts; i++){
			AlternativeRanking ranking[] = selection(preferences[i]);		
			AlternativeRanking orderedRanking[] = AlternativeRanking.orderRanking(ranking);
			for (int j = 0; j < numberOfAlternatives; j++)				
				order[i][j] = orderedRanking[j].getPosition() + 1;
		}
		
		roundResults.put(ERoundResult.pre_ranking_of_alternatives, order);
	}
	
	private static AlternativeRanking[] selection(FPR preference){
		NonDominanceRanking ranking = new NonDominanceRanking(preference);
		return ranking.getAlternativesRanking();
	}	
	
	public void posSaveRoundResult(FPR preferences[], Float consensusDegreeAchieved, int[] advises){
		// Fills in the most recent round map; with no earlier preSaveRoundResult the list is empty
		// and get(-1) throws IndexOutOfBoundsException.
		Map<ERoundResult,Object> r = roundsResults.get(roundsResults.size()-1);
		r.put(ERoundResult.pos_preferences, clonePreferences(preferences));
		r.put(ERoundResult.pos_consensus_degree_achieved, consensusDegreeAchieved);
		r.put(ERoundResult.advices, advises);
		computePosRoundResults(r);				
	}	
	
	private void computePosRoundResults(Map<ERoundResult,Object> roundResults){
		FPR preferences[] = (FPR[])roundResults.get(ERoundResult.pos_preferences);
		int order[][] = new int[numberOfExperts + 1][numberOfAlternatives];
		
		
		for (int i = 0; i <= numberOfExperts; i++){
			AlternativeRanking ranking[] = selection(preferences[i]);		
			AlternativeRanking orderedRanking[] = AlternativeRanking.orderRanking(ranking);
			for (int j = 0; j < numberOfAlternatives; j++)
				order[i][j] = orderedRanking[j].getPosition() + 1;
		}
		
		roundResults.put(ERoundResult.pos_ranking_of_alternatives, order);
	}
	
	/**
	 * Same as the other overload, except that the last slot of the snapshot holds a clone of
	 * groupPreferences.
	 */
	public void posSaveRoundResult(FPR preferences[], Float consensusDegreeAchieved, int[] advises,  FPR groupPreferences){
		Map<ERoundResult,Object> r = roundsResults.get(roundsResults.size()-1);
		r.put(ERoundResult.pos_preferences, clonePreferencesUnion(preferences,groupPreferences));
		r.put(ERoundResult.pos_consensus_degree_achieved, consensusDegreeAchieved);
		r.put(ERoundResult.advices, advises);
		computePosRoundResults(r);				
	}
	
	protected FPR[] clonePreferencesUnion(FPR preferences[], FPR groupPreferences) {
		FPR preferencesClone[] = new FPR[preferences.length];
		for (int pos = 0; pos < preferences.length; pos++){
			try {
				// Example: with length 4, positions 0 to 2 are cloned from preferences and
				// position 3 from groupPreferences; preferences[3] is ignored.
				if (pos < preferences.length - 1)
					preferencesClone[pos] = preferences[pos].clone();
				else
					preferencesClone[pos] = groupPreferences.clone();
			} catch (CloneNotSupportedException e) {}
		}
		return preferencesClone;
	}
	
	/**
	 * The do-while runs at least one consensus round. The first iteration calls
	 * preFirstSaveRoundResults and later iterations call preSaveRoundResults.
	 */
	public Map<EResultElements, Object> execute(){
		if (validConfiguration){
			obtainConfigurationValues();
			boolean firstRound = true;
			do{
				if (firstRound){
					preFirstSaveRoundResults();
					firstRound = false;
				}else
					preSaveRoundResults();			
				consensusRound();
				posSaveRoundResults();
			} while (mustBeCarriedOutAnotherRound());
			computeExecutionResults();
			return getResult();
		}
		return null;
	}
	
	protected abstract void obtainConfigurationValues();
	protected abstract void preFirstSaveRoundResults();
	protected abstract void preSaveRoundResults();
	protected abstract void consensusRound();
	protected abstract void posSaveRoundResults();
	protected abstract boolean mustBeCarriedOutAnotherRound();
	protected abstract void saveExecutionResults();
	
	private void computeExecutionResults(){
		// The subclass saves its results first. The group relation is then read from the
		// configuration's last slot, whose contents the rounds may have changed.
		saveExecutionResults();
		FPR preferences[] = (FPR[]) configuration.getValue(PREFERENCES);

		AlternativeRanking ranking[] = selection(preferences);		
		AlternativeRanking orderedRanking[] = AlternativeRanking.orderRanking(ranking);
		String orderedRankingInStringFormat = AlternativeRanking.orderedAlternativesRankingToString(orderedRanking);
		result.put(EResultElements.ranking_of_alternatives, orderedRankingInStringFormat);
		// Built from the unordered ranking: the alternatives at ranking position 1.
		result.put(EResultElements.solution_set_of_alternatives, AlternativeRanking.getAlternativesWithRankingPos(ranking, 1));
		result.put(EResultElements.preferences, preferences);
		result.put(EResultElements.rounds_results, roundsResults);
	}
	
	/**
	 * Ranking of the group preferences of the configuration, the last slot.
	 */
	public AlternativeRanking[] selection(){
		return selection((FPR[]) configuration.getValue(PREFERENCES));
	}

	// ranks the group preferences, stored in the last position
	private static AlternativeRanking[] selection(FPR preferences[]){
		return selection(preferences[preferences.length - 1]);	
	}	
	
	public Map<EResultElements,Object> getResult(){
		return result;
	}
	
	protected double[] getNChanges(int n){
		// Passes the configured behavior and statistical environment IDs, with n, to the injected
		// service.
		return behaviorService.getNChanges(behaviorID, statisticalEnvironmentID, n);
	}

}
