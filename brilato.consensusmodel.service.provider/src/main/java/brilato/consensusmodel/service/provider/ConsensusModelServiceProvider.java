package brilato.consensusmodel.service.provider;

import brilato.behavior.service.IBehaviorService;
import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Execution;
import brilato.consensusmodel.Variables;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.definition.EElements;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.consensusmodel.service.provider.l10n.Messages;
import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Provider implementation of Consensus Process service.
 * 
 */
public class ConsensusModelServiceProvider implements IConsensusModelService {

	private Map<String, ConsensusModelRegistry> registers;
	private Map<String, ConsensusModelRegistry> withFeedback;
	private Map<String, ConsensusModelRegistry> withoutFeedback;
	private Map<Long, Execution> executions;
	private String selection;
	private Configuration configuration;
	
	private IBehaviorService behaviorService;

	public void setBehaviorService(IBehaviorService behaviorService) {
		this.behaviorService = behaviorService;
	}

	public void unsetBehaviorService(IBehaviorService behaviorService) {
		// The service is cleared whatever argument is passed; models created afterwards get a null
		// behavior service.
		this.behaviorService = null;
	}

	/**
	 * Implementation of Consensus Process service.
	 */
	public ConsensusModelServiceProvider() {
		registers = new HashMap<String, ConsensusModelRegistry>();
		withFeedback = new HashMap<String, ConsensusModelRegistry>();
		withoutFeedback = new HashMap<String, ConsensusModelRegistry>();
		executions = new HashMap<Long, Execution>();
		selection = null;
		// Registries are read once here; extensions added later are not picked up.
		loadRegisters();
	}

