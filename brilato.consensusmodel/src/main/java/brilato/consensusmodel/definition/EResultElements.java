package brilato.consensusmodel.definition;

/**
 * {@link EResultElements}: the Consensus Model results elements
 *
 */
public enum EResultElements {
	
	/** The Consensus Model ID **/
	consensus_model,
	/** The number of experts **/
	number_of_experts, 
	/** The number of alternatives **/	
	number_of_alternatives,
	/** The experts **/
	experts, 
	/** The alternatives **/	
	alternatives, 
	/** The consensus threshold **/	
	consensus_threshold, 
	/** The maximum number of rounds **/	
	maxround, 
	/** The initial consensus degree **/	
	initial_consensus_degree, 
	/** The consensus degree achieved **/	
	consensus_degree_achieved,
	/** The number of round required to achieve a certain consensus degree **/	
	number_of_rounds_required, 
	/** The ranking alternatives **/	
	ranking_of_alternatives, 
	/** The solution set of alternatives **/	
	solution_set_of_alternatives, 
	/** The individual preferences and the group preferences **/	
	preferences,
	/** The information obtained during the consensus computation in each of the rounds **/
	rounds_results;	

}
