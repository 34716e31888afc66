package brilato.behavior.service;

import brilato.behavior.Behavior;

/**
 * Gives the behaviors contributed to the extension point brilato.behavior and the amounts of the
 * changes they advise.
 */
public interface IBehaviorService {

	String[] getIDs();

	Behavior getBehavior(String ID);

	/**
	 * IllegalArgumentException is unchecked, so declaring it does not force callers to catch it.
	 */
	double[] getNChanges(String behaviorID, String environmentID, int numberOfChanges) throws IllegalArgumentException;

}
