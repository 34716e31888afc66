package brilato.consensusmodel.variable.definition;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The representation of a variable dialog registration
 * 
 *
 */
public class VariableDialogRegistry {

	/**
	 * The internal holder of the registration data
	 */
	private IConfigurationElement configuration = null;

	/**
	 * The default constructor is private to force the use of the custom constructor
	 */
	@SuppressWarnings("unused")
	private VariableDialogRegistry() {
	};

	/**
	 * Constructs a new registry with the provided extension element data
	 * 
	 * @param element the extension element data
	 */
	public VariableDialogRegistry(IConfigurationElement element) {
		// Calls the private constructor so that any setup added there also applies here.
		this();
		this.configuration = element;
	}

	/**
	 * Retrieves the requested element value from the extension element data
	 * 
	 * @param element the element identifier
	 * @return the element value or null
	 */
	public String getElement(EVariableElements element) {
		String value = null;
		// A registry without an element returns null for every attribute, the same result as an
		// attribute that is not set.
		if (this.configuration != null)
			value = this.configuration.getAttribute(element.toString());

		return value;
	}

	/**
	 * Retrieves the data configuration element
	 * 
	 * @return the data configuration element
	 */
	public IConfigurationElement getConfiguration() {
		return this.configuration;
	}

}
