package brilato.consensusmodel.gui.command;

import brilato.consensusmodel.gui.dialog.MinimumCostPreferencesDialog;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

/**
 * modifies the preferences of the consensus models.<br>
 * This class opens a dialog to modify the preferences of the consensus model.
 * 
 */
public class ModifyMinimumCostPreferences
{
	/** The id of the command. */
	public static final String ID = "brilato.consensulmodel.gui.command.modify_consensusmodel_preferences_minimumcost";
	/** The logging system. */
	private Logger logger;
	/** The nls messages to use in the menu. */
	@Inject
	@Translation
	private Messages messages;

	/**
	 * Read only by canExecute, which asks it for the active problem on every enablement check.
	 */
	@Inject
	private IGDMPService gdmpService;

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
		// Relies on instantiateLogger having been injected first; logs the ID constant, which
		// differs from the Fuzzy C-Means command only in its suffix.
		logger.info (messages.command_executed, ID);
		// Made through the context so the dialog's injected fields and PostConstruct method are
		// resolved before open.
		MinimumCostPreferencesDialog dialog = ContextInjectionFactory.make (MinimumCostPreferencesDialog.class, context);
		dialog.open ();
	}

	/**
	 * {@link CanExecute} method to decide whether we are enabled or not. Only enabled if the active
	 * GDMP is a FPR problem.
	 * 
	 * @return <code>true</code> if we can execute, <code>false</code> otherwise.
	 */
	@CanExecute
	public boolean canExecute ()
	{
		// Check if the active GDMP is a FPR problem
		if (this.gdmpService.getSelection () != null && this.gdmpService.getSelection ().getStructure ().equals ("brilato.fpr"))
			return true;
		// Also reached when there is no selection, so the command stays disabled until a problem
		// with the "brilato.fpr" structure is active.
		return false;
	}
}
