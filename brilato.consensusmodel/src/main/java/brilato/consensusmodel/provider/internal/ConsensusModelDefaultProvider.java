/*
 * Supplies ConsensusModel instances by id. buildConsensusModel takes the model's registry from the
 * service, creates the executable extension named by EElements.ConsensusModel and injects it from
 * this provider's context, yielding null on any failure. getConsensusModel keeps one shared
 * template per id whose variables come from variablesProvider.getVariables. createConsensusModel
 * builds a new instance on every call with variables from createVariables. The templates map is
 * only created in the @PostConstruct method, so lookups need a fully injected instance.
 */
package brilato.consensusmodel.provider.internal;

import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.definition.EElements;
import brilato.consensusmodel.provider.IConsensusModelProvider;
import brilato.consensusmodel.provider.IVariablesProvider;
import brilato.consensusmodel.service.IConsensusModelService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

@SuppressWarnings("restriction")
public class ConsensusModelDefaultProvider implements IConsensusModelProvider {

	@Inject
	private IConsensusModelService consensusModelService;
	@Inject
	private IVariablesProvider variablesProvider;

	@Inject
	private IEclipseContext context;

	/**
	 * Cache of template models by id; null results are stored too.
	 */
	private Map<String, ConsensusModel> templates;

	public ConsensusModelDefaultProvider() {
		super();
	}

	@PostConstruct
	private void initialize() {
		this.templates = new HashMap<>();
	}

	@Override
	public ConsensusModel getConsensusModel(String consensusModelId) {
		ConsensusModel result = templates.get(consensusModelId);
		// A stored null also reads back as null, so an id that failed to build is tried again on
		// every call.
		if (result == null) {
			result = createConsensusModelTemplate(consensusModelId);
			templates.put(consensusModelId, result);
		}
		return result;
	}

	private ConsensusModel createConsensusModelTemplate(String consensusModelId) {
		ConsensusModel result = buildConsensusModel(consensusModelId);
		// Variables are attached only when the extension was actually created.
		if (result != null)
			result.setVariables(variablesProvider.getVariables(consensusModelId));
		return result;
	}

	private ConsensusModel buildConsensusModel(String consensusModelId) {
		ConsensusModel result = null;
		try {
			// A missing registry, a missing configuration element or a failing extension all end
			// in the catch below and give null.
			ConsensusModelRegistry consensusModelRegistry = consensusModelService.getRegistry(consensusModelId);
			IConfigurationElement configuration = consensusModelRegistry.getConfiguration();
			String className = EElements.ConsensusModel.toString();
			result = (ConsensusModel) configuration.createExecutableExtension(className);
			// The extension is created outside injection, so its @Inject members are filled from
			// this provider's context only at this point.
			ContextInjectionFactory.inject(result, this.context);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	public ConsensusModel createConsensusModel(String consensusModelId) {
		ConsensusModel result = buildConsensusModel(consensusModelId);
		if (result != null)
			result.setVariables(variablesProvider.createVariables(consensusModelId));
		return result;
	}

}
