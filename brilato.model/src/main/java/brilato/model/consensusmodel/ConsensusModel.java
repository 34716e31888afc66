package brilato.model.consensusmodel;

import brilato.dominance.AlternativeRanking;
import brilato.dominance.NonDominanceRanking;
import brilato.fpr.FPR;

/**
 * Abstract class for any Consensus Model to be included as a plugin.
 *
 */
public abstract class ConsensusModel {

	public static final String EXTENSION_POINT = "brilato.consensusmodel";
	
	//Variables (common values to all consensus models)
	protected static final String PREFERENCES = "preferences";
	protected static final String EXPERTS = "experts";
	protected static final String ALTERNATIVES = "alternatives";
	protected static final String EXPERTS_DESCRIPTION = "Number of experts";
	protected static final String ALTERNATIVES_DESCRIPTION = "Number of alternatives";
	protected static final String PREFERENCES_DESCRIPTION = "Experts preferences";
	
	//Consensus Model Information
	protected Integer experts;
	protected Integer alternatives;
	protected FPR[] preferences;
	protected boolean validConfiguration;
	
	//Variables for the plugin
	protected Variables variables = null;
	
	protected Configuration configuration;
	
	public ConsensusModel() {
		super();
	} // of ConsensusModel
	
	/**
	 * Sets the variables for this Consensus Model.
	 * 
	 * @param variables
	 */
	public void setVariables(Variables variables) {
		this.variables = variables;	
		// The common variables are added after the plugin's own, so they replace any plugin
		// entries with the same keys.
		setDefaultVariables();
	}// of setVariables
	
	/**
	 * Set Default variables for all Consensus Models
	 */
	private void setDefaultVariables() {
		
		//Añadir todas las variables por defecto
		variables.setVariable(EXPERTS,EXPERTS_DESCRIPTION, EVariableTypes.Integer,false);
		variables.setVariable(ALTERNATIVES,ALTERNATIVES_DESCRIPTION, EVariableTypes.Integer,false);
		variables.setVariable(PREFERENCES,PREFERENCES_DESCRIPTION, EVariableTypes.FPR,true);
	
	}// of setDefaultVariables
	
	/**
	 * Get Default variables of configuration
	 */
	private void getDefaultVariables() {
		experts = (Integer)configuration.getValue(EXPERTS);
		alternatives = (Integer)configuration.getValue(ALTERNATIVES);
		preferences = (FPR[])configuration.getValue(PREFERENCES);
	}// of getDefaultVariables
	
	/**
	 * Return variables
	 * @return
	 */
	public Variables getVariables() {
		return variables;
	}// of getVariables
	
	/**
	 * Set the configuration part
	 * @param configuration
	 */
	public boolean setConfiguration(Configuration configuration) {

		this.configuration = configuration;
		// Set before the defaults are checked; setDefaultConfiguration clears it on any failure.
		this.validConfiguration = true;
		setDefaultConfiguration();
		
		if (validConfiguration) {
			// Model-specific settings are read only if the common ones were valid.
			setModelConfiguration();
		}// of if
		
		return validConfiguration;
		
	}// of setConfiguration
	
	private void setDefaultConfiguration() {

		//Configuration of default variables. If a default variable isn't set, then the model won't be executed.
		try {
			
			// A missing or wrongly typed value throws here and marks the configuration invalid.
			Integer experts = (Integer)configuration.getValue(EXPERTS);
			Integer alternatives = (Integer)configuration.getValue(ALTERNATIVES);
			
			//PreferenceRelations
			FPR[] confPreferences = (FPR[])configuration.getValue(PREFERENCES);

			//Must have Ep
			FPR[] preferences = new FPR[experts+1];

			// Each expert relation is cloned so the model never changes the caller's objects.
			for (int i = 0; i<experts; i++) {
				preferences[i] = confPreferences[i].clone();
			}// of for
		
			//Empty gP. Must be filled in every consensus model
			preferences[experts] = new FPR(alternatives,true);
			// The stored array holds one relation per expert plus a last, empty global relation
			// for the model to fill.
			configuration.setValue(PREFERENCES, preferences);
			
		} catch (Exception e) {
			
			validConfiguration = false;
			
		}// of try-catch

	}// of setDefaultConfiguration
	

	/**
	 * Sets the parameters of the model
	 */
	protected abstract void setModelConfiguration();
	
	/**
	 * Executes the consensus model
	 */
	public void execute() {
		
		if (validConfiguration) {
			
			// Fields are read from the configuration just before running, after
			// setDefaultConfiguration replaced the preferences.
			getDefaultVariables();
			
			//Executes the consensus model
			executeModel();
			
		}else {
			
			System.out.println("Modelo no configurado.");
			
		}// of if-else
		
	}// of execute

	/**
	 * Function to execute the consensus model.
	 * This function will be different in each consensus model.
	 * Here's where the consensus model operates.
	 */
	public abstract void executeModel();
	
	/**
	 * Executes the selection phase in the GDM model
	 * @return
	 */
	public AlternativeRanking[] selection() {
		
		//Create a NonDominanceRanking object from the Global Preference
		//Get Ep preference and configuration
		FPR[] preferences = (FPR[])configuration.getValue(PREFERENCES);
		// The global preference is always the last entry, as set up by setDefaultConfiguration.
		FPR gP = preferences[preferences.length-1];

		//Creates NonDominance Ranking
		NonDominanceRanking ranking = new NonDominanceRanking(gP);
		return ranking.getAlternativesRanking();
		
	}// of selection
	
}// of ConsensusModel
