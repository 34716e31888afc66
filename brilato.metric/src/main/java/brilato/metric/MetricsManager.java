/*
 * Loads every configuration element contributed to the metric extension point into a singleton. It
 * indexes each one by its id attribute in an all-metrics map, and by its type attribute in a cost
 * or quality map. Callers list the ids by category, then call getMetric, which instantiates the
 * contributed class on each call.
 */
package brilato.metric;

import brilato.metric.definition.EElements;
import brilato.metric.definition.EMetrics;
import brilato.metric.definition.MetricRegistry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MetricsManager {
	/**
	 * Built when the class loads, so the platform extension registry must already be available on
	 * first use.
	 */
	private static MetricsManager INSTANCE = new MetricsManager();

	private Map<String, MetricRegistry> registers = new HashMap<String, MetricRegistry>();
	private Map<String, MetricRegistry> cost_registers = new HashMap<String, MetricRegistry>();
	private Map<String, MetricRegistry> quality_registers = new HashMap<String, MetricRegistry>();

	private MetricsManager() {
		super();
		loadRegisters();
	}

	public static MetricsManager getInstance() {
		return INSTANCE;
	}

	private void loadRegisters() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] extensions = reg.getConfigurationElementsFor(Metric.EXTENSION_POINT);
		for (IConfigurationElement extension : extensions) {
			MetricRegistry registry = new MetricRegistry(extension);
			String id = registry.getElement(EElements.id);
			String type = registry.getElement(EElements.type);

			// A duplicate id replaces the earlier entry, and a missing id becomes a null key.
			registers.put(id, registry);

			// valueOf throws if the type attribute is absent or is not cost or quality, which
			// fails creation of the whole singleton.
			switch (EMetrics.valueOf(type)) {
			case cost: {
				cost_registers.put(id, registry);
				break;
			}
			case quality: {
				quality_registers.put(id, registry);
				break;
			}
			}
		}
	}
	
	public String[] getIDs() {
		return this.registers.keySet().toArray(new String[] {});
	}

	public String[] getCostMetricsIDs() {
		return this.cost_registers.keySet().toArray(new String[] {});
	}

	public String[] getQualityMetricsIDs() {
		return this.quality_registers.keySet().toArray(new String[] {});
	}

	public MetricRegistry getRegistry(String ID) {
		return registers.get(ID);
	}

	public Metric getMetric(String ID) {
		Metric result = null;

		try {
			MetricRegistry metric_registry = getRegistry(ID);
			IConfigurationElement configuration = metric_registry.getConfiguration();			
			String className = EElements.Metric.toString();

			// Any failure, including an unknown ID (null registry) or a bad class attribute,
			// yields null rather than an exception.
			result = (Metric) configuration.createExecutableExtension(className);

		} catch (Exception e) {
			result = null;
		}

		return result;
	}
}
