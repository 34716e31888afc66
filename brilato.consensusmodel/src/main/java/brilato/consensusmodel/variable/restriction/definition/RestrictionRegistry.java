package brilato.consensusmodel.variable.restriction.definition;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Facilitates the access to {@link IConfigurationElement} elements of the 
 * {@link #restrictionConfiguration current configuration}, used by 
 * {@link brilato.consensusmodel.variable.restriction.Restriction#Restriction(RestrictionRegistry) associated restrictions}, through their
 * string representation, defined in the extensions xml.
 * 
 */
public class RestrictionRegistry {
	private IConfigurationElement restrictionConfiguration = null;
	
	private RestrictionRegistry() { }
	
	public RestrictionRegistry(IConfigurationElement element) {
		this();
		// A null element is accepted; getElement then returns null for every element.
		restrictionConfiguration = element;
	}
	
	/**
	 * @param element of the {@link #restrictionConfiguration current configuration} to be returned
	 * @return String representation of the requested element
	 */
	public String getElement(ERestrictionElements element) {
		String result = null;
		
		if (restrictionConfiguration != null) 
			result = restrictionConfiguration.getAttribute(element.toString());
		
		return result;
	}
	
	/**
	 * @return The {@link IConfigurationElement} representing the Restriction defined in the configuration.
	 */
	public IConfigurationElement getConfiguration() {
		return restrictionConfiguration;
	}
	
}
