package brilato.gdmp;

/**
 * The entries of a group decision-making problem. Each value is a String, with ";" between items
 * (FPRs in the FPR text form).
 */
public enum GDMPElements {

	/**
	 * These names are also the keys of the problem properties file that ProblemAddon reads.
	 */
	experts, alternatives, criteria, structure, preferences;

}
