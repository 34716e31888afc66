/*
 * Builds the Variables collection for a model id from the variable definitions in its registry.
 * getVariables caches one template per id, and createVariables returns the template's copy()
 * instead of the template itself. Each Variable is created by injection over the provider's
 * context, with a short-lived static context. That static context supplies the variable's registry
 * under its class name, together with the consensus model service and the GDMP service.
 */
package brilato.consensusmodel.provider.internal;

import brilato.consensusmodel.Variables;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.provider.IVariablesProvider;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.definition.VariableRegistry;
import brilato.gdmp.service.IGDMPService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

@SuppressWarnings({ "restriction" })
public class VariablesDefaultProvider implements IVariablesProvider {

	@Inject
	private IConsensusModelService consensusModelService;
	@Inject
	private IGDMPService gdmpService;

	@Inject
	private IEclipseContext context;

	// Cached template Variables per model id, created in the @PostConstruct method.
	private Map<String, Variables> templates;

	public VariablesDefaultProvider() {
		super();
	}

	@PostConstruct
	private void initialize() {
		this.templates = new HashMap<>();
	}

	@Override
	public Variables getVariables(String consensusModelId) {
		Variables result = templates.get(consensusModelId);
		if (result == null) {
			result = createVariablesTemplate(consensusModelId);
			templates.put(consensusModelId, result);
		}
		return result;
	}

	private Variables createVariablesTemplate(String consensusModelId) {
		ConsensusModelRegistry consensusModelRegistry = consensusModelService.getRegistry(consensusModelId);
		Variables variables = new Variables();
		// Each id is mapped to its VariableRegistry, and variables are added in the order
		// getVariablesIDs returns.
		Arrays.stream(consensusModelRegistry.getVariablesIDs()).map(consensusModelRegistry::getVariableRegistry)
				.forEach(variableRegistry -> addVariable(variables, variableRegistry));
		return variables;
	}

	private void addVariable(Variables variables, VariableRegistry variableRegistry) {
		// A fresh static context per variable keeps one variable's registry from being seen while
		// another variable is built.
		IEclipseContext staticContext = EclipseContextFactory.create();
		// The registry is injected first, then stored under its runtime class name, so the
		// Variable can resolve it by that string key.
		injectAndSetInContext(variableRegistry, staticContext);
		staticContext.set(IConsensusModelService.class, consensusModelService);
		staticContext.set(IGDMPService.class, gdmpService);
		// Values in staticContext are used for injection before those found through context.
		Variable variable = ContextInjectionFactory.make(Variable.class, context, staticContext);
		// Disposed right after make, since the variable already holds the values injected into it.
		staticContext.dispose();
		variables.addVariable(variable);
	}

	private void injectAndSetInContext(Object element, IEclipseContext context) {
		ContextInjectionFactory.inject(element, context);
		context.set(element.getClass().getName(), element);
	}

	@Override
	public Variables createVariables(String consensusModelId) {
		// Callers get copy() of the cached template, not the cached instance.
		return getVariables(consensusModelId).copy();
	}

}
