package brilato.consensusmodel.definition;

/**
 * 
 * EElements elements, those elements used by a Consensus Model Registry.
 *
 */
public enum EElements {
	
	/**
	 * The Consensus Model Registry ID.
	 */
	id, 
	/**
	 * The Consensus Model.
	 */
	ConsensusModel,
	/**
	 * The Consensus Model name.
	 */
	Name,
	/**
	 * The Consensus Model information.
	 */
	Information,
	/**
	 * The Consensus Model main features.
	 */
	MainFeatures,
	/**
	 * The Consensus Model observations.
	 */
	Observations,
	/**
	 * If is a Consensus Model with feedback or not.
	 */
	WithFeedback,
	/**
	 * The structure of the problems the Consensus Model supports, e.g. brilato.fpr.
	 */
	Structure,
	/**
	 * If the Consensus Model supports several criteria or not.
	 */
	Multicriteria;

}
