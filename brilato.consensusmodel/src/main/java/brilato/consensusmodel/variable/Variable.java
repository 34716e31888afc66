/*
 * Describes one consensus-model variable: its id, description, type, parsed default value,
 * optional per-element default for arrays, array and internal flags, and four holders of
 * restrictions and relations. Every public constructor funnels into the boolean one. That
 * constructor validates the default against the type before storing anything, and on failure
 * throws IllegalArgumentException with the localized invalid_arguments text. The registry
 * constructor then fills the holders, building each entry from its own registry object. After
 * construction the only setter left public is setArrayDefaultElementValue, though the returned
 * holders stay mutable.
 */
package brilato.consensusmodel.variable;

import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.variable.array_relation.ArrayRelation;
import brilato.consensusmodel.variable.array_relation.definition.ArrayRelationRegistry;
import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;
import brilato.consensusmodel.variable.array_restriction.definition.ArrayRestrictionRegistry;
import brilato.consensusmodel.variable.definition.EVariableElements;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.consensusmodel.variable.definition.VariableRegistry;
import brilato.consensusmodel.variable.relation.Relation;
import brilato.consensusmodel.variable.relation.definition.RelationRegistry;
import brilato.consensusmodel.variable.restriction.Restriction;
import brilato.consensusmodel.variable.restriction.definition.RestrictionRegistry;

import javax.inject.Inject;

public class Variable {
	private String id = null;
	private String description = null;
	private EVariableTypes type = null;
	private Object defaultValue = null;
	private Object arrayDefaultElementValue = null;
	private boolean isArray = false;
	private boolean isInternal = false;
	private Restrictions restrictions = null;
	private Relations relations = null;
	private ArrayRelations arrayRelations = null;
	private ArrayRestrictions arrayRestrictions = null;

	/**
	 * Varibale constructor used prevent construction without arguments,
	 * integrity maintenance.
	 */
	@SuppressWarnings("unused")
	private Variable() {

	}

	public Variable(String id, String description, String type,
			String defaultValue, String arrayDefaultElementValue,
			boolean isArray, boolean isInternal) {
		this();
		// Validation runs before any field is assigned, so a default that fails to parse for the
		// type is reported here as IllegalArgumentException rather than from the setters.
		boolean valid = validate(type, defaultValue, arrayDefaultElementValue,
				isArray);
		if (!valid) {
			throw new IllegalArgumentException(Messages.invalid_arguments);
		}
		// This check isn't accurate, but prevent most common don't insert
		// defaultValue
		setId(id);
		setDescription(description);
		// Type must be set before both defaults, and isArray before setDefaultValue, because those
		// parsing setters read this.type and this.isArray. When defaultValue is empty, validate
		// never looked at type, so an unknown or null type string first fails here in valueOf.
		setType(type);
		setIsArray(isArray);
		setDefaultValue(defaultValue);
		setArrayDefaultElementValue(arrayDefaultElementValue);
		setIsInternal(isInternal);
		// The holders start empty; only the registry constructor fills them.
		this.restrictions = new Restrictions();
		this.relations = new Relations();
		this.arrayRelations = new ArrayRelations();
		this.arrayRestrictions = new ArrayRestrictions();
	}

	/**
	 * Secondary constructor taking the boolean flags as strings.
	 */
	public Variable(String id, String description, String type,
			String defaultValue, String arrayDefaultElementValue,
			String isArray, String isInternal) {
		// Boolean.parseBoolean yields true only for "true" in any case, so "TRUE" gives true while
		// "yes", "1" or null give false.
		this(id, description, type, defaultValue, arrayDefaultElementValue,
				Boolean.parseBoolean(isArray), Boolean.parseBoolean(isInternal));
	}

