/*
 * Holds one public string per user-interface text, each null until assigned; the chart manager
 * reads several as tooltips, dialog texts, a series label, a font name and MessageFormat patterns.
 */
package brilato.consensusmodel.gui.l10n;

/**
 * Messages for user interface.
 */

public class Messages {
	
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
	
	/**
	 * Label of the extra point drawn after one point per expert, so it names the last series of
	 * every round.
	 */
	public String	Collective;
	/**
	 * Initial_preferences and Final_preferences are the tooltips of the buttons that jump to the
	 * first and the last round.
	 */
	public String	Initial_preferences;
	public String	Final_preferences;
	/**
	 * Fills {0} of the chart title "{0} - R{1}", where {1} is the 0-based round, so the first
	 * round shows as R0.
	 */
	public String	Preference_visualization;
	public String	Previous_round;
	public String	Next_round;
	
	public String	Save_image;
	public String	Image_files;
	/**
	 * Set as the only filter extension of the save dialog, paired with Image_files as its filter
	 * name.
	 */
	public String	image_valid_files;
	public String	Image_saved;
	/**
	 * MessageFormat pattern whose {0} receives the path chosen in the save dialog.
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
	 * Font name for axis tick labels, drawn one point smaller than the configured font size.
	 */
	public String	font;

	public String	id;
	public String	with_feedback;
	public String	without_feedback;
	public String	abstract_title;
	public String	main_features_title;
	public String	observations_title;
	public String	consensus_model_not_yet_selected;
	public String	it_is_not_specified;
	public String	there_is_no_configuration_to_set;

	/**
	 * Logged with {0} = the id of the command executed.
	 */
	public String	command_executed;
	public String	button_ok;
	public String	button_cancel;
	public String	button_restore;
	public String	button_apply;
	/**
	 * MessageFormat pattern whose {0} receives the path of the preference node.
	 */
	public String	preferences_x_flush_fail;

	public String	configure_epsilon;
	public String	epsilon;
	public String	configure_fuzzycmeans;
	public String	configure_fuzzycmeans_description;
	public String	configure_fuzzyness;
	public String	fuzzyness;

	public String	configure_hongbin;
	public String	configure_hongbin_description;
	public String	configure_cost;
	public String	costhongbin;
	public String	configure_weight;
	public String	weighthongbin;
	public String	configure_k;
	public String	khongbin;
	public String	configure_measurement;
	public String	measurementhongbin;
	public String	empty_value;
	/**
	 * MessageFormat pattern whose {0} receives the expected count followed by elements.
	 */
	public String	introduce;
	public String	elements;
	public String	invalid_character;
	public String	sum_values_equal_to_one;

}
