/*
 * Runs as an e4 command handler that builds the metrics dialog through the injection context and
 * opens it.
 */
package brilato.metric.gui.command;

import brilato.metric.gui.dialog.ShowMetricsDialog;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Command to show the metrics dialog.
 *
 */
public class ShowMetricsDialogHandler {

  /**
   * The identifier.
   */
  public static final String ID = "brilato.metric.gui.command.show_metrics_dialog";

  @Execute
  public void execute(IEclipseContext context) {
    // Building through the context fills the dialog's injected constructor arguments and fields
    // before open is called.
    ShowMetricsDialog showMetricsDialog = ContextInjectionFactory.make(ShowMetricsDialog.class, context);
    showMetricsDialog.open();
  }

}
