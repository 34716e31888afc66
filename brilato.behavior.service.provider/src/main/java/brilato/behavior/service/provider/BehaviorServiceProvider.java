/*
 * Discovers behavior definitions contributed under the "brilato.behavior" extension point, keyed
 * by their id element. On first request, a behavior is instantiated from its configuration and
 * given Parameters built from its parameter registries, then cached. getNChanges resolves a
 * behavior and an engine from the injected statistical environment service and delegates the
 * computation to the behavior, so that service must be set before it is called.
 */
package brilato.behavior.service.provider;

import brilato.behavior.Behavior;
import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.definition.EElements;
import brilato.behavior.definition.EParameterElements;
import brilato.behavior.definition.ParameterRegistry;
import brilato.behavior.service.IBehaviorService;
import brilato.statisticalenvironment.IEngine;
import brilato.statisticalenvironment.service.IStatisticalEnvironmentService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class BehaviorServiceProvider implements IBehaviorService {

	/**
	 * Keyed by each registry's id element; a later extension with the same id replaces an earlier
	 * one.
	 */
	private Map<String, BehaviorRegistry> registers;
	/**
	 * Holds only behaviors that were built successfully, so a failing ID is retried on every call.
	 */
	private Map<String, Behavior> behaviors;

	private IStatisticalEnvironmentService statisticalEnvironmentService;

	public void setStatisticalEnvironmentService(IStatisticalEnvironmentService statisticalEnvironmentService) {
		this.statisticalEnvironmentService = statisticalEnvironmentService;
	}

	public void unsetStatisticalEnvironmentService(IStatisticalEnvironmentService statisticalEnvironmentService) {
		// Clears the reference whatever argument is passed.
		this.statisticalEnvironmentService = null;
	}

	public BehaviorServiceProvider() {
		registers = new HashMap<String, BehaviorRegistry>();
		behaviors = new HashMap<String, Behavior>();
		// Extensions are read once here; contributions added to the registry afterwards are not
		// seen.
		loadRegisters();
	}

	private void loadRegisters() {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IConfigurationElement[] extensions = extensionRegistry.getConfigurationElementsFor("brilato.behavior");

		for (IConfigurationElement extension : extensions) {
			BehaviorRegistry register = new BehaviorRegistry(extension);
			registers.put(register.getElement(EElements.id), register);
		}
	}

	@Override
	public String[] getIDs() {

		// Returns a new array of the ids, in no defined order.
		return registers.keySet().toArray(new String[0]);
	}

	public BehaviorRegistry getRegistry(String ID) {
		return registers.get(ID);
	}

	@Override
	public Behavior getBehavior(String ID) {

		// A cache hit returns the same instance each time, so its parameters are shared by all
		// callers.
		if (behaviors.containsKey(ID)) {
			return behaviors.get(ID);
		}

		try {
			// An unknown ID yields a null registry, and the resulting exception is caught below,
			// returning null.
			BehaviorRegistry behaviorRegistry = getRegistry(ID);

			IConfigurationElement configuration = behaviorRegistry.getConfiguration();
			String className = EElements.Behavior.toString();
			// Instantiates the class named by the configuration attribute whose name is the
			// Behavior constant's string.
			Behavior behavior = (Behavior) configuration.createExecutableExtension(className);

			// parameters
			String[] parametersIDs = behaviorRegistry.getParametersIDs();
			Parameters parameters = new Parameters();
			for (String id : parametersIDs) {
				ParameterRegistry parameterRegistry = behaviorRegistry.getParameterRegistry(id);

				String type = parameterRegistry.getElement(EParameterElements.type);
				String description = parameterRegistry.getElement(EParameterElements.description);
				String defaultValue = parameterRegistry.getElement(EParameterElements.default_value);
				String lowerLimit = parameterRegistry.getElement(EParameterElements.lower_limit);
				String upperLimit = parameterRegistry.getElement(EParameterElements.upper_limit);

				Parameter parameter = new Parameter(id, description, type, defaultValue, lowerLimit, upperLimit);
				parameters.addParameter(parameter);
			}
			behavior.setParameters(parameters);
			// Cached only after its parameters are attached.
			behaviors.put(ID, behavior);

			return behavior;
		} catch (Exception e) {
			// unknown ID or behavior that cannot be instantiated
			return null;
		}
	}

	@Override
	public double[] getNChanges(String behaviorID, String environmentID, int numberOfChanges) throws IllegalArgumentException {
		// A null behavior comes from an unknown or failing ID.
		Behavior behavior = getBehavior(behaviorID);
		// Uses the behavior ID as the exception message.
		if (behavior == null)
			throw new IllegalArgumentException(behaviorID);
		// Requires the environment service to have been set.
		IEngine engine = statisticalEnvironmentService.getStatisticalEnvironmentEngine(environmentID);
		return behavior.getNChanges(engine, numberOfChanges);
	}

}
