/*
 * Indexes the metric extensions found in the Eclipse extension registry, keyed by each
 * contribution's id. The index is built once, in the constructor. Every entry goes into the
 * all-metrics map and, by its declared type, also into the cost or quality map. The ID getters
 * read those maps, and getMetric instantiates a contributed class on demand.
 */
package brilato.metric.service.provider;

import brilato.metric.Metric;
import brilato.metric.definition.EElements;
import brilato.metric.definition.EMetrics;
import brilato.metric.definition.MetricRegistry;
import brilato.metric.service.IMetricService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MetricServiceProvider implements IMetricService {
	
	/**
	 * A later contribution with a repeated id replaces the earlier entry here and in its type map.
	 */
	private Map<String,MetricRegistry> registers;
	private Map<String,MetricRegistry> costRegisters;
	private Map<String,MetricRegistry> qualityRegisters;

	public MetricServiceProvider() {
		this.registers = new HashMap<String, MetricRegistry>();
		this.costRegisters = new HashMap<String, MetricRegistry>();
		this.qualityRegisters = new HashMap<String, MetricRegistry>();
		loadRegisters();
	}
	
	private void loadRegisters() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] extensions = reg.getConfigurationElementsFor(Metric.EXTENSION_POINT);
		for (IConfigurationElement extension:extensions) {
			MetricRegistry registry = new MetricRegistry(extension);
			String id = registry.getElement(EElements.id);
			String type = registry.getElement(EElements.type);
			this.registers.put(id, registry);
			// Enum.valueOf throws on a type string that names no constant, which aborts
			// construction.
			switch(EMetrics.valueOf(type)) {
			case cost:      this.costRegisters.put(id, registry); break;
			case quality:   this.qualityRegisters.put(id, registry); break;
			default:
			}
		}
	}

	@Override
	public String[] getIDs() {
		// HashMap gives no key order, so callers cannot rely on the array's order.
		return this.registers.keySet().toArray(new String[0]);
	}

	@Override
	public String[] getCostMetricsIDs() {
		return this.costRegisters.keySet().toArray(new String[0]);
	}

	@Override
	public String[] getQualityMetricsIDs() {
		return this.qualityRegisters.keySet().toArray(new String[0]);
	}

	@Override
	public MetricRegistry getRegistry(String ID) {
		return this.registers.get(ID);
	}

	@Override
	public Metric getMetric(String ID) {
		Metric result = null;
		// Any failure, including an unknown ID whose registry lookup is null, yields null.
		try {
			MetricRegistry metricRegistry = getRegistry(ID);
			IConfigurationElement configuration = metricRegistry.getConfiguration();
			String className  = EElements.Metric.toString();
			// Each call creates a new instance from the attribute named by EElements.Metric.
			result = (Metric) configuration.createExecutableExtension(className);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}


}
