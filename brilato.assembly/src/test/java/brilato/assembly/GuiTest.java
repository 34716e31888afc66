/*
 * Launches the GUI from a test copy of the install and asserts on the tab-separated lines that the
 * driver bundle prints. testInstall builds that copy once per class. gui starts one process per
 * step script, requires a clean exit with no exception in the log, and strips the GUITEST prefix.
 * Small parsers then cut the returned lines into dumps, lines of one kind, a configuration part or
 * a dialog block for the tests to compare. All runs share one data folder, so stored preferences
 * carry over from one launch to the next, and the preference tests that need defaults clear them
 * first.
 */
package brilato.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GUI program started through its launch script, under a virtual X server (xvfb-run, as the script does
 * when no display is set), from a test copy of the install (target/eclipse-test) that adds only the test
 * bundle brilato.assembly.guitest. That bundle drives the real parts of the running workbench by the steps
 * given in BRILATO_GUITEST and prints what they show, one "GUITEST" line a control.
 */
public class GuiTest {

	static final File INSTALL = new File("target/eclipse");
	static final File TEST_INSTALL = new File("target/eclipse-test");
	static final String PROBLEM = new File("../examples/problem.properties").getAbsolutePath();
	/**
	 * GREEN is the foreground of model rows when a problem is loaded, and INVALID is the
	 * background of a marked text; both are red,green,blue triples in the driver's rgb format.
	 */
	static final String GREEN = "74,122,74";
	static final String INVALID = "233,150,122";

	/**
	 * The folder is static, so every run in the class uses it as BRILATO_DATA; the fuzzy C-means
	 * test's second launch reads what its first launch stored there.
	 */
	@TempDir
	static Path data;

