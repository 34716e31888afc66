package brilato.consensusmodel;

import brilato.consensusmodel.variable.Variable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables of a consensus model, keyed by id in the order they were added.
 */
public class Variables {

	private Map<String, Variable> variables = new LinkedHashMap<String, Variable>();

	/**
	 * Adds a variable; one with the same id is replaced.
	 */
	public void addVariable(Variable variable) {
		variables.put(variable.getId(), variable);
	}

	public String[] getVariablesIDs() {
		// Ids come in insertion order. Replacing a variable keeps its first position.
		return variables.keySet().toArray(new String[0]);
	}

	public Variable getVariable(String id) {
		return variables.get(id);
	}

	/**
	 * A new set of the same variables, which can be added to without changing this one.
	 */
	public Variables copy() {
		Variables result = new Variables();
		// Only the map is new. The Variable objects are shared with this instance.
		result.variables.putAll(variables);
		return result;
	}

}
