/*
 * Holds one plugin configuration element for an array restriction and reads its type and value
 * attributes by enum key. ArrayRestriction's registry constructor reads from it.
 */
package brilato.consensusmodel.variable.array_restriction.definition;

import org.eclipse.core.runtime.IConfigurationElement;

public class ArrayRestrictionRegistry {

	private IConfigurationElement arrayRestrictionConfiguration = null;

	@SuppressWarnings("unused")
	private ArrayRestrictionRegistry() {

		super();

	}

	public ArrayRestrictionRegistry(final IConfigurationElement element) {

		this();

		this.arrayRestrictionConfiguration = element;

	}

	/**
	 * Reads the attribute named after the constant, e.g. EArrayRestrictionElements.value reads
	 * "value". Returns null when no element was supplied or the attribute is missing.
	 */
	public String getElement(final EArrayRestrictionElements element) {

		String result = null;

		if (this.arrayRestrictionConfiguration != null) {

			result = this.arrayRestrictionConfiguration.getAttribute(element.toString());

		}

		return result;

	}

	public IConfigurationElement getConfiguration() {

		return this.arrayRestrictionConfiguration;

	}

}
