/*
 * Handles an Eclipse 4 command that writes a configuration as UTF-8 text to the path stored in it.
 */
package brilato.consensusmodel.command;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.l10n.Messages;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class SaveConfiguration {

	public static final String ID = "brilato.consensusmodel.command.save_configuration"; //$NON-NLS-1$
	
	private Logger logger;
	@Inject
	@Translation
	Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public void execute(@Named("configuration") Configuration configuration)
			throws Exception {
		logger.info(messages.command_executed, ID);
		try {
			// The text comes from a copy with its file cleared, so the original keeps the path
			// that is used as the write target.
			Configuration copy = configuration.copy();
			copy.setFile(null);
			FileUtils.writeStringToFile(new File(configuration.getFile()), copy.toString(), "UTF-8");
		} catch (Exception e) {
			// Any failure, a missing path included, is rethrown as a plain Exception with the
			// wrong_file message and without the cause.
			throw new Exception(messages.wrong_file);
		}
	}
}
