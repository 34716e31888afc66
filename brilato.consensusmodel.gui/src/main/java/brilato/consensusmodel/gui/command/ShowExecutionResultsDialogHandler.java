package brilato.consensusmodel.gui.command;

import brilato.consensusmodel.Execution;
import brilato.consensusmodel.gui.dialog.ExecutionResultsDialog;
import brilato.consensusmodel.service.IConsensusModelService;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

/**
 * E4 command handler that runs the selected consensus model and opens the execution results
 * dialog for its execution.
 */
public class ShowExecutionResultsDialogHandler {

	public static final String ID = "brilato.consensusmodel.gui.command.show_execution_results_dialog";

	/**
	 * The model runs first; its Execution is put into the context, where the dialog and the
	 * metrics command run from it find it.
	 */
	@Execute
	public void execute(IEclipseContext context, IConsensusModelService consensusModelService) {
		context.set(Execution.class, consensusModelService.execute());
		ExecutionResultsDialog dialog = ContextInjectionFactory.make(
				ExecutionResultsDialog.class, context);
		dialog.open();
	}

	/**
	 * Enablement comes entirely from the service, so the dialog cannot open while the service
	 * reports nothing to execute.
	 */
	@CanExecute
	public boolean canExecute(IConsensusModelService consensusModelService) {
		return consensusModelService.canExecute();
	}

}