	/*
	 * Load all registers for Consensus Process plugin extension.
	 */
	private void loadRegisters() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] extensions = reg.getConfigurationElementsFor("brilato.consensusmodel");

		for (IConfigurationElement extension : extensions) {
			ConsensusModelRegistry registry = new ConsensusModelRegistry(extension);
			// Entries are keyed by their id element, so a later extension with the same id
			// replaces the earlier one in both maps.
			registers.put(registry.getElement(EElements.id), registry);

			String withFeedbackValue = registry.getElement(EElements.WithFeedback);
			boolean isWithFeedback = false;
			// A missing WithFeedback element counts as false, so such models land in
			// withoutFeedback.
			if (withFeedbackValue != null) {
				isWithFeedback = Boolean.parseBoolean(withFeedbackValue);
			}
			if (isWithFeedback) {
				withFeedback.put(registry.getElement(EElements.id), registry);
			} else {
				withoutFeedback.put(registry.getElement(EElements.id), registry);
			}
		}
	}

	/**
	 * Get IDs of all Consensus Process models.
	 * 
	 * @return Array of string IDs of all Consensus Process models.
	 */
	public String[] getIDs() {
		return registers.keySet().toArray(new String[0]);
	}

	/**
	 * Get IDs of all Consensus Process models withFeedback.
	 * 
	 * @return Array of string IDs of all Consensus Process models withFeedback.
	 */
	public String[] getWithFeedbackConsensusModelsIDs() {
		return withFeedback.keySet().toArray(new String[0]);
	}

	/**
	 * Get IDs of all Consensus Process models without feedback.
	 * 
	 * @return Array of string IDs of all Consensus Process models without feedback.
	 */
	public String[] getWithoutFeedbackConsensusModelsIDs() {
		return withoutFeedback.keySet().toArray(new String[0]);
	}

	/**
	 * Get registry object associated to given Consensus Process model ID.
	 * 
	 * @return Registry object associated to given Consensus Process model ID.
	 */
	public ConsensusModelRegistry getRegistry(String ID) {
		return registers.get(ID);
	}

	/**
	 * Initialize Consensus Process model object by given ID.
	 * 
	 * @param ID ID of Consensus Process model.
	 * @return Consensus Process model object instance.
	 */
	public ConsensusModel initConsensusModel(String ID) {
		ConsensusModel result = null;

		try {
			ConsensusModelRegistry consensusModelRegistry = getRegistry(ID);
			IConfigurationElement configuration = consensusModelRegistry.getConfiguration();

			String className = EElements.ConsensusModel.toString();
			result = (ConsensusModel) configuration.createExecutableExtension(className);

			String[] variablesIDs = consensusModelRegistry.getVariablesIDs();
			Variables variables = new Variables();
			for (String id : variablesIDs) {
				variables.addVariable(new Variable(consensusModelRegistry.getVariableRegistry(id)));
			}
			
			// The attribute is read again from the extension; a missing attribute parses as false,
			// matching how loadRegisters sorts models.
			boolean withFeedback = Boolean.parseBoolean(configuration.getAttribute("WithFeedback"));
			if (withFeedback) {
				// Feedback models always get these two extra String variables, so callers of
				// setConfiguration can supply them by these IDs.
				variables.addVariable(
						new Variable("StatisticalEnvironment", Messages.statistical_environment_description, EVariableTypes.String.name(), null, null, false, false));
				variables
						.addVariable(new Variable("Behavior", Messages.behavior_description, EVariableTypes.String.name(), null, null, false, false));
			}
			
			result.setVariables(variables);
			result.setBehaviorService(behaviorService);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Set ID of selected Consensus Process model.
	 * 
	 * @param ID ID of selected Consensus Process model.
	 */
	public void setSelection(String ID) {
		this.selection = ID;
	}

	/**
	 * Get ID of selected Consensus Process model.
	 * 
	 * @return ID of selected Consensus Process model.
	 */
	public String getSelection() {
		return selection;
	}

	/**
	 * Set configuration by values of Consensus Process model variables.
	 * 
	 * @param values Map of variable IDs and its values.
	 */
	public void setConfiguration(Map<String, String> values) {
		// A null selection or null values clears any earlier configuration instead of keeping it.
		if ((selection == null || values == null)) {
			configuration = null;
			return;
		}

		// A fresh model instance is created on every call, so nothing set on an earlier instance
		// carries over. If the selected ID has no registry, initConsensusModel returns null and
		// the next line throws.
		ConsensusModel consensusModel = initConsensusModel(selection);
		Variables variables = consensusModel.getVariables();

		Configuration configuration = new Configuration();
		// Only variables declared by the model are copied; extra keys in values are ignored, and a
		// declared variable missing from values is stored with a null value.
		for (String variableId : variables.getVariablesIDs()) {
			Variable variable = variables.getVariable(variableId);
			String value = values.get(variableId);

			EVariableTypes type = variable.getType();
			boolean isArray = variable.getIsArray();
			configuration.setValue(variableId, type, value, isArray);
		}
		this.configuration = configuration;
	}

	/**
	 * Get values of Consensus Process model configuration.
	 * 
	 * @return Values of Consensus Process model configuration.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Test if Consensus Process model could be executed.
	 * 
	 * @return True if Consensus Process model could be executed otherwise False
	 */
	public boolean canExecute() {
		// Both a selected model and a stored configuration are required before a model is built to
		// validate the configuration.
		if ((selection == null) || (configuration == null)) {
			return false;
		}

		ConsensusModel consensusModel = initConsensusModel(selection);
		// Validation runs on a throwaway instance; execute builds another one and sets the
		// configuration again.
		return consensusModel.setConfiguration(configuration);
	}

	/**
	 * Execute selected Consensus Process model.
	 * 
	 * @return Execution object representing Consensus Process model execution.
	 */
	public Execution execute() {
		Map<EResultElements, Object> result = null;
		if (canExecute()) {
			ConsensusModel consensusModel = initConsensusModel(selection);
			consensusModel.setConfiguration(configuration);
			result = consensusModel.execute();
		}
		// An execution is recorded even when canExecute fails, with a null result map.
		Execution execution = new Execution(configuration, selection, result);
		// Executions are keyed by timestamp, so two executions with the same timestamp keep only
		// the later one.
		executions.put(execution.getTimeStamp(), execution);

		return execution;
	}

	/**
	 * Get table of Consensus Process models executions.
	 * 
	 * @return Table of Consensus Process models executions.
	 */
	public Map<Long, Execution> getExecutionStack() {
		// The live map is returned, so callers' changes affect the stored history.
		return executions;
	}

}
