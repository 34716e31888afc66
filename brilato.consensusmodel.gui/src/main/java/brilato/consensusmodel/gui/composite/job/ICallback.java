/*
 * A no-argument action with no result, run by CallbackJob.
 */
package brilato.consensusmodel.gui.composite.job;

public interface ICallback {
	
	public void call();

}
