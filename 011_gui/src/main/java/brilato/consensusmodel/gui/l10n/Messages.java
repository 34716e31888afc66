package brilato.consensusmodel.gui.l10n;

/**
 * Messages for user interface.
 */

public class Messages {
	
	/**
	 * Each field holds one user-facing string; fields are filled by name, so renaming a field
	 * breaks the lookup of its text.
	 */
	public String	Apply;
	public String	Close;
	public String	Cancel;
	
	public String	Problem_settings;
	public String 	Consensus_model_chosen;
	public String	behavior_tooltip;
	public String	statistical_environment_tooltip;
	public String	problem_settings_maxround;
	public String	problem_settings_number_of_experts;
	public String	problem_settings_consensus_threshold;
	public String	problem_settings_alternatives;
	
	public String	Collective;
	public String	Initial_preferences;
	public String	Final_preferences;
	public String	Preference_visualization;
	public String	Previous_round;
	public String	Next_round;
	
	public String	Save_image;
	public String	Image_files;
	public String	image_valid_files;
	public String	Image_saved;
	/**
	 * Used as a MessageFormat pattern whose {0} receives the saved file path.
	 */
	public String	Image_saved_in_file_x;
		
	public String	Results;
	public String 	Metrics;
	
	public String	results_number_of_rounds_required;
	public String	results_consensus_degree_achieved;
	public String	results_initial_consensus_degree;
	public String	results_the_solution_set_of_alternatives;
	public String	results_ranking_of_alternatives;
	
	public String	Configuration_values;
	public String	value;
	public String	Default_value;
	public String	Restrictions;
	public String	Relations;
	public String	Lower_limit;
	public String	Upper_limit;
	public String	Array_of_elements;
	
	/**
	 * Font family name used for the chart's axis tick labels.
	 */
	public String	font;

}
