/*
 * Wraps one variable's configuration element and reads its attributes by enum key. On construction
 * it builds one registry per child element for restrictions, relations, array relations and array
 * restrictions. Each owning class's CONFIGURATION_ELEMENT_NAME selects the children of one kind.
 * The four sets are returned without copying, so callers share the same instances.
 */
package brilato.consensusmodel.variable.definition;

import brilato.consensusmodel.variable.array_relation.ArrayRelation;
import brilato.consensusmodel.variable.array_relation.definition.ArrayRelationRegistry;
import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;
import brilato.consensusmodel.variable.array_restriction.definition.ArrayRestrictionRegistry;
import brilato.consensusmodel.variable.relation.Relation;
import brilato.consensusmodel.variable.relation.definition.RelationRegistry;
import brilato.consensusmodel.variable.restriction.Restriction;
import brilato.consensusmodel.variable.restriction.definition.RestrictionRegistry;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class VariableRegistry {

	private IConfigurationElement configuration = null;

	private Set<RestrictionRegistry> restrictions = new HashSet<RestrictionRegistry>();

	private Set<RelationRegistry> relations = new HashSet<RelationRegistry>();

	/**
	 * ArrayRelationRegistry keeps Object identity equality, so each child element gets its own
	 * entry; iteration order is unspecified.
	 */
	private Set<ArrayRelationRegistry> arrayRelations = new HashSet<ArrayRelationRegistry>();

	/**
	 * ArrayRestrictionRegistry also keeps identity equality, giving one entry per child element.
	 */
	private Set<ArrayRestrictionRegistry> arrayRestrictions = new HashSet<ArrayRestrictionRegistry>();

	@SuppressWarnings("unused")
	private VariableRegistry() {

		super();

	}

	/**
	 * Requires a non-null element, since each load method calls getChildren on it without a check.
	 */
	public VariableRegistry(final IConfigurationElement element) {

		this();

		this.configuration = element;

		this.loadRestrictions();

		this.loadRelations();

		this.loadArrayRelations();

		this.loadArrayRestrictions();

	}

	/**
	 * Reads the attribute named after the constant, e.g. EVariableElements.is_array reads
	 * "is_array"; null when absent.
	 */
	public String getElement(final EVariableElements element) {

		String result = null;

		if (this.configuration != null) {

			result = this.configuration.getAttribute(element.toString());

		}

		return result;

	}

	/**
	 * getChildren returns an empty array when no child matches, leaving the set empty.
	 */
	private void loadRestrictions() {

		final IConfigurationElement[] configurations = this.configuration.getChildren(Restriction.CONFIGURATION_ELEMENT_NAME);

		for (final IConfigurationElement configuration : configurations) {

			final RestrictionRegistry registry = new RestrictionRegistry(configuration);

			this.restrictions.add(registry);

		}

	}

	private void loadRelations() {

		final IConfigurationElement[] configurations = this.configuration.getChildren(Relation.CONFIGURATION_ELEMENT_NAME);

		for (final IConfigurationElement configuration : configurations) {

			final RelationRegistry registry = new RelationRegistry(configuration);

			this.relations.add(registry);

		}

	}

	private void loadArrayRelations() {

		final IConfigurationElement[] configurations = this.configuration.getChildren(ArrayRelation.CONFIGURATION_ELEMENT_NAME);

		for (final IConfigurationElement configuration : configurations) {

			final ArrayRelationRegistry registry = new ArrayRelationRegistry(configuration);

			this.arrayRelations.add(registry);

		}

	}

	/**
	 * Selects children named "Array_restriction", the name ArrayRestriction defines.
	 */
	private void loadArrayRestrictions() {

		final IConfigurationElement[] configurations = this.configuration.getChildren(ArrayRestriction.CONFIGURATION_ELEMENT_NAME);

		for (final IConfigurationElement configuration : configurations) {

			final ArrayRestrictionRegistry registry = new ArrayRestrictionRegistry(configuration);

			this.arrayRestrictions.add(registry);

		}

	}

	public IConfigurationElement getConfiguration() {

		return this.configuration;

	}

	/**
	 * Returns the live set, so additions by callers change this registry.
	 */
	public Set<RestrictionRegistry> getRestrictionsRegisters() {

		return this.restrictions;

	}

	public Set<RelationRegistry> getRelationsRegisters() {

		return this.relations;

	}

	public Set<ArrayRelationRegistry> getArrayRelationsRegisters() {

		return this.arrayRelations;

	}

	public Set<ArrayRestrictionRegistry> getArrayRestrictionsRegisters() {

		return this.arrayRestrictions;

	}

}
