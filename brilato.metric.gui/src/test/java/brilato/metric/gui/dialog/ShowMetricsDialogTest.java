package brilato.metric.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brilato.consensusmodel.Execution;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.metric.Metric;
import brilato.metric.definition.MetricRegistry;
import brilato.metric.gui.icons.Icons;
import brilato.metric.gui.nls.Messages;
import brilato.metric.service.IMetricService;
import brilato.theme.Theme;
import brilato.theme.chocolate.Chocolate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The aggregations of the metrics dialog, driven on the real dialog and its weight dialogs (modal, each with
 * its own event loop: the steps run inside it through asyncExec) over two cost metrics (0.2 and 0.6) and two
 * quality metrics (0.9 and one not applicable). Made by e4 injection from a context that holds what the
 * workbench supplies; the texts and icon paths come from the bundle's properties files.
 */
public class ShowMetricsDialogTest {

	static final String COST = "Cost metrics";
	static final String QUALITY = "Quality metrics";
	/**
	 * q2 is NaN, the metric that is not applicable. It is left out of the quality aggregation, so
	 * quality alone is 0.90.
	 */
	static final Map<String, Double> VALUES = Map.of("c1", 0.2, "c2", 0.6, "q1", 0.9, "q2", Double.NaN);

	static Display display;

	/** What the steps read. */
	List<String> shown = new ArrayList<>();

	@BeforeAll
	static void display() {
		display = Display.getDefault();
	}

	@AfterAll
	static void dispose() {
		display.dispose();
	}

	@Test
	public void arithmeticMeanOfTheApplicableMetricsAndTheirCombination() {
		// Cost is (0.2 + 0.6) / 2 = 0.40 and quality is 0.90 with q2 left out. The combined values
		// in these tests all equal (1 - cost) × quality, as (1 - 0.40) × 0.90 = 0.54.
		assertEquals(List.of("0.40", "0.90", "0.54"), dialog(this::read));
	}

	@Test
	public void weightedMeanWithTheWeightsOfItsDialogRenormalisedOverTheCheckedMetrics() {
		List<String> read = dialog(shell -> {
			operator(shell, COST, "Weighted mean");
			read(shell);
			configure(shell, COST, "Weighted mean", 25, 75);
			read(shell);
			uncheck(shell, "c2");
			read(shell);
		});
		// Equal default weights give 0.40. Weights 25 and 75 give 0.25 × 0.2 + 0.75 × 0.6 = 0.50,
		// combined 0.5 × 0.9 = 0.45. With c2 unchecked, c1 keeps the whole weight: 0.20, combined
		// 0.8 × 0.9 = 0.72.
		assertEquals(List.of("0.40", "0.90", "0.54", "0.50", "0.90", "0.45", "0.20", "0.90", "0.72"), read);
	}

	@Test
	public void typedTextLeavesTheChosenOperator() {
		// The operator's dialog opens for the operator shown, which typed text would leave unknown
		List<String> read = dialog(shell -> {
			operator(shell, COST, "Weighted mean");
			Combo combo = (Combo) after(shell, COST, Combo.class);
			combo.setText("median");
			shown.add(combo.getText());
		});
		assertEquals(List.of("Weighted mean"), read);
	}

	@Test
	public void owaWithTheQuantifierOfItsDialog() {
		List<String> read = dialog(shell -> {
			operator(shell, COST, "OWA");
			read(shell);
			configure(shell, COST, "OWA", 0, 100);
			read(shell);
		});
		// A quantifier of 0 and 100 gives the same 0.40 and 0.54 as the arithmetic mean.
		assertEquals(List.of("0.30", "0.90", "0.63", "0.40", "0.90", "0.54"), read);
	}

	@Test
	public void noCheckedMetricIsNotApplicable() {
		List<String> read = dialog(shell -> {
			uncheck(shell, "q1");
			read(shell);
		});
		// With q1 unchecked only q2 (NaN) is left, so quality and the combined value are both N/A;
		// cost stays 0.40.
		assertEquals(List.of("0.40", "N/A", "N/A"), read);
	}

