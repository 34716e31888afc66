package brilato.consensusmodel;

/**
 * 
 * The possible change types to perform in a consensus Process.
 *
 */
public enum EChangeType {
	/**
	 * Increase the value
	 */
	Increase,
	/**
	 * Decrease the value
	 */
	Decrease,
	/**
	 * Not change the value
	 */
	NotChange;
}
