/*
 * Holds one plugin configuration element that describes an array relation and reads its attributes
 * by enum key, returning null when no element was supplied.
 */
package brilato.consensusmodel.variable.array_relation.definition;

import org.eclipse.core.runtime.IConfigurationElement;

public class ArrayRelationRegistry {

	private IConfigurationElement arrayRelationConfiguration = null;

	@SuppressWarnings("unused")
	private ArrayRelationRegistry() {

		super();

	}

	public ArrayRelationRegistry(final IConfigurationElement element) {

		this();

		this.arrayRelationConfiguration = element;

	}

	/**
	 * Reads the attribute named after the constant, e.g. EArrayRelationElements.variable reads
	 * "variable"; returns null when the element or the attribute is absent.
	 */
	public String getElement(final EArrayRelationElements element) {

		String result = null;

		if (this.arrayRelationConfiguration != null) {

			result = this.arrayRelationConfiguration.getAttribute(element.toString());

		}

		return result;

	}

	public IConfigurationElement getConfiguration() {

		return this.arrayRelationConfiguration;

	}

}