	/** Opens the dialog, runs the steps inside its event loop, closes it and returns what the steps read. */
	List<String> dialog(Consumer<Shell> steps) {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IServiceConstants.ACTIVE_SHELL, new Shell(display));
		context.set(Display.class, display);
		context.set(Theme.class, Chocolate.getTheme());
		context.set(Messages.class, translation(new Messages(), "/brilato/metric/gui/nls/Messages.properties"));
		context.set(Icons.class, translation(new Icons(), "/brilato/metric/gui/icons/Icons.properties"));
		context.set(IMetricService.class, new Metrics());
		Map<EResultElements, Object> result = new HashMap<>();
		result.put(EResultElements.rounds_results, new ArrayList<Map<ERoundResult, Object>>());
		context.set(Execution.class, new Execution(null, "model", result));
		// Queued before open(), which blocks in the dialog's loop. It waits for the quality
		// table's rows, which are filled after the shell is shown.
		when(() -> shell("Metrics") != null && ((Table) after(shell("Metrics"), QUALITY, Table.class)).getItemCount() > 0,
				() -> {
					Shell shell = shell("Metrics");
					try {
						steps.accept(shell);
					} finally {
						// Closing in finally lets open() return even when a step throws.
						shell.close();
					}
				});
		ContextInjectionFactory.make(ShowMetricsDialog.class, context).open();
		// JUnit makes a new instance per test method, so shown holds only this test's reads.
		return shown;
	}

	/** Adds the cost and quality aggregated values and the combined value shown to what is read. */
	void read(Shell shell) {
		Control[] controls = controls(shell);
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] instanceof Label && (((Label) controls[i]).getText().equals("Aggregated value")
					|| ((Label) controls[i]).getText().equals("Combined value"))) {
				// Each value label directly follows its title in the depth-first order of
				// controls(), so the reads come out cost, quality, combined.
				shown.add(((Label) controls[i + 1]).getText());
			}
		}
	}

	/** Picks the operator in the block's combo, as the user does. */
	static void operator(Shell shell, String block, String operator) {
		Combo combo = (Combo) after(shell, block, Combo.class);
		combo.select(Arrays.asList(combo.getItems()).indexOf(operator));
		// select() sends no Selection event, so the dialog's listener is notified by hand. An
		// operator not in the list gives index -1, which select ignores.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens the block's operator dialog by its button, sets its two spinners (hundredths) and saves. */
	static void configure(Shell shell, String block, String title, int first, int second) {
		// Queued before the button click below, since that click opens the modal dialog and
		// returns only once it closes. The dialog counts as ready only when its first spinner is
		// non-zero, that is, after the dialog fills it.
		when(() -> shell(title) != null && spinners(shell(title)).get(0).getSelection() != 0, () -> {
			Shell dialog = shell(title);
			List<Spinner> spinners = spinners(dialog);
			spinners.get(0).setSelection(first);
			spinners.get(1).setSelection(second);
			for (Control control : controls(dialog)) {
				if (control instanceof Button && ((Button) control).getText().equals("Save")) {
					control.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		});
		after(shell, block, Button.class).notifyListeners(SWT.Selection, new Event());
	}

	static List<Spinner> spinners(Shell dialog) {
		List<Spinner> spinners = new ArrayList<>();
		for (Control control : controls(dialog)) {
			if (control instanceof Spinner) {
				spinners.add((Spinner) control);
			}
		}
		return spinners;
	}

	/**
	 * Runs the step in the event loop once the dialog is ready: a dialog's own loop, not the one in which its
	 * shell waits to be mapped before the dialog fills it.
	 */
	static void when(BooleanSupplier ready, Runnable step) {
		// Re-queues itself, with no limit, until ready holds; each try lets the loop handle
		// pending events first.
		display.asyncExec(() -> {
			if (ready.getAsBoolean()) {
				step.run();
			} else {
				when(ready, step);
			}
		});
	}

	/** Selects the metric's row and clicks its check box, as the user does. */
	static void uncheck(Shell shell, String name) {
		for (Control control : controls(shell)) {
			if (control instanceof Table) {
				for (TableItem item : ((Table) control).getItems()) {
					// Column 1 holds the name. After the row is selected, the press goes to the
					// centre of column 0, the check box.
					if (item.getText(1).equals(name)) {
						((Table) control).setSelection(item);
						// setSelection sends no event, so the table's listeners are notified by
						// hand.
						control.notifyListeners(SWT.Selection, new Event());
						Rectangle bounds = item.getBounds(0);
						Event event = new Event();
						event.button = 1;
						event.x = bounds.x + bounds.width / 2;
						event.y = bounds.y + bounds.height / 2;
						control.notifyListeners(SWT.MouseDown, event);
					}
				}
			}
		}
	}

	/** The first control of that kind after the block's title. */
	static Control after(Shell shell, String block, Class<?> kind) {
		Control[] controls = controls(shell);
		int i = 0;
		while (!(controls[i] instanceof Label && ((Label) controls[i]).getText().equals(block))) {
			i++;
		}
		// The search starts at the title itself, so asking for a Label returns the title. A
		// missing title or kind runs past the end and throws.
		while (!kind.isInstance(controls[i])) {
			i++;
		}
		return controls[i];
	}

	static Shell shell(String title) {
		for (Shell shell : display.getShells()) {
			// Closed or hidden shells are skipped, so a closed dialog is no longer found.
			if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals(title)) {
				return shell;
			}
		}
		return null;
	}

	static Control[] controls(Composite composite) {
		List<Control> result = new ArrayList<>();
		// Depth-first, each parent before its children: the order that read() and after() rely on.
		for (Control child : composite.getChildren()) {
			result.add(child);
			if (child instanceof Composite) {
				result.addAll(Arrays.asList(controls((Composite) child)));
			}
		}
		return result.toArray(new Control[0]);
	}

	/** The object with its public fields set from the properties file, as e4's @Translation does. */
	static <T> T translation(T object, String file) {
		Properties properties = new Properties();
		try (InputStream in = ShowMetricsDialogTest.class.getResourceAsStream(file)) {
			properties.load(in);
			for (Field field : object.getClass().getFields()) {
				// Only public fields are set; one with no key in the file becomes null.
				field.set(object, properties.getProperty(field.getName()));
			}
		} catch (IOException | IllegalAccessException e) {
			throw new AssertionError(e);
		}
		return object;
	}

	/** The metric service over the four metrics of VALUES (c: cost, q: quality), each a constant. */
	static class Metrics implements IMetricService {

		@Override
		public String[] getIDs() {
			return VALUES.keySet().toArray(new String[0]);
		}

		@Override
		public String[] getCostMetricsIDs() {
			return new String[] { "c2", "c1" };
		}

		@Override
		public String[] getQualityMetricsIDs() {
			return new String[] { "q1", "q2" };
		}

		@Override
		public MetricRegistry getRegistry(String id) {
			Map<String, String> attributes = Map.of("id", id, "name", id, "type",
					id.startsWith("c") ? "cost" : "quality");
			// Every call on the proxy looks up its first argument in attributes, so only calls
			// that pass an attribute name are answered.
			return new MetricRegistry((IConfigurationElement) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IConfigurationElement.class },
					(proxy, method, args) -> attributes.get(args[0])));
		}

		@Override
		public Metric getMetric(String id) {
			// The rounds and result passed in are ignored, so the empty rounds list is enough.
			return (rounds, result) -> VALUES.get(id);
		}
	}

}
