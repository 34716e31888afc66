package brilato.consensusmodel.service;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.ConsensusModelRegistry;

import java.util.Map;

/**
 * Access to consensus model registries, the current selection and per-model configurations.
 */
public interface IConsensusModelService {

	public static final String CONTEXT = "consensus.model.service.context";
	public static final String CONFIGURATIONS = "consensus.model.service.configurations";
	/**
	 * This key contains spaces, unlike the dotted keys above.
	 */
	public static final String SELECTED_CONSENSUS_MODEL = "SELECTED CONSENSUS MODEL";

	// Consensus Model Registries

	String[] getIds();

	String[] getWithFeedbackConsensusModelsIds();

	String[] getWithoutFeedbackConsensusModelsIds();

	String getSupportedStructure(String consensusModelId);

	boolean getSupportedMulticriteria(String consensusModelId);

	ConsensusModelRegistry getRegistry(String consensusModelId);

	// Consensus Model Selection

	void setSelection(String selection);

	/**
	 * Callers such as the configuration provider treat null as "no model selected".
	 */
	String getSelection();

	// Consensus Model Configurations

	Map<String, Configuration> getConfigurations();

	void setConfiguration(Configuration configuration);

	Configuration getConfiguration();

	void setDefaultConfiguration(String consensusModelId, Configuration configuration);

	/**
	 * Kept per consensus model id, apart from the single current configuration.
	 */
	Configuration getDefaultConfiguration(String consensusModelId);

	// Consensus Model Execution

	/**
	 * True when a model is selected and a fresh instance of it accepts the configuration completed
	 * with the problem's experts, alternatives and preferences.
	 */
	boolean canExecute();

	/**
	 * Runs a fresh instance of the selected model on a completed copy of the configuration, which
	 * stays as it is.
	 */
	Execution execute();

}
