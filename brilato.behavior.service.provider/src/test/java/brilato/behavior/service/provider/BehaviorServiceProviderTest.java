/*
 * Builds an Eclipse extension registry outside OSGi from the plugin.xml files of three sibling
 * modules and makes it the default registry. It then checks a BehaviorServiceProvider wired to a
 * StatisticalEnvironmentServiceProvider against that registry: the binomial behavior is the only
 * ID listed, fifty amounts come back as tenths within [0,1], and each kind of unknown ID raises a
 * set exception.
 */
package brilato.behavior.service.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.statisticalenvironment.service.provider.StatisticalEnvironmentServiceProvider;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The provider outside OSGi, on an extension registry holding the plugin.xml of the statistical
 * environment API, the behavior API (with the binomial behavior) and the Java environment.
 */
public class BehaviorServiceProviderTest {

	private static final String BINOMIAL = "brilato.behavior.binomial";
	private static final String JAVA = "brilato.statisticalenvironment.java";

	@BeforeAll
	public static void extensionRegistry() throws Exception {
		Object token = new Object();
		// One token serves as both master and user token and is passed again to addContribution,
		// so that each contribution below is accepted.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		for (String module : new String[] { "brilato.statisticalenvironment", "brilato.behavior", "brilato.statisticalenvironment.java" }) {
			// The path is relative to the working directory, so the test must run from a folder
			// beside the modules for "../<module>" to resolve.
			try (InputStream in = new FileInputStream("../" + module + "/src/main/resources/plugin.xml")) {
				// Each contributor is named after its module, and persist is false, so nothing is
				// cached between runs.
				registry.addContribution(in, ContributorFactorySimple.createContributor(module), false, module, null, token);
			}
		}
		// The default provider is installed only after all three contributions are added, so the
		// provider sees the full registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	public void binomialAmountsAndUnknownIds() {
		BehaviorServiceProvider provider = new BehaviorServiceProvider();
		provider.setStatisticalEnvironmentService(new StatisticalEnvironmentServiceProvider());
		// The array must hold exactly one ID; any other behavior contributed to the registry would
		// fail this check.
		assertArrayEquals(new String[] { BINOMIAL }, provider.getIDs());

		double[] amounts = provider.getNChanges(BINOMIAL, JAVA, 50);
		assertEquals(50, amounts.length);
		for (double amount : amounts) {
			// size 10 by default
			assertTrue(amount >= 0 && amount <= 1 && amount * 10 == Math.rint(amount * 10), "" + amount);
		}

		// unknown ids give no behavior or no engine, and the call fails
		assertNull(provider.getBehavior("no.such"));
		// An unknown behavior ID raises IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> provider.getNChanges("no.such", JAVA, 1));
		// An unknown environment ID with a valid behavior ends in a NullPointerException instead.
		assertThrows(NullPointerException.class, () -> provider.getNChanges(BINOMIAL, "no.such", 1));
	}

}
