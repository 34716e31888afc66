package brilato.model.consensusmodel;

/**
 * All Elements of a Consensus Model configuration package.
 *
 */
public enum EElements {
	
	/**
	 * Constant names are used as attribute names, so renaming one breaks lookup.
	 */
	id,
    ConsensusModel,
    Name,
    Information,
    MainFeatures,
    Observations
    
}// of Elements
