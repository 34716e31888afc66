/*
 * Wraps one extension configuration element and reads its attributes by EElements name, so callers
 * never touch the raw element for plain attributes.
 */
package brilato.metric.definition;

import org.eclipse.core.runtime.IConfigurationElement;

public class MetricRegistry {
	private IConfigurationElement configuration;

	{
		configuration = null;
	}
	
	private MetricRegistry(){		
	}
	
	public MetricRegistry(IConfigurationElement element){
		this();
		this.configuration = element;
	}
	
	public IConfigurationElement getConfiguration(){
		return this.configuration;
	}
	
	public String getElement(EElements element){
		String result = null;
		
		// A null element yields null for every attribute, as does an attribute the element does
		// not define.
		if (this.configuration != null){
			result = this.configuration.getAttribute(element.toString());
		}
		
		return result;
	}
}
