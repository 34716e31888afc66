package brilato.behavior.definition;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one parameter element of a behavior extension.
 */
public class ParameterRegistry {

	/**
	 * This stays null only if null was passed to the public constructor; getElement then answers
	 * null for every element.
	 */
	private IConfigurationElement configuration = null;

	@SuppressWarnings("unused")
	private ParameterRegistry() {}

	public ParameterRegistry(IConfigurationElement element) {
		// The chained private constructor sets nothing, so configuration is assigned only here.
		this();
		this.configuration = element;
	}

	/**
	 * Returns the attribute named after the given element, or null when no
	 * configuration is set.
	 */
	public String getElement(EParameterElements element) {
		String result = null;
		if (configuration != null) {
			// getAttribute also returns null for an attribute the element does not define, so
			// callers get null in both cases.
			result = configuration.getAttribute(element.toString());
		}
		return result;
	}

}
