/*
 * When its key is requested, makes a VariablesDefaultProvider with injection from the requesting
 * context. It then sets that provider in the application context under IVariablesProvider and
 * returns it, so lookups through the application context can find the same instance.
 */
package brilato.consensusmodel.provider.internal;

import brilato.consensusmodel.provider.IVariablesProvider;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

@SuppressWarnings("restriction")
public class VariablesProviderContextFunction extends ContextFunction {

	public VariablesProviderContextFunction() {
		super();
	}

	@Override
	public Object compute(final IEclipseContext context, String contextKey) {
		IVariablesProvider variablesProvider = ContextInjectionFactory.make(VariablesDefaultProvider.class, context);
		MApplication application = context.get(MApplication.class);
		IEclipseContext applicationContext = application.getContext();
		applicationContext.set(IVariablesProvider.class, variablesProvider);
		return variablesProvider;
	}

}
