package brilato.consensusmodel.gui.command;

import brilato.consensusmodel.gui.dialog.FuzzyCMeansPreferencesDialog;
import brilato.consensusmodel.gui.l10n.Messages;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

/**
 * Modifies the preferences of the consensus models.<br>
 * This class opens a dialog to modify the preferences of the consensus model.
 * 
 */
public class ModifyFuzzyCMeansPreferences
{
	/** The id of the command. */
	public static final String ID = "brilato.consensulmodel.gui.command.modify_consensusmodel_preferences";
	/** The logging system. */
	private Logger logger;
	/** The nls messages to use in the menu. */
	@Inject
	@Translation
	private Messages messages;

	/**
	 * Injects the {@link Logger}.
	 * 
	 * @param loggerProvider
	 *            Used for the creation of the logger.
	 */
	@Inject
	public void instantiateLogger (ILoggerProvider loggerProvider)
	{
		logger = loggerProvider.getClassLogger (getClass ());
	}

	/**
	 * Logs the execution of the command and opens the dialog to modify the preferences.
	 * 
	 * @param context
	 *            containing the part, shell and others for the command being executed.
	 */
	@Execute
	public void execute (IEclipseContext context)
	{
		// The logger is set by the injected instantiateLogger method, which runs before any
		// execute call, so it is not null here.
		logger.info (messages.command_executed, ID);
		// The dialog is built through the context so that its injected fields and PostConstruct
		// method are resolved; a plain constructor would leave them unset.
		FuzzyCMeansPreferencesDialog dialog = ContextInjectionFactory.make (FuzzyCMeansPreferencesDialog.class, context);
		dialog.open ();
	}
}
