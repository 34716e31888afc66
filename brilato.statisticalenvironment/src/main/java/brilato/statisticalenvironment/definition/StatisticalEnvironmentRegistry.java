package brilato.statisticalenvironment.definition;

import org.eclipse.core.runtime.IConfigurationElement;

public class StatisticalEnvironmentRegistry {

	private IConfigurationElement configuration = null;

	@SuppressWarnings("unused")
	private StatisticalEnvironmentRegistry() {}

	public StatisticalEnvironmentRegistry(IConfigurationElement element) {
		// Chains to the private no-argument constructor, which blocks creating a registry without
		// a configuration element.
		this();
		this.configuration = element;
	}

	public IConfigurationElement getConfiguration() {
		return configuration;
	}

	/**
	 * Returns the attribute named after the given element, or null when no
	 * configuration is set.
	 */
	public String getElement(EElements element) {
		String result = null;
		if (configuration != null) {
			// The enum constant's name is the attribute key, so it must match the extension
			// point's attribute exactly.
			result = configuration.getAttribute(element.toString());
		}
		return result;
	}

}
