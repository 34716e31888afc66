package brilato.assembly.guitest;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.service.IConsensusModelService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Test-only driver: once the workbench has started, it runs the steps of the environment variable
 * BRILATO_GUITEST (one a line) on the real parts, prints lines starting with "GUITEST" and closes the
 * workbench. Steps: "select <row>" picks a row of the models' tables as a click does, "set <label>=<value>"
 * puts a value into the configuration control under that label as typing does (spinners in their units),
 * "wait" lets the configuration panel publish, "dump" prints the parts' controls and the service's state,
 * "sleep <ms>" keeps the window as it is (for a screenshot).
 */
public class Driver implements BundleActivator {

	private static final String MODELS_PART = "brilato.consensusmodel.consensusmodels.part";
	private static final String CONFIGURATION_PART = "brilato.consensusmodel.configuration.part";

	private MApplication application;
	private Display display;

	@Override
	public void start(BundleContext context) {
		Dictionary<String, Object> properties = new Hashtable<>();
		properties.put(EventConstants.EVENT_TOPIC, "org/eclipse/e4/ui/LifeCycle/appStartupComplete");
		context.registerService(EventHandler.class, event -> {
			application = (MApplication) event.getProperty("org.eclipse.e4.data");
			new Thread(this::run, "guitest").start();
		}, properties);
	}

	@Override
	public void stop(BundleContext context) {
	}

	private void run() {
		try {
			display = ((Control) part(MODELS_PART).getWidget()).getDisplay();
			pause();
			for (String step : System.getenv().getOrDefault("BRILATO_GUITEST", "dump").split("\n")) {
				step(step.trim());
			}
		} catch (Throwable e) {
			print("error", e.toString());
			e.printStackTrace(System.out);
		} finally {
			display.asyncExec(() -> application.getContext().get(IWorkbench.class).close());
		}
	}

	private void step(String step) throws InterruptedException {
		if (step.startsWith("sleep ")) {
			Thread.sleep(Long.parseLong(step.substring(6)));
		} else if (step.equals("wait")) {
			Thread.sleep(1500);
			pause();
		} else if (step.equals("dump")) {
			display.syncExec(this::dump);
		} else if (step.startsWith("select ")) {
			display.syncExec(() -> select(step.substring(7)));
			pause();
		} else if (step.startsWith("set ")) {
			String[] labelValue = step.substring(4).split("=", 2);
			display.syncExec(() -> set(labelValue[0], labelValue[1]));
		}
	}

	/** Lets the UI thread run what is queued. */
	private void pause() throws InterruptedException {
		Thread.sleep(200);
		display.syncExec(() -> {
			while (display.readAndDispatch()) {
			}
		});
	}

	private MPart part(String id) {
		EModelService modelService = application.getContext().get(EModelService.class);
		return (MPart) modelService.find(id, application);
	}

	private void select(String row) {
		for (Control control : controls((Composite) part(MODELS_PART).getWidget())) {
			if (control instanceof Table) {
				Table table = (Table) control;
				for (int i = 0; i < table.getItemCount(); i++) {
					if (table.getItem(i).getText().equals(row)) {
						table.setSelection(i);
						Event event = new Event();
						event.item = table.getItem(i);
						table.notifyListeners(SWT.Selection, event);
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no row " + row);
	}

	private void set(String label, String value) {
		Control[] controls = controls((Composite) part(CONFIGURATION_PART).getWidget());
		for (int i = 0; i + 1 < controls.length; i++) {
			if (controls[i] instanceof Label && ((Label) controls[i]).getText().equals(label)) {
				Control control = controls[i + 1];
				if (control instanceof Text) {
					((Text) control).setText(value);
				} else if (control instanceof Spinner) {
					((Spinner) control).setSelection(Integer.parseInt(value));
					control.notifyListeners(SWT.Modify, new Event());
				} else if (control instanceof Button) {
					((Button) control).setSelection(Boolean.parseBoolean(value));
					control.notifyListeners(SWT.Selection, new Event());
				}
				return;
			}
		}
		throw new IllegalArgumentException("no control " + label);
	}

	private void dump() {
		for (String id : new String[] { MODELS_PART, CONFIGURATION_PART }) {
			print("part", id);
			for (Control control : controls((Composite) part(id).getWidget())) {
				if (!control.isVisible()) {
					continue;
				}
				if (control instanceof Table) {
					for (TableItem item : ((Table) control).getItems()) {
						print("row", control.getParent().getParent().getClass().getSimpleName(), item.getText(),
								rgb(item.getForeground(0)), Boolean.toString(((Table) control).isSelected(
										((Table) control).indexOf(item))));
					}
				} else if (control instanceof Label && ((Label) control).getText().length() > 0) {
					print("label", ((Label) control).getText(), control.getToolTipText());
				} else if (control instanceof Text) {
					print("text", ((Text) control).getText(), control.getToolTipText(), rgb(control.getBackground()));
				} else if (control instanceof Spinner) {
					print("spinner", ((Spinner) control).getText(), control.getToolTipText(),
							rgb(control.getBackground()));
				} else if (control instanceof Button) {
					print("button", Boolean.toString(((Button) control).getSelection()), control.getToolTipText());
				}
			}
		}
		print("dirty", Boolean.toString(part(CONFIGURATION_PART).isDirty()));
		IConsensusModelService service = application.getContext().get(IConsensusModelService.class);
		print("selection", String.valueOf(service.getSelection()));
		print("configuration", format(service.getConfiguration()));
		print("canExecute", Boolean.toString(service.canExecute()));
	}

	/** The controls under a composite, depth first in creation order. */
	private static Control[] controls(Composite composite) {
		List<Control> result = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			result.add(child);
			if (child instanceof Composite) {
				result.addAll(Arrays.asList(controls((Composite) child)));
			}
		}
		return result.toArray(new Control[0]);
	}

	private static String format(Configuration configuration) {
		if (configuration == null) {
			return "null";
		}
		Map<String, String> values = new TreeMap<>();
		configuration.getValues().forEach((key, value) -> values.put(key,
				value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value)));
		return values.toString();
	}

	private static String rgb(Color color) {
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	private static void print(String... fields) {
		StringBuilder line = new StringBuilder("GUITEST");
		for (String field : fields) {
			line.append('\t').append(field == null ? "" : field.replace("\n", "\\n"));
		}
		System.out.println(line);
	}

}
