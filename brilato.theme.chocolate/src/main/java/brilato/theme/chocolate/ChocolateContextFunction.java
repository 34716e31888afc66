package brilato.theme.chocolate;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Supplies the Chocolate theme to e4 injection for the type brilato.theme.Theme (registered as a DS
 * service with service.context.key brilato.theme.Theme).
 */
public class ChocolateContextFunction extends ContextFunction {

	/**
	 * The first call must come from the UI thread, where Chocolate's colours are made.
	 */
	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		// contextKey and context are ignored: every lookup gets the same shared Theme.
		return Chocolate.getTheme();
	}

}
