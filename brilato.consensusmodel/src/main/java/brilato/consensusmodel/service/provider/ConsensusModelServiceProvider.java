package brilato.consensusmodel.service.provider;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.definition.EElements;
import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.provider.IConfigurationProvider;
import brilato.consensusmodel.provider.IConsensusModelProvider;
import brilato.consensusmodel.provider.IVariablesProvider;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.consensusmodel.service.events.IConsensusModelServiceEvents;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * The implementation of the consensus model service
 * 
 */
public class ConsensusModelServiceProvider implements IConsensusModelService {

	private Logger logger;

	private Map<String, Configuration> configurations;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}

	@SuppressWarnings("restriction")
	@Inject
	private void setConfigurations(
			@Optional @Named(IConsensusModelService.CONFIGURATIONS) Map<String, Configuration> configurations) {
		this.configurations = configurations;
	}

	/**
	 * The dictionary of the consensus models
	 */
	private Map<String, ConsensusModelRegistry> registers = new HashMap<>();

	/**
	 * The subdictionary of the consensus models prescribing feedback
	 */
	private Map<String, ConsensusModelRegistry> withFeedback = new HashMap<>();

	/**
	 * The subdictionary of the consensus models prescribing no feedback
	 */
	private Map<String, ConsensusModelRegistry> withoutFeedback = new HashMap<>();

	/**
	 * The default configurations
	 */
	private Map<String, Configuration> defaultConfigurations;

	@Inject
	private IEclipseContext context;

	@Inject
	@Optional
	private GDMP gdmp;

	@Translation
	@Inject
	private Messages messages;

	@Inject
	private IEventBroker eventBroker;

	private boolean groupUpdates;

	private boolean needEnablementUpdate;

	/**
	 * Constructs a new provider
	 */
	@Inject
	public ConsensusModelServiceProvider() {
		this.groupUpdates = false;
		this.needEnablementUpdate = false;
		this.defaultConfigurations = new HashMap<>();
	}

	/**
	 * Initializes the necessary data members of the service
	 */
	@PostConstruct
	private void initialize() {
		this.loadProviders();
		this.loadRegisters();
		this.setEclipseContext();
	}

	/**
	 * Loads the required providers in the local context
	 */
	private void loadProviders() {
		// Registered before the providers are looked up so that their context functions can
		// resolve this service while they are built.
		this.context.set(IConsensusModelService.class, this);
		// Each get is done only to force the provider to be created in this context; the returned
		// values are not kept.
		this.context.get(IVariablesProvider.class);
		this.context.get(IConsensusModelProvider.class);
		this.context.get(IConfigurationProvider.class);
	}

	/**
	 * Loads the installed consensus models
	 */
	private void loadRegisters() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		// An empty array means no consensus model is installed; the maps stay empty and the update
		// event is still posted.
		IConfigurationElement configurationElements[] = registry.getConfigurationElementsFor(ConsensusModel.EXTENSION_POINT);

		this.logger.info(this.messages.x_defined_consensus_models, configurationElements.length);

		Arrays.stream(configurationElements).forEach(element -> {
			this.loadRegistry(element);
		});

		// The payload is an empty map, so listeners only learn that the model lists changed, not
		// which entries.
		this.eventBroker.post(IConsensusModelServiceEvents.CONSENSUS_MODELS_UPDATED, new HashMap<String, Map<String, String>>());
	}

	/**
	 * A support function to load a consensus model
	 * 
	 * @param element the element to load
	 */
	private void loadRegistry(IConfigurationElement element) {
		ConsensusModelRegistry registry = new ConsensusModelRegistry(element);

		// A duplicate id replaces the earlier registry here, but the earlier one stays in
		// whichever feedback map it was put into if the new one lands in the other map.
		this.registers.put(registry.getElement(EElements.id), registry);

		String id = registry.getElement(EElements.id);

		// Viene controllato se la stringa relativa alla prescrizione del feedback è
		// nulla o meno

		String isWithFeedback = registry.getElement(EElements.WithFeedback);

		/**
		 * Se withfeedback presenta un valore allora viene costruito un oggetto boolean.
		 * Altrimenti, se withfeedback è nullo, viene costruito un oggetto boolean
		 * settato come importante al valore di FALSE, così da essere inserito nel
		 * sotto-dizionario consensus models without feedback
		 **/

		boolean whf = isWithFeedback != null ? Boolean.parseBoolean(isWithFeedback) : false;

		// Only a value that parses as "true", ignoring case, counts as feedback; anything else,
		// including a missing attribute, goes to the without-feedback map.
		if (whf) {
			this.withFeedback.put(id, registry);
			logger.info(messages.with_feedback_consensus_model_loaded_x, id);
		} else {
			this.withoutFeedback.put(id, registry);
			logger.info(messages.without_feedback_consensus_model_loaded_x, id);
		}
	}

	/**
	 * Sets the eclipse context required by the service
	 */
	private void setEclipseContext() {
		this.adaptContextForTracking();
		// The local context is published under a fixed key in the application context;
		// adaptContextForTracking must run first so that the configurations key is already
		// modifiable.
		this.getApplicationContext().set(IConsensusModelService.CONTEXT, this.context);
	}

	/**
	 * Adapts the JISE context for the service initialization
	 */
	private void adaptContextForTracking() {
		// declares the configurations key as modifiable in the local context
		this.context.declareModifiable(IConsensusModelService.CONFIGURATIONS);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getIds() */
	@Override
	public String[] getIds() {
		return this.registers.keySet().toArray(new String[0]);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getWithFeedbackConsensusModelsIds() */
	@Override
	public String[] getWithFeedbackConsensusModelsIds() {
		return this.withFeedback.keySet().toArray(new String[0]);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getWithoutFeedbackConsensusModelsIds() */
	@Override
	public String[] getWithoutFeedbackConsensusModelsIds() {
		return this.withoutFeedback.keySet().toArray(new String[0]);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getRegistry(java.lang.String) */
	@Override
	public ConsensusModelRegistry getRegistry(String id) {
		return this.registers.get(id);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getSupportedStructure(java.lang.String) */
	@Override
	public String getSupportedStructure(String element) {
		// Matches either the id or the display name; the first matching entry in hash order wins
		// if a name equals another model's id. A registry without a name attribute makes equals
		// throw a NullPointerException.
		for (String item : this.registers.keySet())
			if (item.equals(element) || this.registers.get(item).getElement(EElements.Name).equals(element))
				return this.registers.get(item).getElement(EElements.Structure);

		return null;
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getSupportedMulticriteria(java.lang.String) */
	@Override
	public boolean getSupportedMulticriteria(String element) {
		// A missing or unparsable multicriteria attribute, like an unknown model, yields false.
		for (String item : this.registers.keySet())
			if (item.equals(element) || this.registers.get(item).getElement(EElements.Name).equals(element))
				return Boolean.parseBoolean(this.registers.get(item).getElement(EElements.Multicriteria));

		return false;
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#setSelection(java.lang.String) */
	@Override
	public void setSelection(String id) {
		if (this.isNewSelection(id))
			this.doGroupUpdateStep(() -> {
				// Clearing the configuration inside the same grouped step keeps the old model's
				// configuration from outliving the selection, and it sends only one enablement
				// update for both changes.
				if (this.getConfiguration() != null)
					this.setConfiguration(null);
				this.getApplicationContext().set(IConsensusModelService.SELECTED_CONSENSUS_MODEL, id);
				this.logger.info(this.messages.consensus_model_selected_x, id);
				this.eventBroker.send(IConsensusModelServiceEvents.CONSENSUS_MODEL_SELECTION_UPDATED,
						this.createEventData(IConsensusModelServiceEvents.CONSENSUS_MODEL_SELECTION_UPDATED,
								IConsensusModelServiceEvents.FIELD_ID, id));
				// Set after the events so that the closing groupUpdatesActive(false) in
				// doGroupUpdateStep sends one enablement update for the whole group.
				this.needEnablementUpdate = true;
			});
	}

	/**
	 * A support function to determine if a new consensus model can be selected at
	 * runtime
	 * 
	 * @param newid the requested consensus model identifier
	 * @return true if the request can be satisfied, false otherwise
	 */
	private boolean isNewSelection(String newid) {
		String oldid = this.getSelection();

		if (oldid == null && newid == null)
			return false;
		// Null counts as a valid state, so changing from a model to null, or back, is treated as a
		// new selection.
		if (oldid != null && newid != null)
			return !oldid.equals(newid);

		return true;
	}

	/**
	 * Groups service actions to packet up the service calls related
	 * 
	 * @param step the action to group, can be either a setSelection or a
	 *             setConfiguration
	 */
	private void doGroupUpdateStep(Runnable step) {
		// When a group is already open, the step joins it; only the outermost call opens and
		// closes the group and so triggers updateEnablement.
		if (this.groupUpdates) {
			step.run();
		} else {
			this.groupUpdatesActive(true);
			step.run();
			this.groupUpdatesActive(false);
		}
	}

	/**
	 * Pilots the group update flag and triggers the enablement update
	 * 
	 * @param enablement the enablement, true or false
	 */
	private void groupUpdatesActive(boolean enablement) {
		// Repeated calls with the same state are ignored, so the group event is never sent twice
		// in a row with the same value.
		if (this.groupUpdates == enablement)
			return;

		this.groupUpdates = enablement;
		this.eventBroker.send(IConsensusModelServiceEvents.CONSENSUS_MODEL_GROUP_UPDATES,
				this.createEventData(IConsensusModelServiceEvents.CONSENSUS_MODEL_GROUP_UPDATES,
						IConsensusModelServiceEvents.FIELD_GROUPED, Boolean.toString(this.groupUpdates)));
		// The enablement update is requested only when the group closes; while groupUpdates is
		// true, updateEnablement does nothing.
		this.updateEnablement();
	}

	/**
	 * Packs up the event message
	 * 
	 * @param topic the event topic
	 * @param id    the event field ID
	 * @param value the event field value
	 * @return the event message
	 */
	private Map<String, String> createEventData(String topic, String id, String value) {
		Map<String, String> data = new HashMap<>();
		// Every payload carries its own topic under the "CONSENSUS_MODELS" key. The field id may
		// be null, as in setConfiguration, which a HashMap accepts.
		data.put(IConsensusModelServiceEvents.TOPIC_BASE, topic);
		data.put(id, value);
		return data;
	}

	/**
	 * Updates the enable state of the UI
	 */
	private void updateEnablement() {
		if (this.groupUpdates == false && this.needEnablementUpdate == true) {
			this.eventBroker.send("org/eclipse/e4/ui/renderer/requestEnablementUpdate", "ALL");
			this.needEnablementUpdate = false;
		}
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getSelection() */
	@Override
	public String getSelection() {
		// Any failure, including a missing application or a value that is not a String, is
		// reported as no selection.
		try {
			return (String) this.getApplicationContext().get(IConsensusModelService.SELECTED_CONSENSUS_MODEL);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A support function to retrieve the application context
	 * 
	 * @return the application level eclipse context
	 */
	private IEclipseContext getApplicationContext() {
		MApplication app = this.context.get(MApplication.class);
		return app.getContext();
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getConfigurations() */
	@Override
	public Map<String, Configuration> getConfigurations() {
		return this.configurations;
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#setConfiguration(brilato.consensusmodel.Configuration) */
	@Override
	public void setConfiguration(Configuration configuration) {
		if (this.isNewConfiguration(configuration))
			this.doGroupUpdateStep(() -> {
				this.getApplicationContext().set(Configuration.class, configuration);
				this.logger.info(this.messages.consensus_model_configuration_updated);
				this.eventBroker.send(IConsensusModelServiceEvents.CONSENSUS_MODEL_CONFIGURATION_UPDATED,
						this.createEventData(IConsensusModelServiceEvents.CONSENSUS_MODEL_CONFIGURATION_UPDATED, null, null));
				this.needEnablementUpdate = true;
			});
	}

	/**
	 * A support function to determine if a new configuration can be set at runtime
	 * 
	 * @param newcfg the requested configuration
	 * @return true if the request can be satisfied, false otherwise
	 */
	private boolean isNewConfiguration(Configuration newcfg) {
		Configuration oldcfg = this.getConfiguration();

		if (oldcfg == null && newcfg == null)
			return false;
		if (oldcfg != null && newcfg != null)
			return !oldcfg.equals(newcfg);

		return true;
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getConfiguration() */
	@Override
	public Configuration getConfiguration() {
		// Any failure while reading the context is reported as no configuration, which
		// isNewConfiguration treats as unset.
		try {
			return this.getApplicationContext().get(Configuration.class);
		} catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#setDefaultConfiguration(java.lang.String, brilato.consensusmodel.Configuration) */
	@Override
	public void setDefaultConfiguration(String consensusmodel, Configuration configuration) {
		// Entries are kept per model id, replacing any earlier default; a null configuration is
		// stored as is.
		this.defaultConfigurations.put(consensusmodel, configuration);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#getDefaultConfiguration(java.lang.String) */
	@Override
	public Configuration getDefaultConfiguration(String consensusmodel) {
		return this.defaultConfigurations.get(consensusmodel);
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#canExecute() */
	@Override
	public boolean canExecute() {
		return this.configuredConsensusModel() != null;
	}

	/* (non-Javadoc)
	 * @see brilato.consensusmodel.service.IConsensusModelService#execute() */
	@Override
	public Execution execute() {
		ConsensusModel consensusModel = this.configuredConsensusModel();
		// As in canExecute, the model runs on a completed copy; the execution keeps the
		// configuration as the user set it. Nothing to run gives a null result.
		return new Execution(this.getConfiguration(), this.getSelection(),
				consensusModel != null ? consensusModel.execute() : null);
	}

	/**
	 * A support function to build a fresh model of the selection configured for execution
	 * 
	 * @return the model, or null when no model is selected, there is no configuration or the
	 *         model does not accept it
	 */
	private ConsensusModel configuredConsensusModel() {
		String selection = this.getSelection();
		Configuration configuration = this.getConfiguration();
		if ((selection == null) || (configuration == null))
			return null;

		// A fresh model checks a completed copy, so the published configuration stays as it is.
		ConsensusModel consensusModel = this.context.get(IConsensusModelProvider.class).createConsensusModel(selection);
		try {
			return consensusModel != null && consensusModel.setConfiguration(this.completeConfiguration(configuration))
					? consensusModel
					: null;
		} catch (IllegalArgumentException e) {
			// The problem's entries do not parse
			return null;
		}
	}

	/**
	 * A support function to complete a configuration with the problem's entries
	 * 
	 * @param configuration the configuration to complete
	 * @return a copy of it with the experts, alternatives and preferences of the problem, if any
	 */
	private Configuration completeConfiguration(Configuration configuration) {
		Configuration result = configuration.copy();
		if (this.gdmp != null) {
			result.setValue(ConsensusModel.EXPERTS, EVariableTypes.String, this.gdmp.get(GDMPElements.experts), true);
			result.setValue(ConsensusModel.ALTERNATIVES, EVariableTypes.String, this.gdmp.get(GDMPElements.alternatives),
					true);
			result.setValue(ConsensusModel.PREFERENCES, EVariableTypes.FPR, this.gdmp.get(GDMPElements.preferences), true);
		}
		return result;
	}

}
