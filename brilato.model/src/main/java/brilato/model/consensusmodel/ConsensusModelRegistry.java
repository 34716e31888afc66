package brilato.model.consensusmodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class for Registering a Consensus Model
 *
 */
public class ConsensusModelRegistry {

	//Configuration's reference
	private IConfigurationElement configuration=null;
	
	//Variables of this ConsensusModel
	private Map<String,VariableRegistry> variables = new HashMap<String,VariableRegistry>();
	
	private ConsensusModelRegistry() {
		super();
	}// of ConsensusModelRegistry
	
	public ConsensusModelRegistry(IConfigurationElement configuration) {
		this();
		this.configuration = configuration;
		// Variables are read once, at construction, from the child elements.
		loadVariables();
	}// of ConsensusModelRegistry
	
	public IConfigurationElement getConfiguration() {
		return configuration;
	}// of getConfiguration()
	
	/**
	 * Obtain element of Model Registry
	 * @param element
	 * @return
	 */
	public String getElement(EElements element) {
		
		String result = null;
		
	    if (configuration!=null) {
	    	result = configuration.getAttribute(element.toString());
	    }// of if
	    
	    return result;
		
	}// of getElement
	
	/**
	 * Recover all variables of Consensus Model Algorithm
	 */
	private void loadVariables() {
		
		IConfigurationElement [] configurations = configuration.getChildren();
        for(IConfigurationElement configuration: configurations) {
        	VariableRegistry registry = new VariableRegistry(configuration); 
        	// Children sharing an id replace earlier ones; a missing id is stored under null.
        	variables.put(registry.getElement(EVariableElements.id), registry);
        }// of for
		
	}// of loadVariables
	
	/**
	 * Return an array with all Attributes IDs
	 * @return
	 */
	public String[] getAttributesIDs() {
		// Order follows the hash map, not the plugin declaration.
		return variables.keySet().toArray(new String[0]);
	}// of getAttributesIDs
	
	/**
	 * Return register of ID
	 * @param ID
	 * @return
	 */
	public VariableRegistry getAttributeRegistry(String ID) {
		return variables.get(ID);
	}// of getAttributeRegistry
	
}// of ConsensusModelRegistry
