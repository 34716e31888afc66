package brilato.gdmp.selection.service.provider;

import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;
import brilato.gdmp.selection.service.IGDMPSelectionService;
import brilato.gdmp.service.IGDMPService;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.ILoggerProvider;

/**
 * Application addon: at start, reads the problem from the properties file named by the program
 * argument -problem (keys are GDMPElements names) into the selection service, publishes its GDMP in
 * the application context and posts GDMP/SELECTION. Without the argument no problem is selected.
 */
public class ProblemAddon {

	public static final String ARGUMENT = "-problem";

	public static final String TOPIC_SELECTION = "GDMP/SELECTION";

	@PostConstruct
	public void readProblem(IEclipseContext context, IGDMPSelectionService selectionService,
			IGDMPService gdmpService, IEventBroker eventBroker, ILoggerProvider loggerProvider) {
		String file = problemFile(Platform.getApplicationArgs());
		// Without -problem nothing is selected, nothing is published and no event is posted.
		if (file == null) {
			return;
		}
		Properties properties = new Properties();
		// The file is read as UTF-8 through a Reader. Properties.load on a raw stream would read
		// ISO-8859-1 instead.
		try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			// An unreadable file is only logged, and it leaves the selection and the context
			// unchanged.
			loggerProvider.getClassLogger(getClass()).error(e, "Cannot read the problem file " + file);
			return;
		}
		Map<GDMPElements, String> selection = new HashMap<>();
		for (GDMPElements element : GDMPElements.values()) {
			// Keys that match no GDMPElements name are ignored. Elements without a key are left
			// out of the map.
			String value = properties.getProperty(element.name());
			if (value != null) {
				selection.put(element, value);
			}
		}
		selectionService.setSelection(selection);
		// This runs after setSelection, so getSelection builds the GDMP from the values just read.
		context.set(GDMP.class, gdmpService.getSelection());
		Map<String, String> data = new HashMap<>();
		data.put("GDMP", TOPIC_SELECTION);
		// post delivers asynchronously, after the GDMP is already in the context.
		eventBroker.post(TOPIC_SELECTION, data);
	}

	/**
	 * The file named after -problem, or null.
	 */
	private static String problemFile(String[] arguments) {
		// A -problem that is the last argument has no file after it and is ignored.
		for (int i = 0; i + 1 < arguments.length; i++) {
			if (ARGUMENT.equals(arguments[i])) {
				return arguments[i + 1];
			}
		}
		return null;
	}

}
