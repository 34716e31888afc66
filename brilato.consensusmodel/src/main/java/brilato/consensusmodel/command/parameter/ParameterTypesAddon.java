package brilato.consensusmodel.command.parameter;

import brilato.consensusmodel.Configuration;

import javax.annotation.PostConstruct;

import org.eclipse.core.commands.CommandManager;

/**
 * Application addon: defines the command parameter types that the commands' parameters name in the
 * application model (MCommandParameter typeId), each with its converter. e4 only looks them up by id
 * (CommandManager.getParameterType) and defines none itself, so without this a caller cannot pass a
 * configuration or a value to the commands open_configuration and save_configuration.
 */
public class ParameterTypesAddon {

	public static final String CONFIGURATION_TYPE = "brilato.consensusmodel.command.parameter.configuration"; //$NON-NLS-1$
	public static final String VALUE_TYPE = "brilato.consensusmodel.command.parameter.value"; //$NON-NLS-1$

	/**
	 * Runs once when the addon is created. The types must be defined before any command that names
	 * them is executed with parameters.
	 */
	@PostConstruct
	public void defineParameterTypes(CommandManager commandManager) {
		commandManager.getParameterType(CONFIGURATION_TYPE).define(Configuration.class.getName(),
				new ConfigurationParameterValueConverter());
		// No class name is given here, and the value converter handles many unrelated types.
		commandManager.getParameterType(VALUE_TYPE).define(null, new ValueParameterValueConverter());
	}
}
