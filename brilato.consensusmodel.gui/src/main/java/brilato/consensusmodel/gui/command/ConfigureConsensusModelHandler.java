/*
 * Opens the consensus model configuration dialog, built through context injection. It returns the
 * dialog's configuration values only when the dialog closes with APPLY, and null otherwise. The
 * command is enabled only while the active selection is injected as a ConsensusModelRegistry.
 */
package brilato.consensusmodel.gui.command;

import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.gui.dialog.ConfigConsensusModelDialog;

import java.util.Map;

import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;

public class ConfigureConsensusModelHandler {

	public static final String ID = "brilato.consensusmodel.gui.command.configure_consensus_model";

	@Execute
	public Map<String, String> execute(IEclipseContext context) {

		ConfigConsensusModelDialog dialog = ContextInjectionFactory.make(
				ConfigConsensusModelDialog.class, context);
		int returnValue = dialog.open();

		// APPLY is the dialog's return code for accepted configuration
		if (returnValue == ConfigConsensusModelDialog.APPLY) {
			return dialog.getConfigurationValues();
		}

		return null;
	}

	@CanExecute
	public boolean canExecute(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) ConsensusModelRegistry consensusModelRegistry) {
		if (consensusModelRegistry != null) {
			return true;
		}
		return false;
	}

}
