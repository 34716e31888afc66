/*
 * Builds the service in a child of an application context, so it finds its collaborators by lookup
 * up the context chain. The tests then supply its selection, configuration and problem one at a
 * time. The stubs give fixed answers: events report success, loggers disable every level, and the
 * model provider knows only one id. OneRound runs a single round that writes the group FPR from
 * ConsensusEngine.groupPreferences. Problems are put in the application context as a GDMP, so the
 * service sees a problem set after it was made.
 */
package brilato.consensusmodel.service.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.l10n.Messages;
import brilato.consensusmodel.provider.IConsensusModelProvider;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * canExecute and execute of the e4 consensus model service, made by e4 injection in a context that holds
 * what the workbench supplies (an application, an event broker, a logger, an empty extension registry), over
 * a model of one round whose group preferences are the mean of the experts'.
 */
public class ConsensusModelServiceProviderTest {

	/**
	 * The only id Models answers; any other id gives null.
	 */
	static final String MODEL = "oneround";

	IEclipseContext application;
	IConsensusModelService service;

	@BeforeAll
	static void registry() throws Exception {
		// Runs once for the class, since the default registry provider can be set only once per
		// JVM.
		RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, "master", "user"));
	}

	@BeforeEach
	void service() {
		// Each test gets a fresh context, so no problem or service from another test is seen.
		application = EclipseContextFactory.create();
		MApplication model = ApplicationFactoryImpl.eINSTANCE.createApplication();
		// The application model and its context point at each other, as in a running workbench.
		model.setContext(application);
		application.set(MApplication.class, model);
		application.set(Messages.class, new Messages());
		application.set(IEventBroker.class, new Events());
		application.set(ILoggerProvider.class, new Loggers());
		application.set(IConsensusModelProvider.class, new Models());
		// The child context lets the service read the GDMP that problem() later puts on the
		// parent.
		service = ContextInjectionFactory.make(ConsensusModelServiceProvider.class, application.createChild());
	}

	@Test
	public void canExecuteOnlyWithAModelAConfigurationAndAProblemThatParses() {
		// Each step adds one missing input; only the last, a problem that parses, makes execution
		// possible.
		assertFalse(service.canExecute());
		service.setSelection(MODEL);
		assertFalse(service.canExecute());
		service.setConfiguration(configuration());
		assertFalse(service.canExecute());
		// The first expert's second row "0.1" lacks its diagonal, so the preferences do not parse.
		problem("0.5,0.9:0.1;0.5,0.3:0.7,0.5");
		assertFalse(service.canExecute());
		problem("0.5,0.9:0.1,0.5;0.5,0.3:0.7,0.5");
		assertTrue(service.canExecute());
	}

	@Test
	public void executeRunsOnACopyOfTheConfigurationCompletedWithTheProblem() {
		problem("0.5,0.9:0.1,0.5;0.5,0.3:0.7,0.5");
		service.setSelection(MODEL);
		Configuration configuration = configuration();
		service.setConfiguration(configuration);
		Execution first = service.execute();
		Execution second = service.execute();
		// The caller's configuration keeps only its own value after both runs, so execute works on
		// a copy that receives the saved PREFERENCES. The execution still reports the caller's
		// instance.
		assertEquals(Map.of("rounds", 1), configuration.getValues());
		assertSame(configuration, first.getConfiguration());
		assertEquals(MODEL, first.getConsensusModelId());
		// The experts prefer a over b with 0.9 and 0.3. Their mean, 0.6, is above 0.5, so x1 ranks
		// first.
		assertEquals("x1 > x2", first.getResult().get(EResultElements.ranking_of_alternatives));
		// A second run gives the same ranking, so the first run left no state that the second
		// sees.
		assertEquals(first.getResult().get(EResultElements.ranking_of_alternatives),
				second.getResult().get(EResultElements.ranking_of_alternatives));
	}

	Configuration configuration() {
		Configuration configuration = new Configuration();
		configuration.setValue("rounds", EVariableTypes.Integer, "1", false);
		return configuration;
	}

	/** Two experts, alternatives a and b, and the given preferences. */
	void problem(String preferences) {
		// Experts and alternatives are ";"-separated lists, and preferences hold one FPR per
		// expert, also ";"-separated.
		Map<GDMPElements, String> entries = new HashMap<>();
		entries.put(GDMPElements.experts, "e1;e2");
		entries.put(GDMPElements.alternatives, "a;b");
		entries.put(GDMPElements.preferences, preferences);
		application.set(GDMP.class, new GDMP(entries));
	}

	/** One round: the group preferences are the mean of the experts'. */
	public static class OneRound extends ConsensusModel {

		@Override
		protected void setModelConfiguration() {
		}

		@Override
		protected void obtainConfigurationValues() {
		}

		@Override
		protected void preFirstSaveRoundResults() {
			// Records the experts' starting preferences as round 1.
			preSaveRoundResult(1, preferences, 0f);
		}

		@Override
		protected void preSaveRoundResults() {
		}

		@Override
		protected void consensusRound() {
			// The group FPR goes in slot numberOfExperts, after the experts' own.
			preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives,
					preferences);
		}

		@Override
		protected void posSaveRoundResults() {
			// Records the preferences, now including the group FPR, after the round.
			posSaveRoundResult(preferences, 1f, new int[0]);
		}

		@Override
		protected boolean mustBeCarriedOutAnotherRound() {
			// false ends the run after its single round.
			return false;
		}

		@Override
		protected void saveExecutionResults() {
			// Stores the final preferences, which the test at 310 shows landing on the copy, not
			// the caller's configuration.
			configuration.setValue(PREFERENCES, preferences);
		}
	}

	static class Models implements IConsensusModelProvider {

		@Override
		public ConsensusModel getConsensusModel(String id) {
			// Each lookup makes a new model, so runs never share model state.
			return createConsensusModel(id);
		}

		@Override
		public ConsensusModel createConsensusModel(String id) {
			return MODEL.equals(id) ? new OneRound() : null;
		}
	}

	static class Events implements IEventBroker {

		@Override
		public boolean send(String topic, Object data) {
			// Every method reports success without delivering anything, so posted events reach no
			// handler.
			return true;
		}

		@Override
		public boolean post(String topic, Object data) {
			return true;
		}

		@Override
		public boolean subscribe(String topic, org.osgi.service.event.EventHandler eventHandler) {
			return true;
		}

		@Override
		public boolean subscribe(String topic, String filter, org.osgi.service.event.EventHandler eventHandler,
				boolean headers) {
			return true;
		}

		@Override
		public boolean unsubscribe(org.osgi.service.event.EventHandler eventHandler) {
			return true;
		}
	}

	static class Loggers implements ILoggerProvider {

		@Override
		public Logger getClassLogger(Class<?> clazz) {
			// Every level reports disabled and every log call does nothing.
			return new Logger() {
				@Override
				public boolean isErrorEnabled() {
					return false;
				}

				@Override
				public void error(Throwable t, String message) {
				}

				@Override
				public boolean isWarnEnabled() {
					return false;
				}

				@Override
				public void warn(Throwable t, String message) {
				}

				@Override
				public boolean isInfoEnabled() {
					return false;
				}

				@Override
				public void info(Throwable t, String message) {
				}

				@Override
				public boolean isTraceEnabled() {
					return false;
				}

				@Override
				public void trace(Throwable t, String message) {
				}

				@Override
				public boolean isDebugEnabled() {
					return false;
				}

				@Override
				public void debug(Throwable t) {
				}

				@Override
				public void debug(Throwable t, String message) {
				}
			};
		}
	}

}
