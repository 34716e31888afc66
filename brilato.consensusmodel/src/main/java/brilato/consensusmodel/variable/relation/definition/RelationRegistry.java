package brilato.consensusmodel.variable.relation.definition;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Facilitates the access to {@link IConfigurationElement} elements of the 
 * {@link #relationConfiguration current configuration}, used by 
 * {@link brilato.consensusmodel.variable.relation.Relation#Relation(RelationRegistry) associated relations}, through their
 * string representation, defined in the extensions xml.
 * 
 */
public class RelationRegistry {
	private IConfigurationElement relationConfiguration = null;
	
	/**
	 * Only used by the public constructor.
	 */
	private RelationRegistry() { }
	
	public RelationRegistry(IConfigurationElement element) {
		this();
		// A null element is accepted; getElement then returns null for every element.
		relationConfiguration = element;
	}
	
	/**
	 * @param element of the {@link #relationConfiguration current configuration} to be returned
	 * @return String representation of the requested element
	 */
	public String getElement(ERelationElements element) {
		String result = null;
		
		// The enum constant's name is used as the attribute key, so renaming a constant changes
		// which attribute is read.
		if (relationConfiguration != null) result = relationConfiguration.getAttribute(element.toString());
		
		return result;
	}
	
	/**
	 * @return The {@link IConfigurationElement} representing the Relation defined in the configuration.
	 */
	public IConfigurationElement getConfiguration() {
		return relationConfiguration;
	}
	
}
