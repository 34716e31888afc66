package brilato.behavior;

import brilato.statisticalenvironment.IEngine;

/**
 * How the experts follow the advice: the amount of each advised change, computed with a
 * statistical engine.
 */
public abstract class Behavior {

	/**
	 * Null until setParameters is called; subclasses read it in getNChanges.
	 */
	protected Parameters parameters;

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public abstract double[] getNChanges(IEngine engine, int numberOfChanges);

}
