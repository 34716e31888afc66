/*
 * Builds a Configuration for whichever consensus model is currently selected, from a map of raw
 * string values keyed by variable id. createConfiguration delegates to parseConfiguration, then
 * records the file name on any non-null result. The selection comes from the consensus model
 * service found in the application context, and the variable definitions come from the injected
 * consensus model provider. The result is null when nothing is selected, the value map is null or
 * the provider cannot produce the selected model.
 */
package brilato.consensusmodel.provider.internal;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Variables;
import brilato.consensusmodel.provider.IConfigurationProvider;
import brilato.consensusmodel.provider.IConsensusModelProvider;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.definition.EVariableTypes;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

@SuppressWarnings("restriction")
public class ConfigurationDefaultProvider implements IConfigurationProvider {

	@Inject
	private IConsensusModelProvider consensusModelProvider;

	@Inject
	private IEclipseContext context;

	public ConfigurationDefaultProvider() {
		super();
	}

	@Override
	public Configuration createConfiguration(String file, Map<String, String> values) {
		// A null result passes straight back to the caller, so setFile is only called on a real
		// configuration.
		Configuration configuration = parseConfiguration(values);
		if (configuration != null)
			configuration.setFile(file);
		return configuration;
	}

	private Configuration parseConfiguration(Map<String, String> values) {
		String selection = getConsensusModelService().getSelection();

		// A null map gives no configuration at all, rather than one whose variables are all null.
		if (selection == null || values == null)
			return null;

		ConsensusModel consensusModel = consensusModelProvider.getConsensusModel(selection);

		if (consensusModel == null)
			return null;

		Variables variables = consensusModel.getVariables();

		Configuration configuration = new Configuration();

		// Set mandatory variable: consensusModel.id
		configuration.setConsensusModel(selection);

		// Set the model's variables; unparseable values fall back to null
		for (String id : variables.getVariablesIDs()) {
			// Ids missing from values give a null value through Map.get, and that null is handed
			// to setValue like any other value.
			Variable variable = variables.getVariable(id);
			String value = values.get(id);
			EVariableTypes type = variable.getType();
			boolean isArray = variable.getIsArray();
			// If setValue throws for the given string, the variable is stored again with null,
			// keeping its type and array flag, so one bad entry does not abort the whole
			// configuration.
			try {
				configuration.setValue(id, type, value, isArray);
			} catch (Exception e) {
				configuration.setValue(id, type, null, isArray);
			}
		}

		return configuration;
	}

	// Service Methods

	private IConsensusModelService getConsensusModelService() {
		// The service is looked up again on each call instead of being held in a field.
		IEclipseContext application = getApplicationContext();
		return application.get(IConsensusModelService.class);
	}

	private IEclipseContext getApplicationContext() {
		MApplication application = context.get(MApplication.class);
		return application.getContext();
	}

}
