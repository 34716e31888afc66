/*
 * Holds a parameter's declared values as raw strings, unparsed; only the id, which Parameters keys
 * on, and the default value, which BinomialBehavior parses, can be read back.
 */
package brilato.behavior;

/**
 * A parameter of a behavior, as its extension declares it.
 */
public class Parameter {

	private String id;
	private String description;
	private String type;
	private String defaultValue;
	private String lowerLimit;
	private String upperLimit;

	public Parameter(String id, String description, String type, String defaultValue, String lowerLimit, String upperLimit) {
		this.id = id;
		this.description = description;
		this.type = type;
		this.defaultValue = defaultValue;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}

	public String getId() {
		return id;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

}
