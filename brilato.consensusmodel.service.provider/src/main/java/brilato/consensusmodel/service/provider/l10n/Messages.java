/*
 * Loads localized descriptions for the feedback-only StatisticalEnvironment and Behavior variables
 * from the messages bundle when the class is first loaded.
 */
package brilato.consensusmodel.service.provider.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "brilato.consensusmodel.service.provider.l10n.messages"; //$NON-NLS-1$

	/**
	 * NLS fills each public static field from the bundle key with the same name.
	 */
	public static String statistical_environment_description;
	public static String behavior_description;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