	/**
	 * Tertiary constructor building the variable from its registry entry; e4 injection builds it
	 * with the registry found in the context under its class name.
	 */
	@Inject
	public Variable(VariableRegistry registry) {
		// Pulls each scalar element out of the registry as a string and hands it to the
		// string-flag constructor, so the same validation applies.
		this(registry.getElement(EVariableElements.id), registry
				.getElement(EVariableElements.description), registry
				.getElement(EVariableElements.type), registry
				.getElement(EVariableElements.default_value), registry
				.getElement(EVariableElements.array_default_element_value),
				registry.getElement(EVariableElements.is_array), registry
						.getElement(EVariableElements.is_internal));
		// Set self values already created and validated.
		for (RestrictionRegistry rr : registry.getRestrictionsRegisters()) {
			// The four holders exist by now because the delegated constructor created them; each
			// registry entry becomes a new object added to its holder.
			this.restrictions.addRestriction(new Restriction(rr));
		}
		for (RelationRegistry rr : registry.getRelationsRegisters()) {
			this.relations.addRelation(new Relation(rr));
		}
		for (ArrayRelationRegistry arr : registry.getArrayRelationsRegisters()) {
			this.arrayRelations.addArrayRelation(new ArrayRelation(arr));
		}
		for (ArrayRestrictionRegistry arr : registry.getArrayRestrictionsRegisters()) {
			this.arrayRestrictions.addArrayRestriction(new ArrayRestriction(arr));
		}
	}

	/**
	 * Returns true when defaultValue is null or empty, or when it parses as an array (isArray) or
	 * as a single value of the named type. Any exception, including an unknown type name from
	 * valueOf, turns into false.
	 */
	public boolean validate(String type, String defaultValue,
			String arrayDefaultElementValue, boolean isArray) {
		try {
			if (isArray) {
				if (notIsEmpty(defaultValue)) {
					EVariableTypes.parseArray(EVariableTypes.valueOf(type),
							defaultValue);
				}
			} else {
				if (notIsEmpty(defaultValue)) {
					EVariableTypes.parseValue(EVariableTypes.valueOf(type),
							defaultValue);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whitespace is not treated as empty: " " returns true.
	 */
	private static boolean notIsEmpty(String value) {
		if (value == null || value.isEmpty() == true) {
			return false;
		}
		return true;
	}

	/** Id Logic **/
	private void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	/** Description Logic **/
	private void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	/** Type Logic **/
	private void setType(String type) {
		setType(EVariableTypes.valueOf(type));
	}

	private void setType(EVariableTypes type) {
		this.type = type;
	}

	public EVariableTypes getType() {
		return this.type;
	}

	/** DefaultValue Logic **/
	private void setDefaultValue(String defaultValue) {
		// A null or empty string leaves defaultValue null; otherwise isArray picks parseArray or
		// parseValue, the same choice validate made.
		if (notIsEmpty(defaultValue)) {
			if (this.isArray == true) {
				this.defaultValue = EVariableTypes.parseArray(this.type,
						defaultValue);
			} else {
				this.defaultValue = EVariableTypes.parseValue(this.type,
						defaultValue);
			}
		}
	}

	public Object getDefaultValue() {
		return this.defaultValue;
	}

	/** ArrayDefaultElementValue Logic **/
	public void setArrayDefaultElementValue(String arrayDefaultElementValue) {
		// Parsed as a single value of the variable's type even when the variable is an array, and
		// left null when empty; it relies on this.type, which the constructors set first.
		if (notIsEmpty(arrayDefaultElementValue)) {
			this.arrayDefaultElementValue = EVariableTypes.parseValue(
					this.type, arrayDefaultElementValue);
		}
	}

	public Object getArrayDefaultElementValue() {
		return this.arrayDefaultElementValue;
	}

	/** IsArray Logic **/
	private void setIsArray(boolean isArray) {
		this.isArray = isArray;
	}

	public boolean getIsArray() {
		return this.isArray;
	}

	/** IsInternal Logic **/
	private void setIsInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}

	public boolean getIsInternal() {
		return this.isInternal;
	}

	/** Restrictions Logic **/
	public Restrictions getRestrictions() {
		return this.restrictions;
	}

	/** Relations Logic **/
	public Relations getRelations() {
		return this.relations;
	}

	/** Array Relations Logic **/
	public ArrayRelations getArrayRelations() {
		return this.arrayRelations;
	}

	/** Array Restrictions Logic **/
	public ArrayRestrictions getArrayRestrictions() {
		return this.arrayRestrictions;
	}

	/**
	 * The dialog that sets this variable (a TitleAreaDialog), or null when it has none. No shipped
	 * model declares a dialog variable, so there is none.
	 */
	public Object getDialog() {
		return null;
	}

}