	/** The test copy of the install: the same plugins and launch script, and the driver bundle started too. */
	@BeforeAll
	static void testInstall() throws IOException {
		// Copies every plugin of the install plus the built driver jars from target/guitest;
		// REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier build.
		Path plugins = TEST_INSTALL.toPath().resolve("plugins");
		Files.createDirectories(plugins);
		Files.createDirectories(TEST_INSTALL.toPath().resolve("gui-configuration"));
		// The listing is collected in full and closed by the try block before any copying starts.
		List<Path> jars = new ArrayList<>();
		try (Stream<Path> files = Stream.concat(Files.list(INSTALL.toPath().resolve("plugins")),
				Files.list(Path.of("target/guitest")))) {
			files.forEach(jars::add);
		}
		for (Path jar : jars) {
			Files.copy(jar, plugins.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		// COPY_ATTRIBUTES carries the script's file attributes over to the copy, including its
		// permission to run.
		Files.copy(INSTALL.toPath().resolve("brilato-gui"), TEST_INSTALL.toPath().resolve("brilato-gui"),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		String config = Files.readString(INSTALL.toPath().resolve("gui-configuration/config.ini"));
		// Appends the driver jar, marked @start, to the osgi.bundles line; (?m) lets ^ and $ match
		// at the ends of that one line, and $1 keeps its existing bundles in front.
		Files.writeString(TEST_INSTALL.toPath().resolve("gui-configuration/config.ini"), config.replaceFirst(
				"(?m)^(osgi\\.bundles=.*)$", "$1,reference:file:brilato.assembly.guitest-1.0.0.jar@start"));
	}

	/** Runs the GUI with the driver's steps and returns the GUITEST lines, each without its prefix. */
	static List<String> gui(String steps, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		command.add(new File(TEST_INSTALL, "brilato-gui").getAbsolutePath());
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// With DISPLAY removed, each run gets its own virtual X server instead of the tester's
		// screen.
		builder.environment().remove("DISPLAY");
		builder.environment().put("BRILATO_DATA", data.toString());
		builder.environment().put("BRILATO_GUITEST", steps);
		// Output goes to a log file in the data folder rather than to a pipe, so nothing blocks
		// while waitFor runs; the log is read only after the process has ended or been destroyed.
		Path log = Files.createTempFile(data, "gui", ".log");
		Process process = builder.redirectOutput(log.toFile()).start();
		boolean exited = process.waitFor(120, TimeUnit.SECONDS);
		if (!exited) {
			// The script's child processes are destroyed first, because they would keep running
			// after the script itself is gone.
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
		String output = Files.readString(log);
		// A timed-out run fails here with the log written so far; && stops at exited being false,
		// so exitValue is never called on a live process.
		assertTrue(exited && process.exitValue() == 0, output);
		// Any line containing Exception, or the driver's error line, fails the run even when the
		// exit code is 0.
		assertFalse(output.contains("Exception") || output.contains("GUITEST\terror"), output);
		// substring(8) drops "GUITEST" and its tab, seven characters plus one.
		List<String> lines = output.lines().filter(line -> line.startsWith("GUITEST\t"))
				.map(line -> line.substring(8)).collect(Collectors.toList());
		// A run that printed no driver lines at all fails here instead of passing with nothing to
		// check.
		assertFalse(lines.isEmpty(), output);
		return lines;
	}

	/** The dumps among the lines, each from its first line on. */
	static List<List<String>> dumps(List<String> lines) {
		List<List<String>> dumps = new ArrayList<>();
		for (String line : lines) {
			// The models part line opens every driver dump, so it starts a new group; any line
			// printed before the first dump would hit get(-1) and throw, and lines from later
			// steps fall into the last group.
			if (line.equals("part\tbrilato.consensusmodel.consensusmodels.part")) {
				dumps.add(new ArrayList<>());
			}
			dumps.get(dumps.size() - 1).add(line);
		}
		return dumps;
	}

	/** The lines of one kind (row, label, text, spinner, ...) of a dump, fields split. */
	static List<String[]> lines(List<String> dump, String kind) {
		// A limit of -1 keeps empty trailing fields, such as a missing tooltip, so field indexes
		// stay fixed.
		return dump.stream().filter(line -> line.startsWith(kind + "\t")).map(line -> line.split("\t", -1))
				.collect(Collectors.toList());
	}

	static String value(List<String> dump, String kind) {
		// Returns field 1 of the first line of that kind, and throws when the dump has no such
		// line.
		return lines(dump, kind).get(0)[1];
	}

	/** The configuration part's lines of a dump. */
	static List<String> configurationPart(List<String> dump) {
		// The dirty line closes the configuration part, because the driver prints it right after
		// the last control; the part itself starts one line past its part header.
		int dirty = 0;
		while (!dump.get(dirty).startsWith("dirty\t")) {
			dirty++;
		}
		return dump.subList(dump.indexOf("part\tbrilato.consensusmodel.configuration.part") + 1, dirty);
	}

	/** The label line and the control line of one configuration value, joined: label, description, kind, value,
	 * tooltip, background. */
	static String[] control(List<String> dump, String label) {
		List<String> part = configurationPart(dump);
		for (int i = 0; i + 1 < part.size(); i++) {
			// The tab after the label stops "weights" from matching a longer label that starts the
			// same way.
			if (part.get(i).startsWith("label\t" + label + "\t")) {
				// Drops "label\t" (six characters) and joins the rest to the control line: the
				// label's text and tooltip become indexes 0 and 1, and the control's kind, value,
				// tooltip and background become indexes 2 to 5.
				return (part.get(i).substring(6) + "\t" + part.get(i + 1)).split("\t", -1);
			}
		}
		throw new AssertionError("no control " + label + " in " + part);
	}

	@Test
	public void listsTheModelsInTwoGroupsColouredByTheProblem(@TempDir Path dir) throws Exception {
		List<String> dump = dumps(gui("dump", "-problem", PROBLEM)).get(0);
		List<String[]> rows = lines(dump, "row");
		// Rows are grouped by the simple class name of the table's grandparent, which the driver
		// prints as field 1, and they keep the table's order.
		assertEquals(List.of("E. Herrera-Viedma et al. (2002)", "F. Chiclana et al. (2008)", "F. Quesada et al. (2015)",
				"I. Palomares et al. (2014)", "J. Kacprzyk et al. (2010)"), rows.stream()
						.filter(row -> row[1].equals("ConsensusModelWithFeedbackTableViewer")).map(row -> row[2])
						.collect(Collectors.toList()));
		assertEquals(List.of("I. Palomares et al. (2011)", "Y. Xu et al. (2013)", "Z. Wu et al. (2012)"), rows.stream()
				.filter(row -> row[1].equals("ConsensusModelWithoutFeedbackTableViewer")).map(row -> row[2])
				.collect(Collectors.toList()));
		// At start every row shows GREEN (field 3) and none is selected (field 4).
		assertTrue(rows.stream().allMatch(row -> row[3].equals(GREEN) && row[4].equals("false")), dump.toString());
		// Before any selection the configuration part holds only the hint label, followed by an
		// empty tooltip field.
		assertEquals(List.of("label\tThere is no configuration to set until a consensus model is selected\t"),
				configurationPart(dump));
		Path twoCriteria = dir.resolve("two-criteria.properties");
		// Replacing the single criterion with two turns every row 255,0,0.
		Files.writeString(twoCriteria, Files.readString(Path.of(PROBLEM)).replace("criteria=overall", "criteria=a;b"));
		assertTrue(lines(dumps(gui("dump", "-problem", twoCriteria.toString())).get(0), "row").stream()
				.allMatch(row -> row[3].equals("255,0,0")));
	}

	@Test
	public void startsWithoutAProblem() throws Exception {
		List<String[]> rows = lines(dumps(gui("dump")).get(0), "row");
		// Without -problem all eight rows appear, with a 0,0,0 foreground.
		assertEquals(8, rows.size());
		assertTrue(rows.stream().allMatch(row -> row[3].equals("0,0,0")));
	}

	@Test
	public void selectingAModelShowsItsInformationAndItsControls() throws Exception {
		List<String> dump = dumps(gui("select Z. Wu et al. (2012)\ndump", "-problem", PROBLEM)).get(0);
		List<String> labels = lines(dump, "label").stream().map(label -> label[1]).collect(Collectors.toList());
		assertTrue(labels.containsAll(List.of("Z. Wu et al. (2012)", "Information", "Main features", "Observations",
				"It is not specified")), labels.toString());
		assertTrue(labels.stream().anyMatch(label -> label.startsWith("Consensus rounds move the experts")));
		// control pairs the nu label with its spinner: index 1 is the label's tooltip, 2 the kind
		// and 4 the spinner's tooltip.
		String[] nu = control(dump, "nu");
		assertTrue(nu[1].startsWith("Coefficient to use when updating preferences"));
		assertEquals("spinner", nu[2]);
		// The driver prints newlines as a backslash followed by n, which is why the expected text
		// contains the escaped \\n.
		assertTrue(nu[4].startsWith("Float value\\nDefault value: 0.5\\n") && nu[4].contains("Lower limit: 0")
				&& nu[4].contains("Upper limit: 1"), nu[4]);
		String[] weights = control(dump, "weights");
		assertEquals("0.25;0.25;0.25;0.25", weights[3]);
		assertTrue(weights[4].contains("Default value: 0.25;0.25;0.25;0.25"), weights[4]);
		// Four values, each made of a label line plus a control line.
		assertEquals(4 * 2, configurationPart(dump).size());
	}

	@Test
	public void typedValuesAreMarkedWhenInvalidAndPublishedAndThePartIsDirty() throws Exception {
		List<List<String>> dumps = dumps(gui("select Z. Wu et al. (2012)\nset weights=0.5;0.5\nwait\ndump\n"
				+ "set weights=0.5;0.2;0.2;0.2\nwait\ndump\nset weights=0.4;0.2;0.2;0.2\nset h_max=12\nwait\ndump",
				"-problem", PROBLEM));
		// Two weights for four experts are marked with INVALID, the broken rule shows as the
		// tooltip, and the part is already dirty.
		assertEquals(INVALID, control(dumps.get(0), "weights")[5]);
		assertEquals("number_of_elements_equals_to experts", control(dumps.get(0), "weights")[4]);
		assertEquals("true", value(dumps.get(0), "dirty"));
		assertEquals(INVALID, control(dumps.get(1), "weights")[5]);
		// Four weights that sum to 0.5+0.2+0.2+0.2 = 1.1 break the sum rule instead.
		assertEquals("elements_sum_value 1.0", control(dumps.get(1), "weights")[4]);
		List<String> valid = dumps.get(2);
		assertEquals("255,255,255", control(valid, "weights")[5]);
		// Once valid, the field turns white again and the published configuration holds the typed
		// h_max and weights with the other defaults; format sorts by key, so the keys appear in
		// alphabetical order.
		assertEquals("{h_max=12, ici_limit=0.1, nu=0.5, weights=[0.4, 0.2, 0.2, 0.2]}", value(valid, "configuration"));
		assertEquals("true", value(valid, "dirty"));
		assertEquals("true", value(valid, "canExecute"));
	}

	@Test
	public void selectingAnotherModelShowsItsControls() throws Exception {
		List<String> dump = dumps(gui("select Z. Wu et al. (2012)\nselect I. Palomares et al. (2014)\ndump",
				"-problem", PROBLEM)).get(0);
		// After the second selection the part holds exactly the Palomares 2014 labels, in the
		// order the driver reads them.
		assertEquals(List.of("epsilon", "h_start", "alpha", "mu", "increment", "max_rounds", "StatisticalEnvironment",
				"Behavior", "beta"), lines(configurationPart(dump), "label").stream().map(label -> label[1])
						.collect(Collectors.toList()));
	}

	// The preference dialogs, opened from the main menu, and the configuration commands executed by id

	static final String FUZZY_C_MEANS = "menu Preferences/Fuzzy C-Means preferences\n";
	static final String MINIMUM_COST = "menu Preferences/Minimum cost preferences\n";
	static final String COST = "Cost of moving each expert's opinion";
	static final String WEIGHT = "Weight of each expert";

	/** Starts from the default preferences: removes what earlier runs stored in the shared -data folder. */
	static void clearPreferences() throws IOException {
		// This prefs file in the shared data folder holds the instance-scope node that the
		// driver's preferences step reads; deleting it leaves no stored keys.
		Files.deleteIfExists(data.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings/brilato.consensusmodel.prefs"));
	}

	/** What the dialogs' control under that label showed, dump by dump, with its error mark when one was shown. */
	static List<String> shown(List<String> lines, String label) {
		// Keeps the spinner, text and check lines for that label and appends a non-empty field 3
		// in parentheses, so "1;2;3" with "Introduce 4 elements" becomes "1;2;3 (Introduce 4
		// elements)"; spinner and check lines have no field 3.
		return lines.stream().filter(line -> line.matches("(spinner|text|check)\t.*")).map(line -> line.split("\t", -1))
				.filter(fields -> fields[1].equals(label))
				.map(fields -> fields.length > 3 && !fields[3].isEmpty() ? fields[2] + " (" + fields[3] + ")" : fields[2])
				.collect(Collectors.toList());
	}

	/** Whether the dialogs' button was enabled, dump by dump. */
	static List<String> enabled(List<String> lines, String button) {
		// For a dialog's push button the driver prints the text as field 1 and the enablement as
		// field 2.
		return lines(lines, "button").stream().filter(fields -> fields[1].equals(button)).map(fields -> fields[2])
				.collect(Collectors.toList());
	}

	/** The stored preferences printed by the "preferences" steps, key=value, and their counts. */
	static List<String> stored(List<String> lines) {
		// Matches both the preference and the preferences lines: "preference\tk\tv" becomes "k=v"
		// and "preferences\t2" becomes "2", so each count follows its own keys.
		return lines.stream().filter(line -> line.startsWith("preference")).map(line -> line.split("\t", 2)[1]
				.replace('\t', '=')).collect(Collectors.toList());
	}

	@Test
	public void fuzzyCMeansPreferencesAreAppliedKeptOnCancelAndRestored() throws Exception {
		clearPreferences();
		// The spinners count in thousandths: typing 250 stores 0.25 and typing 1001 stores 1.001,
		// while the single dump shows the defaults.
		List<String> first = gui(FUZZY_C_MEANS + "dialog dump\ndialog set Epsilon value=250\ndialog press Apply\n"
				+ "dialog set Fuzziness value=1001\ndialog press OK\npreferences");
		assertEquals(List.of("0.010"), shown(first, "Epsilon value"));
		assertEquals(List.of("2.000"), shown(first, "Fuzziness value"));
		assertEquals(List.of("epsilon.consensusmodel.value=0.25", "fuzziness.consensusmodel.value=1.001", "2"),
				stored(first));
		// a restart with the same -data folder: the stored values (1.001 read back in full), then Cancel, then Restore
		List<String> second = gui(FUZZY_C_MEANS + "dialog dump\ndialog set Epsilon value=500\ndialog press Cancel\n"
				+ "preferences\n" + FUZZY_C_MEANS + "dialog press Restore defaults\ndialog dump\ndialog press OK\n"
				+ "preferences");
		// The second launch first shows what the first one stored, then the defaults after Restore
		// defaults; the 500 typed before Cancel never reaches the store, and the final count is 0.
		assertEquals(List.of("0.250", "0.010"), shown(second, "Epsilon value"));
		assertEquals(List.of("1.001", "2.000"), shown(second, "Fuzziness value"));
		// Apply is disabled in both dumps.
		assertEquals(List.of("false", "false"), enabled(second, "Apply"));
		assertEquals(List.of("epsilon.consensusmodel.value=0.25", "fuzziness.consensusmodel.value=1.001", "2", "0"),
				stored(second));
	}

	@Test
	public void minimumCostPreferencesMarkWrongValuesAndStoreValidOnes() throws Exception {
		clearPreferences();
		List<String> lines = gui(MINIMUM_COST + "dialog dump\ndialog set " + COST + "=1;2;3\ndialog set " + WEIGHT
				+ "=0.4;0.2;0.2;0.1\ndialog set K value=\ndialog set K value=2x\ndialog dump\ndialog set " + COST
				+ "=1;2;3;4\ndialog set " + WEIGHT + "=0.4;0.3;0.2;0.1\ndialog set K value=3\ndialog press OK\n"
				+ "preferences", "-problem", PROBLEM);
		// Three costs for four experts and weights summing to 0.9 are both marked; after K is
		// emptied and then given 2x, its dump shows an empty text with the empty-value mark.
		assertEquals(List.of("1;1;1;1", "1;2;3 (Introduce 4 elements)"), shown(lines, COST));
		assertEquals(List.of("0.25;0.25;0.25;0.25", "0.4;0.2;0.2;0.1 (The values must sum to 1)"), shown(lines, WEIGHT));
		assertEquals(List.of("1", " (Empty value)"), shown(lines, "K value"));
		// Apply is enabled while the defaults show and disabled while the marks are shown.
		assertEquals(List.of("true", "false"), enabled(lines, "Apply"));
		assertEquals(List.of("costhongbin.consensusmodel.value=1;2;3;4", "khongbin.consensusmodel.value=3",
				"weighthongbin.consensusmodel.value=0.4;0.3;0.2;0.1", "3"), stored(lines));
	}

	@Test
	public void minimumCostPreferencesNeedAnFPRProblem() throws Exception {
		// Without -problem the menu item is disabled, so the driver prints only its menu line and
		// clicks nothing.
		assertEquals(List.of("menu\tPreferences/Minimum cost preferences\tfalse"), gui(MINIMUM_COST));
	}

	@Test
	public void dialogsRejectValuesOutOfTheirRules() throws Exception {
		// Two dialogs in one run, each dumped and then cancelled; the first dump belongs to the
		// minimum cost dialog, which also shows an Epsilon value.
		List<String> lines = gui(MINIMUM_COST + "dialog set " + COST + "=1;a;1;1\ndialog set " + WEIGHT + "=0.5;0.5\n"
				+ "dialog dump\ndialog press Cancel\n" + FUZZY_C_MEANS + "dialog set Epsilon value=2000\n"
				+ "dialog set Fuzziness value=9000\ndialog dump\ndialog press Cancel", "-problem", PROBLEM);
		assertEquals(List.of("1;a;1;1 (Invalid character:For input string: \"a\")"), shown(lines, COST));
		assertEquals(List.of("0.5;0.5 (Introduce 4 elements)"), shown(lines, WEIGHT));
		assertEquals(List.of("0.100", "1.000"), shown(lines, "Epsilon value")); // minimum cost's, then the clamped one
		assertEquals(List.of("8.000"), shown(lines, "Fuzziness value"));
	}

	@Test
	public void configurationCommandsSaveAndOpenByIdWithTheirParameters(@TempDir Path dir) throws Exception {
		String file = dir.resolve("wu2012.cfg").toString();
		// The save command receives a copy of the live configuration with its file set; the open
		// commands take only the file parameter as a string.
		List<String> commands = lines(gui("select Z. Wu et al. (2012)\nset weights=0.4;0.2;0.2;0.2\nset h_max=12\nwait\n"
				+ "command brilato.consensusmodel.command.save_configuration configuration=" + file + "\n"
				+ "command brilato.consensusmodel.command.open_configuration file=" + file + "\n"
				+ "command brilato.consensusmodel.command.open_configuration file=" + dir.resolve("missing.cfg"),
				"-problem", PROBLEM), "command").stream().map(fields -> String.join("|", fields))
						.collect(Collectors.toList());
		// Fields joined with "|": save returns null with no failure, open returns the saved model,
		// file and values, and a missing file returns null with the handler's exception message.
		assertEquals(List.of("command|brilato.consensusmodel.command.save_configuration|null|",
				"command|brilato.consensusmodel.command.open_configuration|brilato.consensusmodel.wu2012|" + file
						+ "|{h_max=12, ici_limit=0.1, nu=0.5, weights=[0.4, 0.2, 0.2, 0.2]}|",
				"command|brilato.consensusmodel.command.open_configuration|null|The file cannot be read or written"),
				commands);
		// The saved file names the model inside a consensusModel element.
		assertTrue(Files.readString(Path.of(file)).contains("<consensusModel>brilato.consensusmodel.wu2012</consensusModel>"));
	}

	// Running a model: the results dialog, its chart, the metrics dialog and the enablement of running.

	static final String WU = "select Z. Wu et al. (2012)\nset h_max=12\nwait\n";

	/** The lines from the n-th (0-based) line starting with that header up to the next dialog, part or step. */
	static List<String> block(List<String> lines, String header, int n) {
		// Each search starts one line after the previous hit and then adds that offset back, so
		// n=1 finds the second occurrence of the header.
		int from = -1;
		for (int i = 0; i <= n; i++) {
			from = lines.subList(from + 1, lines.size()).indexOf(header) + from + 1;
		}
		int to = from + 1;
		// The block runs up to the next dialog, part, operator or runnable line, or to the end of
		// the list.
		while (to < lines.size() && !lines.get(to).matches("(dialog|part|operator|runnable)\t.*")) {
			to++;
		}
		return lines.subList(from, to);
	}

	/** The fields of the line that follows the line of that text (such as the value after its label). */
	static String after(List<String> lines, String line) {
		// Returns field 1 of the line right after the given one, for example the ranking after its
		// label.
		return lines.get(lines.indexOf(line) + 1).split("\t", -1)[1];
	}

	@Test
	public void runningAModelWithoutAndOneWithFeedbackShowsItsResults() throws Exception {
		// Wu runs twice and Chiclana once, giving three Results blocks; the dump in between
		// supplies the configuration line.
		List<String> lines = gui(WU + "run\nresults\nclose Results\nrun\nresults\nclose Results\ndump\n"
				+ "select F. Chiclana et al. (2008)\nset maxrounds=10\nwait\nrun\nresults\nclose Results",
				"-problem", PROBLEM);
		List<String> wu = block(lines, "dialog\tResults", 0);
		assertTrue(wu.containsAll(List.of("label\tZ. Wu et al. (2012)", "label\tNumber of experts: 4",
				"item\tx1\tx1", "item\tx4\tx4", "label\tConsensus threshold: 0.1",
				"label\tMaximum number of rounds: 12", "chart\tPreference visualization - R0",
				"dot\tCollective\t0.0000\t0.0000", "label\tRanking of alternatives:",
				"label\tThe solution set of alternatives: x1")), wu.toString());
		assertEquals(List.of("e1", "e2", "e3", "e4", "Collective"), lines(wu, "dot").stream().map(dot -> dot[1])
				.collect(Collectors.toList()));
		assertTrue(wu.stream().anyMatch(line -> line.matches("label\tInitial consensus degree: 0\\.\\d+")));
		assertTrue(wu.stream().anyMatch(line -> line.matches("label\tConsensus degree achieved: 0\\.\\d+")));
		assertTrue(wu.stream().anyMatch(line -> line.matches("label\tNumber of rounds required: \\d+")));
		assertEquals("x1 > x2 > x3 > x4", after(wu, "label\tRanking of alternatives:"));
		// A second run with the same configuration prints the same Results block.
		assertEquals(wu, block(lines, "dialog\tResults", 1));
		// value takes the first configuration line, which comes from the dump after Wu's runs.
		assertEquals("{h_max=12, ici_limit=0.1, nu=0.5, weights=[0.25, 0.25, 0.25, 0.25]}",
				value(lines, "configuration"));
		List<String> chiclana = block(lines, "dialog\tResults", 2);
		assertTrue(chiclana.containsAll(List.of("label\tF. Chiclana et al. (2008)", "label\tConsensus threshold: 0.8",
				"label\tMaximum number of rounds: 10", "dot\tCollective\t0.0000\t0.0000")), chiclana.toString());
		assertTrue(chiclana.stream().anyMatch(line -> line.matches("label\tNumber of rounds required: \\d+")));
	}

	@Test
	public void theChartButtonsMoveThroughTheRoundsAndSaveWritesTheChart(@TempDir Path dir) throws Exception {
		List<String> lines = gui(WU + "run\nresults\nchart next\nchart end\nchart back\nchart start\nsave " + dir
				+ "/chart\nclose Results", "-problem", PROBLEM);
		List<String> results = block(lines, "dialog\tResults", 0);
		// At R0 the two backward buttons are disabled and the two forward ones enabled; these
		// buttons have no text, only tooltips, so field 1 is empty.
		assertTrue(results.containsAll(List.of("button\t\tInitial preferences\tfalse", "button\t\tPrevious round\tfalse",
				"button\t\tNext round\ttrue", "button\t\tFinal preferences\ttrue")), results.toString());
		// The number of rounds is read from the label; with 5 rounds the titles after results,
		// next, end, back and start are R0, R1, R5, R4 and R0.
		String rounds = results.stream().filter(line -> line.startsWith("label\tNumber of rounds required: "))
				.findFirst().get().split(": ")[1];
		List<String[]> titles = lines(lines, "chart");
		assertEquals(List.of("R0", "R1", "R" + rounds, "R" + (Integer.parseInt(rounds) - 1), "R0"), titles.stream()
				.map(title -> title[1].substring(title[1].lastIndexOf(' ') + 1)).collect(Collectors.toList()));
		List<String[]> dots = lines(lines, "dot");
		// Five chart prints of five dots each: four experts and the collective.
		assertEquals(5 * 5, dots.size());
		// Dot 20 opens the last print, which is back at R0, so it equals the first dot; dot 5
		// opens the R1 print and differs from it.
		assertEquals(Arrays.asList(dots.get(0)), Arrays.asList(dots.get(20)));
		assertFalse(Arrays.asList(dots.get(0)).equals(Arrays.asList(dots.get(5))));
		Path chart = dir.resolve("chart.jpg");
		// The save step typed dir/chart, and the message names the file with .jpg appended.
		assertEquals("The image was saved in the file " + chart, after(block(lines, "dialog\tImage saved", 0),
				"dialog\tImage saved"));
		byte[] image = Files.readAllBytes(chart);
		// Bytes FF D8 open a JPEG file, and a size over 1000 bytes rules out an empty image.
		assertTrue(image.length > 1000 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8);
	}

	@Test
	public void theMetricsOfTheExecutionAndTheirAggregation() throws Exception {
		List<String> lines = gui(WU + "run\nmetrics\noperator Cost metrics=OWA\nuncheck Rounds required\n"
				+ "close Metrics\nclose Results", "-problem", PROBLEM);
		// subList(1, ...) drops the dialog title line.
		List<String> metrics = block(lines, "dialog\tMetrics", 0);
		// Wu2012 on the example problem: 5 of at most 12 rounds, preferences changed by 0.07 on average,
		// consensus (a distance) 0.088
		assertEquals(List.of("label\tCost metrics", "item\t\tRounds required\t0.42", "item\t\tPreferences changed\t0.07",
				"label\tAggregated value", "label\t0.24", "combo\tArithmetic mean\ttrue", "button\t\t\tfalse",
				"label\tQuality metrics", "item\t\tConsensus achieved\t0.09", "label\tAggregated value", "label\t0.09",
				"combo\tArithmetic mean\tfalse", "button\t\t\tfalse", "label\tCombined value", "label\t0.07",
				"button\tClose\t\ttrue"), metrics.subList(1, metrics.size()));
		// OWA with its default quantifier weighs the larger cost by 0.25 and the smaller by 0.75
		List<String> owa = block(lines, "dialog\tMetrics", 1);
		// Entries 4 to 7 of the second block are the cost aggregate, its combo and its button;
		// 0.25·0.42 + 0.75·0.07 = 0.1575, which prints as 0.16.
		assertEquals(List.of("label\tAggregated value", "label\t0.16", "combo\tOWA\ttrue", "button\t\t\ttrue"),
				owa.subList(4, 8));
		// one cost metric left: its value, and the operator can no longer be chosen
		List<String> unchecked = block(lines, "dialog\tMetrics", 2);
		assertEquals(List.of("label\tAggregated value", "label\t0.07", "combo\tOWA\tfalse", "button\t\t\tfalse"),
				unchecked.subList(4, 8));
		// With only the changed-preferences cost left, the combined value moves from 0.07 to 0.08.
		assertEquals("0.08", after(unchecked, "label\tCombined value"));
	}

	@Test
	public void runningIsDisabledWithoutAModelOrAValidConfiguration() throws Exception {
		// runnable pauses before it reads the tool item, so each print reflects the steps before
		// it: no model, then Wu before h_max is set, then Wu with a valid configuration.
		assertEquals(List.of("runnable\tfalse", "runnable\tfalse", "runnable\ttrue"), gui(
				"runnable\nselect Z. Wu et al. (2012)\nrunnable\nset h_max=12\nwait\nrunnable", "-problem", PROBLEM)
				.stream().filter(line -> line.startsWith("runnable")).collect(Collectors.toList()));
		// without a problem the configuration lacks the experts, alternatives and preferences
		List<String> lines = gui("select F. Chiclana et al. (2008)\nset maxrounds=10\nwait\ndump\nrunnable");
		// value takes the first configuration line, which here comes from the single dump.
		assertTrue(value(lines, "configuration").contains("maxrounds=10"));
		assertEquals("false", value(lines, "runnable"));
	}

}
