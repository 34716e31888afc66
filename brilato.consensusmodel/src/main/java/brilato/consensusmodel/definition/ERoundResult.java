package brilato.consensusmodel.definition;

/**
 *  
 * Definition of the information stored for each round during the consensus computation.
 *
 */
public enum ERoundResult {
	
	/** 
	 * The number of round
	 */
	round,
	/**
	 * The consensus degree before start a round
	 */
	pre_consensus_degree_achieved,
	/**
	 * The consensus degree after finishing a round
	 */
	pos_consensus_degree_achieved,
	/** 
	 * The ranking alternatives before start a round
	 */
	pre_ranking_of_alternatives, 
	/**
	 * The ranking alternatives after finishing a round
	 */
	pos_ranking_of_alternatives,
	/**
	 * The preferences before start a round
	 */
	pre_preferences, 
	/**
	 * The preferences after finishing a round
	 */
	pos_preferences,
	/**
	 * The advices provided in the round
	 */
	advices;
	

}
