/*
 * Runs the packaged console launcher as a child process and checks what it prints: the list of
 * models, full runs of several models on example or generated config files, and the messages for
 * bad arguments. Every check goes through console, which fails the test on a timeout or a nonzero
 * exit, and assertRuns cuts that output into its two ranking sections and counts their entries.
 */
package brilato.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console program started through its launch script in the assembled Equinox install.
 */
public class ConsoleTest {

	/**
	 * Both paths are relative to the test's working directory, so the install must already be
	 * assembled under target/eclipse and the examples folder must sit one level up.
	 */
	static final File INSTALL = new File("target/eclipse");
	static final File EXAMPLES = new File("../examples");

	/** Runs the console program and returns what it printed. */
	static String console(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(new File(INSTALL, "brilato-console").getAbsolutePath());
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so the launcher's error messages also end
		// up in the returned text.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// readAllBytes blocks until the child closes its output, so the pipe never fills up; the
		// 120 s limit only counts from that point on.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		// A nonzero exit fails with the whole output as the message; the error-path checks below
		// also expect exit code 0.
		assertEquals(0, process.exitValue(), output);
		return output;
	}

	/** Runs a model on a config file and checks that both rankings of all the alternatives are printed. */
	static void assertRuns(String model, String config, int alternatives) throws Exception {
		String output = console("-model", model, "-config", config);
		// The text between the two headings is the by-position list and the rest is the by-ranking
		// list; a missing heading makes indexOf return -1 and substring throw.
		String byPosition = output.substring(output.indexOf("Ordenados por posición"), output.indexOf("Ordenados por ranking"));
		String byRanking = output.substring(output.indexOf("Ordenados por ranking"));
		// Counts the "(" characters in each section: four of them split the text into five pieces,
		// so subtracting one gives four.
		assertEquals(alternatives, byPosition.split("\\(").length - 1, output);
		assertEquals(alternatives, byRanking.split("\\(").length - 1, output);
	}

	static String example(String name) {
		return new File(EXAMPLES, name + ".properties").getAbsolutePath();
	}

	@Test
	public void listPrintsTheEightModels() throws Exception {
		String output = console("-list");
		for (String model : new String[] { "chiclana2008", "herreraviedma2002", "kacprzyk2010", "palomares2011",
				"palomares2014", "quesada2015", "wu2012", "xu2013" }) {
			// The trailing newline makes the match exact, so a longer id that starts with the same
			// text does not count.
			assertTrue(output.contains("brilato.consensusmodel." + model + "\n"), output);
		}
	}

	@Test
	public void palomares2011Runs() throws Exception {
		assertRuns("brilato.consensusmodel.palomares2011", example("Palomares2011"), 4);
	}

	@Test
	public void wu2012Runs() throws Exception {
		assertRuns("brilato.consensusmodel.wu2012", example("Wu2012"), 4);
	}

	@Test
	public void xu2013RunsOnGeneratedPreferences(@TempDir Path dir) throws Exception {
		Path config = dir.resolve("xu.properties");
		// Three experts each get generate(5), which matches the five alternatives, so this test
		// needs no example file.
		Files.writeString(config, "experts=e1;e2;e3\nalternatives=a;b;c;d;e\n"
				+ "preferences=generate(5);generate(5);generate(5)\nweights=0.3;0.3;0.4\n"
				+ "gci_limit=0.1\nici_limit=0.1\nh_max=5\n");
		assertRuns("brilato.consensusmodel.xu2013", config.toString(), 5);
	}

	@Test
	public void errorPathsPrintTheirMessages(@TempDir Path dir) throws Exception {
		// With no arguments the launcher prints its usage, which includes the -list line.
		assertTrue(console().contains("-list\tList consensus models"));
		assertTrue(console("-model", "no.such.model", "-config", example("Wu2012")).contains("Missing consensus model"));
		assertTrue(console("-model", "brilato.consensusmodel.wu2012").contains("Missing config"));
		assertTrue(console("-model", "brilato.consensusmodel.wu2012", "-config", dir.resolve("none").toString())
				.contains("Invalid config"));
		Path fewPreferences = dir.resolve("few.properties");
		// Only one preferences entry is given for three experts, and the launcher must report this
		// as an invalid config.
		Files.writeString(fewPreferences, "experts=e1;e2;e3\nalternatives=a;b;c\npreferences=generate(3)\n"
				+ "weights=0.3;0.3;0.4\nici_limit=0.1\nnu=0.5\nh_max=5\n");
		assertTrue(console("-model", "brilato.consensusmodel.wu2012", "-config", fewPreferences.toString())
				.contains("Invalid config"));
	}

}
