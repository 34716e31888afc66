/*
 * Declares two operations, each mapping a consensus-model string to a ConsensusModel.
 */
package brilato.consensusmodel.provider;

import brilato.consensusmodel.ConsensusModel;

public interface IConsensusModelProvider {
    
    ConsensusModel getConsensusModel(String consensusModel);
    
    ConsensusModel createConsensusModel(String consensusModel);
    
}
