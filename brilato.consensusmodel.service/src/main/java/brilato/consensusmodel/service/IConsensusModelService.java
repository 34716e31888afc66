/*
 * Declares a service for listing consensus models by string ID, split into those with and without
 * feedback, selecting and configuring one, and running it, with executions kept in a map keyed by
 * long values.
 */
package brilato.consensusmodel.service;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.ConsensusModelRegistry;

import java.util.Map;

public interface IConsensusModelService {

    String[] getIDs();

    String[] getWithFeedbackConsensusModelsIDs();

    String[] getWithoutFeedbackConsensusModelsIDs();

    ConsensusModelRegistry getRegistry(String id);

    ConsensusModel initConsensusModel(String id);

    void setSelection(String id);

    String getSelection();

    /**
     * Parameters come in as string key-value pairs, and any conversion into a Configuration is up
     * to the implementing class.
     */
    void setConfiguration(Map<String, String> parameters);

    Configuration getConfiguration();

    boolean canExecute();

    Execution execute();

    Map<Long, Execution> getExecutionStack();

}
