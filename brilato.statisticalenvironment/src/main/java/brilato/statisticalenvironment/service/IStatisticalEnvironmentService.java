package brilato.statisticalenvironment.service;

import brilato.statisticalenvironment.IEngine;

/**
 * Gives the statistical environments contributed to the extension point
 * brilato.statisticalenvironment and their engines.
 */
public interface IStatisticalEnvironmentService {

	String[] getIDs();

	/**
	 * The provider tested with this interface returns null for an ID it does not have.
	 */
	IEngine getStatisticalEnvironmentEngine(String ID);

}
