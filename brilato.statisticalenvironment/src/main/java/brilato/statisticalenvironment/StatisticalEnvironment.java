/*
 * Abstract base holding one engine that subclasses may set; stopEnvironment ends it only when set,
 * and getEngine returns null until then.
 */
package brilato.statisticalenvironment;

abstract public class StatisticalEnvironment {

	public static final String EXTENSION_POINT = "brilato.statisticalenvironment";
	protected IEngine engine = null;

	public abstract void loadEnvironment();

	public void stopEnvironment() {
		if (engine != null)
			engine.end();
	}

	public IEngine getEngine() {
		return engine;
	}
}
