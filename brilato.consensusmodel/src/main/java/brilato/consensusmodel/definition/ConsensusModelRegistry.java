package brilato.consensusmodel.definition;

import brilato.consensusmodel.variable.definition.EVariableElements;
import brilato.consensusmodel.variable.definition.VariableRegistry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * 
 * Stores all the information of a Consensus Model Registry.
 *
 */
public class ConsensusModelRegistry {
	
	private IConfigurationElement configuration = null;
	/**
	 * Keyed by variable ID. If a later child has the same ID, it replaces the earlier one.
	 */
	private Map<String,VariableRegistry> variables = new HashMap<String,VariableRegistry>();
	
	/**
	 * Default constructor
	 */
	@SuppressWarnings("unused")
	private ConsensusModelRegistry(){}	
	
	/**
	 * Constructor.
	 * @param element: the element of type {@link IConfigurationElement} with the Consensus Model Registry values.
	 */
	public ConsensusModelRegistry(IConfigurationElement element){
		this();
		configuration = element;
		// Children are read once, at construction. A null element fails here with a
		// NullPointerException.
		loadVariables();
	}		
	
	/**
	 * 
	 * Returns the Consensus Model Registry
	 * @return the Consensus Model Registry
	 */
	public IConfigurationElement getConfiguration(){
		return configuration;
	}
	
	/**
	 * 
	 * Get an element of the Consensus Model Registry.
	 * @param element: the element of the Consensus Model Registry
	 * @return result: and element of the Consensus Model Registry
	 */
	public String getElement(EElements element){
		String result = null;
		// configuration is only null on an instance made with the private no-argument constructor.
		// In that case getElement returns null.
		if (configuration != null)
			result = configuration.getAttribute(element.toString());
		return result;
	}
		
	private void loadVariables(){
		IConfigurationElement[] configurations = configuration.getChildren();
		for (IConfigurationElement configuration : configurations){
			VariableRegistry registry = new VariableRegistry(configuration);
			variables.put(registry.getElement(EVariableElements.id), registry);
		}
	}	
	
	/**
	 * 
	 * Returns the IDs of the a {@link VariableRegistry} registered in this {@link ConsensusModelRegistry}.
	 * @return the IDs of the a {@link VariableRegistry}
	 */
	public String[] getVariablesIDs(){
		// The order of the returned IDs is not defined, because it follows HashMap iteration.
		return variables.keySet().toArray(new String[0]);
	}
	
	/**
	 * 
	 * Returns the {@link VariableRegistry} identified bythe given ID.
	 * @param ID: the ID of the {@link VariableRegistry}
	 * @return the {@link VariableRegistry} identified bythe given ID
	 */
	public VariableRegistry  getVariableRegistry(String ID){
		return variables.get(ID);
	}
}
