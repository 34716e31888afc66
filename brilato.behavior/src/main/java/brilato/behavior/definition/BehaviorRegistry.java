package brilato.behavior.definition;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one behavior element of the extension point brilato.behavior and the parameter elements
 * it holds.
 */
public class BehaviorRegistry {

	private IConfigurationElement configuration = null;
	/**
	 * Keyed by parameter ID, in declaration order. A later child with the same ID replaces the
	 * earlier one.
	 */
	private Map<String, ParameterRegistry> parameters = new LinkedHashMap<String, ParameterRegistry>();

	/**
	 * Keeps instances from being made without an element outside this class.
	 */
	@SuppressWarnings("unused")
	private BehaviorRegistry() {}

	public BehaviorRegistry(IConfigurationElement element) {
		this();
		this.configuration = element;
		// Needs configuration set first; a null element throws here.
		loadParameters();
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
			result = configuration.getAttribute(element.toString());
		}
		return result;
	}

	private void loadParameters() {
		// Every child element is taken as a parameter, whatever its name.
		for (IConfigurationElement child : configuration.getChildren()) {
			ParameterRegistry registry = new ParameterRegistry(child);
			// A child without an id attribute is stored under a null key.
			parameters.put(registry.getElement(EParameterElements.id), registry);
		}
	}

	public String[] getParametersIDs() {
		return parameters.keySet().toArray(new String[0]);
	}

	public ParameterRegistry getParameterRegistry(String ID) {
		return parameters.get(ID);
	}

}
