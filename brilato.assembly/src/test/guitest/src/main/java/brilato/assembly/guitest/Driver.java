package brilato.assembly.guitest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.service.IConsensusModelService;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.BackingStoreException;
import org.swtchart.Chart;
import org.swtchart.ISeries;

/**
 * Test-only driver: once the workbench has started, it runs the steps of the environment variable
 * BRILATO_GUITEST (one a line) on the real parts, prints lines starting with "GUITEST" and closes the
 * workbench. Steps: "select <row>" picks a row of the models' tables as a click does, "set <label>=<value>"
 * puts a value into the configuration control under that label as typing does (spinners in their units),
 * "wait" lets the configuration panel publish, "dump" prints the parts' controls and the service's state,
 * "sleep <ms>" keeps the window as it is (for a screenshot).
 * Preference dialogs and commands: "menu <menu>/<item>" selects an item of the main menu as a click does,
 * "dialog dump|set <label>=<value>|press <button>" works on the open (modal) dialog, "preferences" prints the
 * stored preferences of node brilato.consensusmodel, "command <id> [<parameter>=<value> ...]" executes a command
 * by id with its parameters as a caller does (a parameter "configuration" takes the service's configuration with
 * the given file).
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
		// The steps sleep and wait for shells that only the UI thread can open, so they run on
		// their own thread and reach the widgets through syncExec and asyncExec.
		context.registerService(EventHandler.class, event -> {
			// The application model arrives as the event's "org.eclipse.e4.data" property; every
			// lookup below goes through its context.
			application = (MApplication) event.getProperty("org.eclipse.e4.data");
			new Thread(this::run, "guitest").start();
		}, properties);
	}

	@Override
	public void stop(BundleContext context) {
	}

	private void run() {
		try {
			// The display is taken from the models part's widget, so that part must be rendered by
			// the time startup completes.
			display = ((Control) part(MODELS_PART).getWidget()).getDisplay();
			pause();
			// Without the variable only a dump runs. Steps are split on "\n" and trimmed, so
			// "\r\n" works too; an empty line matches no step and does nothing.
			for (String step : System.getenv().getOrDefault("BRILATO_GUITEST", "dump").split("\n")) {
				step(step.trim());
			}
		} catch (Throwable e) {
			print("error", e.toString());
			e.printStackTrace(System.out);
		} finally {
			// In finally so the workbench closes, and the process exits, after a failing step too;
			// asyncExec because this thread need not wait for the close.
			display.asyncExec(() -> application.getContext().get(IWorkbench.class).close());
		}
	}

	private void step(String step) throws InterruptedException {
		// The run steps are tried first; runStep returns false for any other step.
		if (runStep(step))
			return;
		if (step.startsWith("sleep ")) {
			Thread.sleep(Long.parseLong(step.substring(6)));
		} else if (step.equals("wait")) {
			// 1500 ms gives the configuration panel time to publish its values; "set" alone does
			// not wait, so a dump needs "wait" before it.
			Thread.sleep(1500);
			pause();
		} else if (step.equals("dump")) {
			display.syncExec(this::dump);
		} else if (step.startsWith("select ")) {
			// The selection's listeners may queue work on the UI thread; pause lets it run before
			// the next step.
			display.syncExec(() -> select(step.substring(7)));
			pause();
		} else if (step.startsWith("set ")) {
			String[] labelValue = step.substring(4).split("=", 2);
			display.syncExec(() -> set((Composite) part(CONFIGURATION_PART).getWidget(), labelValue[0], labelValue[1]));
		} else if (step.startsWith("menu ")) {
			display.syncExec(() -> menu(step.substring(5)));
			pause();
		} else if (step.startsWith("dialog ")) {
			// Not wrapped in syncExec: finding the dialog sleeps on this thread while the dialog
			// opens.
			dialog(step.substring(7));
		} else if (step.equals("preferences")) {
			preferences();
		} else if (step.startsWith("command ")) {
			// Parameters are split on single spaces, so a value cannot contain a space.
			display.syncExec(() -> command(step.substring(8).split(" ")));
		}
	}

	/** Lets the UI thread run what is queued. */
	private void pause() throws InterruptedException {
		Thread.sleep(200);
		// Drains the UI queue on the UI thread until readAndDispatch finds nothing more, so the
		// effects of the previous step show before the next one reads them.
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
					// Matches the whole text of the first column; the first matching row of the
					// first such table wins.
					if (table.getItem(i).getText().equals(row)) {
						// setSelection alone sends no Selection event, so the listeners are
						// notified explicitly with the item set, as a click does.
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

	/** Puts a value into the control after that label as typing does (spinners in their units). */
	private void set(Composite composite, String label, String value) {
		Control[] controls = controls(composite);
		// The control must come right after its label in depth-first order, hence i + 1 must stay
		// in range.
		for (int i = 0; i + 1 < controls.length; i++) {
			if (controls[i] instanceof Label && ((Label) controls[i]).getText().equals(label)) {
				Control control = controls[i + 1];
				if (control instanceof Text) {
					((Text) control).setText(value);
				} else if (control instanceof Spinner) {
					((Spinner) control).setSelection(Integer.parseInt(value));
					// The Modify listeners are notified explicitly so the new value is handled as
					// if typed.
					control.notifyListeners(SWT.Modify, new Event());
				} else if (control instanceof Button) {
					((Button) control).setSelection(Boolean.parseBoolean(value));
					// Button.setSelection sends no Selection event; it is sent here as a click
					// would.
					control.notifyListeners(SWT.Selection, new Event());
				}
				// The first matching label wins; a control of any other kind is left as it is,
				// with no error.
				return;
			}
		}
		throw new IllegalArgumentException("no control " + label);
	}

	private void dump() {
		for (String id : new String[] { MODELS_PART, CONFIGURATION_PART }) {
			print("part", id);
			for (Control control : controls((Composite) part(id).getWidget())) {
				// Hidden controls, such as those of a model no longer selected, stay out of the
				// dump.
				if (!control.isVisible()) {
					continue;
				}
				if (control instanceof Table) {
					for (TableItem item : ((Table) control).getItems()) {
						// Fields: viewer class (the table's grandparent), row text, first column's
						// foreground as r,g,b, and whether the row is selected; GuiTest reads them
						// by these positions.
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
		// The dirty line closes the part lines; GuiTest.configurationPart stops at it.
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
			// Pre-order: a composite comes before its children, so a label precedes the controls
			// created after it.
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
		// A TreeMap orders the keys so the printed map is the same every run, e.g. {h_max=12,
		// ici_limit=0.1, nu=0.5, weights=[0.4, 0.2, 0.2, 0.2]}.
		Map<String, String> values = new TreeMap<>();
		// Object arrays print their elements; every other value prints through String.valueOf.
		configuration.getValues().forEach((key, value) -> values.put(key,
				value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value)));
		return values.toString();
	}

	private static String rgb(Color color) {
		// Example: a green of red 74, green 122, blue 74 prints as "74,122,74".
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	private static void print(String... fields) {
		StringBuilder line = new StringBuilder("GUITEST");
		for (String field : fields) {
			// One record a line: null becomes an empty field, and a newline inside a field becomes
			// the two characters backslash and n.
			line.append('\t').append(field == null ? "" : field.replace("\n", "\\n"));
		}
		System.out.println(line);
	}

	/** Shows the menu of the main menu and selects its item as a click does, when the item is enabled; a modal
	 * dialog the item opens keeps running after the step. */
	private void menu(String path) {
		// The path must hold a "/" between the top menu and the item; without one labels[1] does
		// not exist.
		String[] labels = path.split("/", 2);
		Shell shell = ((Control) part(MODELS_PART).getWidget()).getShell();
		for (MenuItem top : shell.getMenuBar().getItems()) {
			// Mnemonic markers are dropped, so "&Preferences" matches "Preferences".
			if (top.getText().replace("&", "").equals(labels[0])) {
				Menu menu = top.getMenu();
				// Show is sent so the menu's show listeners bring its items and their enablement
				// up to date before they are read.
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getItems()) {
					// Drops the accelerator text after the tab and the mnemonic markers before
					// comparing.
					if (item.getText().split("\t")[0].replace("&", "").equals(labels[1])) {
						print("menu", path, Boolean.toString(item.isEnabled()));
						menu.notifyListeners(SWT.Hide, new Event());
						if (item.isEnabled()) {
							// asyncExec, not a direct call: an item that opens a modal dialog
							// would block this syncExec until the dialog closed, and the next
							// steps could not drive it.
							display.asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
						}
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no menu item " + path);
	}

	/** Runs one step on the open dialog, from this thread into the dialog's own event loop. */
	private void dialog(String step) throws InterruptedException {
		Shell shell = dialogShell();
		if (step.equals("dump")) {
			display.syncExec(() -> dumpDialog(shell));
		} else if (step.startsWith("set ")) {
			String[] labelValue = step.substring(4).split("=", 2);
			display.syncExec(() -> set(shell, labelValue[0], labelValue[1]));
		} else if (step.startsWith("press ")) {
			display.syncExec(() -> press(shell, step.substring(6)));
			// The press may close the dialog or open another; pause lets that happen before the
			// next step.
			pause();
		}
	}

	/** The shell of the open JFace dialog (the dialog is the shell's data), waited for up to 5 s. */
	private Shell dialogShell() throws InterruptedException {
		Shell[] found = new Shell[1];
		// Polls up to 50 times, 100 ms apart, about 5 s in all.
		for (int i = 0; i < 50 && found[0] == null; i++) {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					// JFace keeps the window as the shell's data; when several dialogs are open
					// the last one listed wins.
					if (shell.isVisible() && shell.getData() instanceof Window) {
						found[0] = shell;
					}
				}
			});
			if (found[0] == null) {
				Thread.sleep(100);
			}
		}
		if (found[0] == null) {
			throw new IllegalStateException("no dialog");
		}
		return found[0];
	}

	/** Prints the dialog's title, its values by label (a text with its error decoration when one is shown) and its
	 * push buttons with their enablement. */
	private void dumpDialog(Shell shell) {
		print("dialog", shell.getText());
		Map<Control, ControlDecoration> decorations = decorations(shell.getData());
		// Each control is printed under the last label seen before it; controls before any label
		// get an empty label.
		String label = "";
		for (Control control : controls(shell)) {
			if (control instanceof Label) {
				label = ((Label) control).getText();
			} else if (control instanceof Spinner) {
				print("spinner", label, ((Spinner) control).getText());
			} else if (control instanceof Text) {
				ControlDecoration decoration = decorations.get(control);
				print("text", label, ((Text) control).getText(), decoration != null && decoration.isVisible()
						? decoration.getDescriptionText() : "");
			} else if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
				print("check", label, Boolean.toString(((Button) control).getSelection()));
			} else if (control instanceof Button && (control.getStyle() & SWT.PUSH) != 0) {
				print("button", ((Button) control).getText(), Boolean.toString(control.isEnabled()));
			}
		}
	}

	/** The dialog's error decorations by their control (fields of the dialog). */
	private static Map<Control, ControlDecoration> decorations(Object dialog) {
		Map<Control, ControlDecoration> decorations = new HashMap<>();
		for (Field field : dialog.getClass().getDeclaredFields()) {
			// Only fields declared by the dialog's own class are searched, not those of its
			// superclasses.
			if (field.getType() == ControlDecoration.class) {
				try {
					// The decoration fields may be private.
					field.setAccessible(true);
					ControlDecoration decoration = (ControlDecoration) field.get(dialog);
					decorations.put(decoration.getControl(), decoration);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return decorations;
	}

	/** Presses the dialog's push button with that text, as a click does, when it is enabled. */
	private void press(Shell shell, String text) {
		for (Control control : controls(shell)) {
			// Matches any button of that text, push or not; only the first is pressed.
			if (control instanceof Button && ((Button) control).getText().equals(text)) {
				print("press", text, Boolean.toString(control.isEnabled()));
				// A disabled button is reported and left unpressed, as a click on it would do
				// nothing.
				if (control.isEnabled()) {
					control.notifyListeners(SWT.Selection, new Event());
				}
				return;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	/** Prints the stored (instance scope) preferences of node brilato.consensusmodel, by key. */
	private void preferences() {
		try {
			IEclipsePreferences node = InstanceScope.INSTANCE.getNode("brilato.consensusmodel");
			String[] keys = node.keys();
			// Keys are sorted so the output order is stable; the count line comes last, e.g.
			// "preferences 2".
			Arrays.sort(keys);
			for (String key : keys) {
				print("preference", key, node.get(key, null));
			}
			print("preferences", Integer.toString(keys.length));
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Executes a command by id with its parameters through the command and handler services, as a caller does,
	 * and prints what it returns (a configuration: its model, file and values) and the message of its failure. */
	private void command(String[] idParameters) {
		Map<String, Object> parameters = new HashMap<>();
		for (int i = 1; i < idParameters.length; i++) {
			String[] nameValue = idParameters[i].split("=", 2);
			// A "configuration" parameter is the service's configuration taken through copy() with
			// its file set to the value; other parameters stay strings.
			if (nameValue[0].equals("configuration")) {
				Configuration configuration = application.getContext().get(IConsensusModelService.class)
						.getConfiguration().copy();
				configuration.setFile(nameValue[1]);
				parameters.put(nameValue[0], configuration);
			} else {
				parameters.put(nameValue[0], nameValue[1]);
			}
		}
		ParameterizedCommand command = application.getContext().get(ECommandService.class)
				.createCommand(idParameters[0], parameters);
		// A context of its own per call, so the failure read below is this call's, and it is
		// disposed once read.
		IEclipseContext staticContext = EclipseContextFactory.create();
		Object result = application.getContext().get(EHandlerService.class).executeHandler(command, staticContext);
		// A handler's failure is looked up under this key in the static context, where the handler
		// service puts it.
		Object failure = staticContext.get("HandlerServiceImpl.exception");
		staticContext.dispose();
		// A configuration result prints its model, file and values; any other result prints
		// through String.valueOf, so no result prints "null".
		if (result instanceof Configuration) {
			Configuration configuration = (Configuration) result;
			print("command", idParameters[0], configuration.getConsensusModel(), configuration.getFile(),
					format(configuration), failure == null ? "" : ((Throwable) failure).getMessage());
		} else {
			print("command", idParameters[0], String.valueOf(result), failure == null ? ""
					: ((Throwable) failure).getMessage());
		}
	}

	// Running a model: the results dialog, its chart and the metrics dialogs (modal SWT dialogs with their own
	// event loops, driven from this thread through asyncExec/syncExec on their shells).
	// Steps: "run" executes the run command by id as its menu item does and waits for the results dialog;
	// "runnable" prints whether the run tool item is enabled; "results" prints the results dialog;
	// "chart start|back|next|end" presses a chart button and prints the chart; "save <file>" presses the save
	// button, types the file into the file dialog (before the ".jpg" it shows) and prints the message that
	// follows; "metrics" presses the metrics button and prints the metrics dialog; "uncheck <metric>" selects a
	// metric's row and clicks its check box, then prints the dialog; "operator <block>=<operator>" prints whether
	// the operator of the block ("Cost metrics" or "Quality metrics") can be chosen and, if so, picks it;
	// "close <title>" closes the dialog of that title.

	private static final String RUN_COMMAND = "brilato.consensusmodel.gui.command.show_execution_results_dialog";
	private static final String RUN_TOOL_ITEM = "brilato.consensusmodel.gui.toolitem.show_execution_results_dialog";
	private static final Map<String, String> CHART_BUTTONS = Map.of("start", "Initial preferences", "back",
			"Previous round", "next", "Next round", "end", "Final preferences");

	private boolean runStep(String step) throws InterruptedException {
		if (step.equals("run")) {
			// asyncExec because the run command opens the modal results dialog; a syncExec would
			// not return until that dialog closed, so the shell is awaited from this thread.
			display.asyncExec(() -> {
				ECommandService commands = application.getContext().get(ECommandService.class);
				application.getContext().get(EHandlerService.class)
						.executeHandler(commands.createCommand(RUN_COMMAND, null));
			});
			// Waits for the results dialog so later steps find it open.
			shell("Results");
		} else if (step.equals("runnable")) {
			// pause first so pending enablement updates of the tool item are applied before it is
			// read.
			pause();
			display.syncExec(() -> {
				MToolItem item = (MToolItem) application.getContext().get(EModelService.class).find(RUN_TOOL_ITEM,
						application);
				print("runnable", Boolean.toString(((ToolItem) item.getWidget()).getEnabled()));
			});
		} else if (step.equals("results")) {
			printDialog(shell("Results"));
		} else if (step.startsWith("chart ")) {
			Shell results = shell("Results");
			display.syncExec(() -> {
				// Click and print in one syncExec, so the chart printed is the one the button's
				// listeners just drew.
				click(button(results, CHART_BUTTONS.get(step.substring(6))));
				printChart(results);
			});
		} else if (step.startsWith("save ")) {
			Shell results = shell("Results");
			// The results shell is activated first so the file dialog that follows opens in front
			// of it and takes the typed keys.
			display.syncExec(results::forceActive);
			pause();
			// asyncExec because the file dialog is modal and would block a syncExec.
			display.asyncExec(() -> click(button(results, "Save image")));
			// Two seconds for the native file dialog to open and take the focus before typing
			// starts.
			Thread.sleep(2000);
			type(step.substring(5));
			// After the file is written a message shell of this title confirms it; it is printed,
			// then closed.
			Shell saved = shell("Image saved");
			printDialog(saved);
			display.syncExec(saved::close);
		} else if (step.equals("metrics")) {
			Shell results = shell("Results");
			display.asyncExec(() -> click(button(results, "Metrics")));
			Shell metrics = shell("Metrics");
			// the dialog fills its tables once its shell is open
			while (display.syncCall(() -> ((Table) after(metrics, "Quality metrics", Table.class)).getItemCount()) == 0) {
				Thread.sleep(100);
			}
			printDialog(metrics);
		} else if (step.startsWith("uncheck ")) {
			Shell metrics = shell("Metrics");
			display.syncExec(() -> {
				for (Control control : controls(metrics)) {
					if (control instanceof Table) {
						for (TableItem item : ((Table) control).getItems()) {
							// Matches the second column's text; every matching row in every table
							// is handled.
							if (item.getText(1).equals(step.substring(8))) {
								((Table) control).setSelection(item);
								control.notifyListeners(SWT.Selection, new Event());
								// The check box is drawn in the first column, so the mouse-down
								// goes to the middle of that cell; e.g. x 0 and width 20 give x
								// 10.
								Rectangle bounds = item.getBounds(0);
								Event event = new Event();
								// Button 1 is the left mouse button.
								event.button = 1;
								event.x = bounds.x + bounds.width / 2;
								event.y = bounds.y + bounds.height / 2;
								control.notifyListeners(SWT.MouseDown, event);
							}
						}
					}
				}
			});
			printDialog(metrics);
		} else if (step.startsWith("operator ")) {
			String[] blockOperator = step.substring(9).split("=", 2);
			Shell metrics = shell("Metrics");
			display.syncExec(() -> {
				Combo combo = (Combo) after(metrics, blockOperator[0], Combo.class);
				print("operator", blockOperator[0], Boolean.toString(combo.isEnabled()));
				if (combo.isEnabled()) {
					// Combo.select sends no event, so Selection is notified explicitly as a pick
					// from the list would.
					combo.select(Arrays.asList(combo.getItems()).indexOf(blockOperator[1]));
					combo.notifyListeners(SWT.Selection, new Event());
				}
			});
			printDialog(metrics);
		} else if (step.startsWith("close ")) {
			Shell shell = shell(step.substring(6));
			display.syncExec(shell::close);
			pause();
		} else {
			return false;
		}
		return true;
	}

	/** Waits for the visible shell of that title. */
	private Shell shell(String title) throws InterruptedException {
		// Up to 100 tries 100 ms apart, about 10 s in all.
		for (int i = 0; i < 100; i++) {
			Shell[] found = new Shell[1];
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					// Disposed shells are skipped; the title must match exactly and the last match
					// wins.
					if (!shell.isDisposed() && shell.isVisible() && shell.getText().equals(title)) {
						found[0] = shell;
					}
				}
			});
			if (found[0] != null) {
				return found[0];
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog " + title);
	}

	/** The first control of that kind after the label of that text. */
	private static Control after(Composite composite, String label, Class<?> kind) {
		Control[] controls = controls(composite);
		int i = 0;
		// Throws an index error when no label has that text.
		while (!(controls[i] instanceof Label && ((Label) controls[i]).getText().equals(label))) {
			i++;
		}
		// Starts at the label itself, so with Label as the kind the label is returned.
		while (!kind.isInstance(controls[i])) {
			i++;
		}
		return controls[i];
	}

	/** The button of that text or tooltip. */
	private static Button button(Composite composite, String text) {
		for (Control control : controls(composite)) {
			// Chart buttons have no text, only a tooltip, so either one is accepted.
			if (control instanceof Button
					&& (((Button) control).getText().equals(text) || text.equals(control.getToolTipText()))) {
				return (Button) control;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	private static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Types the text and Return as key presses (into the focused native file dialog). */
	private void type(String text) throws InterruptedException {
		for (char character : (text + '\r').toCharArray()) {
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event event = new Event();
				event.type = type;
				if (character == '\r') {
					event.keyCode = SWT.CR;
				} else {
					event.character = character;
				}
				// Display.post puts the events in the system's input queue, so they reach whatever
				// window has the focus, the native file dialog included.
				display.post(event);
			}
			// 30 ms between characters so the dialog takes each key in order.
			Thread.sleep(30);
		}
	}

	/** Prints the dialog: its title, then its visible labels, buttons, table rows, combos and chart. */
	private void printDialog(Shell shell) {
		display.syncExec(() -> {
			print("dialog", shell.getText());
			for (Control control : controls(shell)) {
				if (!control.isVisible()) {
					continue;
				}
				// printChart goes over the whole shell, so the chart lines come once per Chart
				// control.
				if (control instanceof Chart) {
					printChart(shell);
				} else if (control instanceof Label && ((Label) control).getText().length() > 0) {
					print("label", ((Label) control).getText());
				} else if (control instanceof Button) {
					print("button", ((Button) control).getText(), control.getToolTipText(),
							Boolean.toString(control.isEnabled()));
				} else if (control instanceof Combo) {
					print("combo", ((Combo) control).getText(), Boolean.toString(control.isEnabled()));
				} else if (control instanceof Spinner) {
					print("spinner", ((Spinner) control).getText());
				} else if (control instanceof Table) {
					for (TableItem item : ((Table) control).getItems()) {
						// One cell per column; every row prints as an "item" line with its cells
						// in column order.
						String[] cells = new String[((Table) control).getColumnCount()];
						for (int i = 0; i < cells.length; i++) {
							cells[i] = item.getText(i);
						}
						print(Stream.concat(Stream.of("item"), Arrays.stream(cells)).toArray(String[]::new));
					}
				}
			}
		});
	}

	/** The chart's title, then one line a dot: its name and its x and y. */
	private static void printChart(Shell shell) {
		for (Control control : controls(shell)) {
			// Every label starting with this text gives a "chart" line, the chart's title.
			if (control instanceof Label && ((Label) control).getText().startsWith("Preference visualization")) {
				print("chart", ((Label) control).getText());
			}
		}
		for (Control control : controls(shell)) {
			if (control instanceof Chart) {
				for (ISeries series : ((Chart) control).getSeriesSet().getSeries()) {
					// Only each series' first point is printed; Locale.ROOT keeps "." as the
					// decimal mark whatever the locale, e.g. 0.0000.
					print("dot", series.getId(), String.format(Locale.ROOT, "%.4f", series.getXSeries()[0]),
							String.format(Locale.ROOT, "%.4f", series.getYSeries()[0]));
				}
			}
		}
	}

}
