package brilato.consensusmodel.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "brilato.consensusmodel.l10n.messages"; //$NON-NLS-1$

	public static String experts_description;
	public static String alternatives_description;
	public static String preferences_description;
	public static String invalid_arguments;
	public static String command_executed;
	public static String wrong_file;

	static {
		// NLS fills each public static String field whose name matches a key in the bundle, so
		// field names must match the keys exactly.
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {
	}
}
