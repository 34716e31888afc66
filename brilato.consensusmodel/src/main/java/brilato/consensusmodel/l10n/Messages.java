package brilato.consensusmodel.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * NLS messages, also injected as an e4 @Translation object: e4 fills the same fields from the
 * same messages.properties beside this class. The bundle name is not kept in a String field,
 * which e4 would try to fill as well.
 */
public class Messages extends NLS {
	public static String experts_description;
	public static String alternatives_description;
	public static String preferences_description;
	public static String invalid_arguments;
	public static String command_executed;
	public static String wrong_file;
	public static String x_defined_consensus_models;
	public static String with_feedback_consensus_model_loaded_x;
	public static String without_feedback_consensus_model_loaded_x;
	public static String consensus_model_selected_x;
	public static String consensus_model_configuration_updated;

	static {
		// NLS fills each public static String field whose name matches a key in the bundle, so
		// field names must match the keys exactly.
		initializeMessages("brilato.consensusmodel.l10n.messages", Messages.class); //$NON-NLS-1$
	}
	public Messages() {
	}
}
