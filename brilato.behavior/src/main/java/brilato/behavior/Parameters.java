package brilato.behavior;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a behavior, keyed by id.
 */
public class Parameters {

	private Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();

	public void addParameter(Parameter parameter) {
		// A parameter with an existing id replaces the old one and keeps its position.
		parameters.put(parameter.getId(), parameter);
	}

	public Parameter getParameter(String id) {
		return parameters.get(id);
	}

}
