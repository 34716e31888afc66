/*
 * Handles an Eclipse 4 command that loads a configuration from a local file or a URL given in the
 * file parameter and returns the parsed result. The logger and messages are injected before
 * execute runs, and read failures surface as an ExecutionException carrying the wrong_file
 * message.
 */
package brilato.consensusmodel.command;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.l10n.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class OpenConfiguration {

	public static final String ID = "brilato.consensusmodel.command.open_configuration"; //$NON-NLS-1$
	public static final String FILE_PARAMETER = "file"; //$NON-NLS-1$

	private Logger logger;
	@Inject
	@Translation
	Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public Configuration execute(@Named(FILE_PARAMETER) String file) throws Exception {
		logger.info(messages.command_executed, ID);
		return readConfiguration(file);
	}

	/**
	 * A null path returns null without error. A readable local file is tried before a URL, so a
	 * name that is both is opened from disk; any IOException from opening, reading or closing
	 * becomes an ExecutionException.
	 */
	private Configuration readConfiguration(String file) throws ExecutionException {
		Configuration configuration = null;

		if (file != null) {

			InputStream inputStream = null;
			try {
				if (isValidFile(file)) {
					inputStream = new FileInputStream(file);
				} else if (isValidURL(file)) {
					inputStream = new URL(file).openStream();
				} else {
					throw new ExecutionException(messages.wrong_file);
				}
				// The stream is read entirely as UTF-8 before parsing; it is closed whatever parsing
				// throws.
				configuration = Configuration.parseConfiguration(IOUtils.toString(inputStream, "UTF-8")); //$NON-NLS-1$
				// Records where the configuration came from, which SaveConfiguration later uses as
				// its write target.
				configuration.setFile(file);
				inputStream.close();
			} catch (IOException ex) {
				throw new ExecutionException(messages.wrong_file);
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}

		return configuration;
	}

	private static boolean isValidFile(String fileName) {
		File file = new File(fileName);
		if (file.exists() && file.canRead()) {
			return true;
		}
		return false;
	}

	private static boolean isValidURL(String url) {
		URL u = null;

		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			return false;
		}

		try {
			u.toURI();
		} catch (URISyntaxException e) {
			return false;
		}

		return true;
	}
}
