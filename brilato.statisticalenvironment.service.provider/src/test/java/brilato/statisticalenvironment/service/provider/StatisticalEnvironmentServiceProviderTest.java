/*
 * Builds an Eclipse extension registry outside OSGi from the plugin.xml files of two modules and
 * installs it as the default registry. It then checks that StatisticalEnvironmentServiceProvider
 * lists the Java environment's ID, returns the same engine when asked again, and returns null for
 * an unknown ID.
 */
package brilato.statisticalenvironment.service.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import brilato.statisticalenvironment.java.JavaEngine;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The provider outside OSGi, on an extension registry holding the plugin.xml of the statistical
 * environment API and of the Java environment.
 */
public class StatisticalEnvironmentServiceProviderTest {

	@BeforeAll
	public static void extensionRegistry() throws Exception {
		// The same token serves as master and user token and is passed again to addContribution,
		// so the registry accepts the contributions.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		for (String module : new String[] { "brilato.statisticalenvironment", "brilato.statisticalenvironment.java" }) {
			// The paths are relative to the working directory, so the test must run from a module
			// folder that sits beside these two modules.
			try (InputStream in = new FileInputStream("../" + module + "/src/main/resources/plugin.xml")) {
				// Passing false for persist keeps these contributions out of any registry cache.
				registry.addContribution(in, ContributorFactorySimple.createContributor(module), false, module, null, token);
			}
		}
		// From here on, RegistryFactory.getRegistry() returns this registry, so the provider built
		// in the test reads both contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	public void javaEngineIsKeptAndUnknownIdHasNone() {
		StatisticalEnvironmentServiceProvider provider = new StatisticalEnvironmentServiceProvider();
		// Only the Java environment's ID is listed, even though two modules contributed a
		// plugin.xml.
		assertArrayEquals(new String[] { "brilato.statisticalenvironment.java" }, provider.getIDs());
		JavaEngine engine = (JavaEngine) provider.getStatisticalEnvironmentEngine("brilato.statisticalenvironment.java");
		// assertSame requires the provider to keep the engine for an ID rather than build a new
		// one on each request.
		assertSame(engine, provider.getStatisticalEnvironmentEngine("brilato.statisticalenvironment.java"));
		assertNull(provider.getStatisticalEnvironmentEngine("no.such"));
	}

}
