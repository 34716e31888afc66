/*
 * When its key is requested, creates a ConfigurationDefaultProvider with injection from the
 * requesting context. It then sets that instance in the application context under
 * IConfigurationProvider and returns it, so later lookups through the application context can find
 * that same instance.
 */
package brilato.consensusmodel.provider.internal;

import brilato.consensusmodel.provider.IConfigurationProvider;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

@SuppressWarnings("restriction")
public class ConfigurationProviderContextFunction extends ContextFunction {

	@Override
	public Object compute(final IEclipseContext context, String contextKey) {
		IConfigurationProvider configurationProvider = ContextInjectionFactory
				.make(ConfigurationDefaultProvider.class, context);
		MApplication application = context.get(MApplication.class);
		IEclipseContext applicationContext = application.getContext();
		applicationContext.set(IConfigurationProvider.class, configurationProvider);
		return configurationProvider;
	}

}
