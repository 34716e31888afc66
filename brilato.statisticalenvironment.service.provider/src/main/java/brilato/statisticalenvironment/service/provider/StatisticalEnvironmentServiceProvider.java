/*
 * Provides statistical environment engines by reading every configuration element contributed to
 * the "brilato.statisticalenvironment" extension point into a map keyed by each element's id, at
 * construction time. Engines are created lazily: the first request for an id instantiates the
 * declared environment class, loads it and caches it, so later requests reuse the same engine.
 * stopEnvironments acts only on environments created so far.
 */
package brilato.statisticalenvironment.service.provider;

import brilato.statisticalenvironment.IEngine;
import brilato.statisticalenvironment.StatisticalEnvironment;
import brilato.statisticalenvironment.definition.EElements;
import brilato.statisticalenvironment.definition.StatisticalEnvironmentRegistry;
import brilato.statisticalenvironment.service.IStatisticalEnvironmentService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class StatisticalEnvironmentServiceProvider implements
		IStatisticalEnvironmentService {

	private Map<String, StatisticalEnvironmentRegistry> registers;
	private Map<String, StatisticalEnvironment> environments;

	public StatisticalEnvironmentServiceProvider() {
		this.registers = new HashMap<String, StatisticalEnvironmentRegistry>();
		this.environments = new HashMap<String, StatisticalEnvironment>();

		this.loadRegisters();
	}

	private void loadRegisters() {

		// Get extensions
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] extensions = reg
				.getConfigurationElementsFor("brilato.statisticalenvironment"); //$NON-NLS-1$

		for (IConfigurationElement extension : extensions) {
			StatisticalEnvironmentRegistry registry = new StatisticalEnvironmentRegistry(
					extension);
			// A duplicate id replaces the earlier registry, so only the last element read for that
			// id is kept.
			this.registers.put(registry.getElement(EElements.id), registry);
		}
	}

	public String[] getIDs() {
		// Order follows HashMap iteration, not contribution order; with no extensions this is an
		// empty array.
		return this.registers.keySet().toArray(new String[0]);
	}

	public StatisticalEnvironmentRegistry getRegistry(String ID) {
		return this.registers.get(ID);
	}

	public IEngine getStatisticalEnvironmentEngine(String ID) {
		// Cached environments skip loading, so loadEnvironment runs at most once per id that
		// loaded successfully.
		if (this.environments.containsKey(ID))
			return this.environments.get(ID).getEngine();

		// An unknown id yields a null registry, whose getConfiguration call throws; the catch
		// below turns that into a null result.
		try {
			StatisticalEnvironmentRegistry statisticalEnvironmentRegistry = this
					.getRegistry(ID);
			IConfigurationElement configuration = statisticalEnvironmentRegistry
					.getConfiguration();

			// Load environment
			String className = EElements.StatisticalEnvironment.toString();
			StatisticalEnvironment statisticalEnvironment = (StatisticalEnvironment) configuration
					.createExecutableExtension(className);
			statisticalEnvironment.loadEnvironment();

			// Store and return
			this.environments.put(ID, statisticalEnvironment);
			return statisticalEnvironment.getEngine();
		} catch (Exception e) {
			// Unknown ID or failed load: no engine
			return null;
		}
	}

	public void stopEnvironments() {
		// Each stop runs in its own try, so one failure does not skip the rest; the map keeps its
		// entries afterwards.
		for (String id : this.environments.keySet()) {
			try {
				this.environments.get(id).stopEnvironment();
			} catch (Exception e) {
				// Keep stopping the remaining environments
			}
		}
	}

}
