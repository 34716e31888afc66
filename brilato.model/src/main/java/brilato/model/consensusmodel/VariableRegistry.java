package brilato.model.consensusmodel;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class for Registering a Variable of a Consensus Model
 *
 */
public class VariableRegistry {
	
	//Configuration's reference
	private IConfigurationElement variableConfiguration=null;
	
	private VariableRegistry() {
		super();
	}// of Variable
	
	public VariableRegistry(IConfigurationElement configuration) {
		this();
		this.variableConfiguration = configuration;
	}// of Variable
	
	/**
	 * Return Variable Elements from Configuration
	 * @param element
	 * @return
	 */
	public String getElement(EVariableElements element) {
		
		String result = null;
		
		if (variableConfiguration!=null) {
			result = variableConfiguration.getAttribute(element.toString());
		}// of if
		
		return result;
		
	}// of getElement
	
	public IConfigurationElement getConfiguration() {
		return this.variableConfiguration;
	}// of getConfiguration
}// of Variable
