/*
 * Runs the models that take feedback through the console launcher, reusing ConsoleTest's
 * assertRuns and example. Chiclana2008 uses its example file; the other tests write GROUP plus
 * that model's own keys to a temporary file, and each run must list all four alternatives in both
 * rankings.
 */
package brilato.assembly;

import static brilato.assembly.ConsoleTest.assertRuns;
import static brilato.assembly.ConsoleTest.example;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The models with feedback run through the console program: each round they ask the behavior
 * service for the amounts of the advised changes, drawn in the Java statistical environment.
 */
public class FeedbackConsoleTest {

	/** Four experts on four alternatives, the Java environment and the binomial behavior. */
	static final String GROUP = "experts=e1;e2;e3;e4\nalternatives=x1;x2;x3;x4\n"
			+ "preferences=0.5,0.7,0.8,0.9:0.3,0.5,0.6,0.7:0.2,0.4,0.5,0.6:0.1,0.3,0.4,0.5;"
			+ "0.5,0.35,0.65,0.6:0.65,0.5,0.8,0.75:0.35,0.2,0.5,0.4:0.4,0.25,0.6,0.5;"
			+ "0.5,0.55,0.3,0.7:0.45,0.5,0.25,0.6:0.7,0.75,0.5,0.85:0.3,0.4,0.15,0.5;"
			+ "0.5,0.6,0.7,0.4:0.4,0.5,0.55,0.3:0.3,0.45,0.5,0.2:0.6,0.7,0.8,0.5\n"
			+ "StatisticalEnvironment=brilato.statisticalenvironment.java\nBehavior=brilato.behavior.binomial\n";

	/**
	 * Each call writes the same file name in the given folder and replaces any earlier file there;
	 * the model's keys follow GROUP, which ends with a newline.
	 */
	static String config(Path dir, String values) throws Exception {
		Path config = dir.resolve("config.properties");
		Files.writeString(config, GROUP + values);
		return config.toString();
	}

	@Test
	public void chiclana2008Runs() throws Exception {
		assertRuns("brilato.consensusmodel.chiclana2008", example("Chiclana2008"), 4);
	}

	@Test
	public void herreraViedma2002Runs(@TempDir Path dir) throws Exception {
		assertRuns("brilato.consensusmodel.herreraviedma2002", config(dir, "aggregation_quantifiers=0.3;0.8\n"
				+ "explotation_quantifiers=0.3;0.8\nb=1\nbeta=0.3\nmaxcycle=10\ncl=0.8\n"), 4);
	}

	@Test
	public void kacprzyk2010Runs(@TempDir Path dir) throws Exception {
		assertRuns("brilato.consensusmodel.kacprzyk2010",
				config(dir, "aggregation_quantifiers=0.3;0.8\nalpha=0.2\ncl=0.8\nh_max=10\n"), 4);
	}

	@Test
	public void palomares2014AndQuesada2015Run(@TempDir Path dir) throws Exception {
		// The file is written once and run by both models in turn, so it holds the keys for both.
		String config = config(dir, "mu=0.85\nmax_rounds=10\nepsilon=0.05\nalpha=0.3\nbeta=0.8\nincrement=0.05\n"
				+ "h_start=2\neta=0.5\ng=0.5\n");
		assertRuns("brilato.consensusmodel.palomares2014", config, 4);
		assertRuns("brilato.consensusmodel.quesada2015", config, 4);
	}

}
