package brilato.gdmp.service;

import brilato.gdmp.GDMP;

/**
 * Gives the selected group decision-making problem.
 */
public interface IGDMPService {

	/**
	 * The selected problem, or null when none is selected.
	 */
	GDMP getSelection();

}
