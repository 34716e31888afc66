/*
 * Builds the consensus model service on demand: it creates a ConsensusModelServiceProvider by
 * injection in the requesting context, then stores it in the application context, so every context
 * beneath it shares one instance.
 */
package brilato.consensusmodel.service.provider;

import brilato.consensusmodel.service.IConsensusModelService;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

public class ConsensusModelServiceContextFunction extends ContextFunction {

	public ConsensusModelServiceContextFunction() {
		super();
	}

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		// Creating it by injection also runs its post-construct setup, which loads the installed
		// consensus models.
		IConsensusModelService consensusModelService = ContextInjectionFactory.make(ConsensusModelServiceProvider.class,
				context);
		MApplication application = context.get(MApplication.class);
		IEclipseContext applicationContext = application.getContext();
		applicationContext.set(IConsensusModelService.class, consensusModelService);
		return consensusModelService;
	}

}
