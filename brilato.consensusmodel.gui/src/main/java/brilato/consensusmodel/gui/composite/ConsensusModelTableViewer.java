/*
 * Shows a header (an icon and a label) above a one-column table of consensus model names, and
 * keeps the table's selection in step with the consensus model service. Subclasses supply the icon
 * path, the label text and the model ids to list. After injection, createContents builds the
 * header and then the viewer. setInput turns each id into its registry Name element and lists the
 * names sorted. Clicking a row sends the matching id to the service. Service selection events
 * clear rows that don't belong here, and GDMP selection or criteria events repaint the row
 * colours.
 */
package brilato.consensusmodel.gui.composite;

import brilato.consensusmodel.definition.EElements;
import brilato.consensusmodel.gui.icons.Icons;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.consensusmodel.provider.IConsensusModelProvider;
import brilato.consensusmodel.service.IConsensusModelService;
import brilato.gdmp.GDMP;
import brilato.gdmp.service.IGDMPService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;

public abstract class ConsensusModelTableViewer extends Composite {

	private static final String PLUGIN_ID = "brilato.consensusmodel.gui";
	private static final String TABLE_VIEWER_CLASS_COMPOSITE = "TableViewerClassComposite";
	private static final int HEADER_PADDING = 5;
	/**
	 * Used both as the column's starting width and as the minimum width the column layout keeps.
	 */
	public static final int MIN_WIDTH = 210;
	public static final int MIN_HEIGHT = 150;

	protected TableViewer viewer;
	protected TableColumnLayout tableLayout;

	/**
	 * Last service selection that is one of this table's ids, or null; isNewId compares against it
	 * so repeated events do nothing.
	 */
	protected String id = null;
	/**
	 * Maps each id to its Name element; rebuilt by setInput and used to test whether a service
	 * selection belongs to this table.
	 */
	protected Map<String, String> valuesById;
	/**
	 * Inverse of valuesById, used to turn a clicked name back into an id; two ids with the same
	 * name collapse into one row.
	 */
	protected Map<String, String> valuesByName;
	/**
	 * True only while cleanSelection changes the selection, so the listener doesn't send that
	 * change back to the service.
	 */
	protected boolean cleaning = false;

	@Inject
	@Translation
	protected Messages messages;
	@Inject
	@Translation
	protected Icons icons;
	@Inject
	private IStylingEngine engine;

	@Inject
	protected IConsensusModelService consensusModelService;
	@Inject
	protected IConsensusModelProvider consensusModelProvider;
	@Inject
	private IGDMPService gdmpService;

	public ConsensusModelTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Guards against event callbacks that arrive before createContents has built the viewer or
	 * after the table has been disposed.
	 */
	private boolean availableViewer() {
		if (viewer != null && !viewer.getTable().isDisposed())
			return true;
		return false;
	}

	@PostConstruct
	private void createContents() {
		// One-column layout with no spacing, so the header sits directly above the viewer.
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);

		styleComposite();

		createHeader();
		createViewer();
	}

	private void styleComposite() {
		engine.setClassname(this, TABLE_VIEWER_CLASS_COMPOSITE);
	}

	private void createHeader() {
		Composite header = new Composite(this, SWT.NONE);
		// The header grabs width only, leaving all extra height to the viewer composite.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(header);

		Label image = new Label(header, SWT.NONE);
		image.setImage(ResourceManager.getPluginImage(PLUGIN_ID, getIconPath()));
		GridDataFactory.swtDefaults().indent(HEADER_PADDING, 0).applyTo(image);
		Label label = new Label(header, SWT.NONE);
		label.setText(getLabelText() + "  ");
		GridDataFactory.swtDefaults().indent(HEADER_PADDING, 0).applyTo(label);
	}

	abstract String getIconPath();

	abstract String getLabelText();

	// la responsable de la creacion del viewer en si, incluyendo
	// el responder a eventos
	private void createViewer() {
		// composite para instanciar allí la tableview. para que haya capacidad de configurar las columnas
		Composite viewerComposite = new Composite(this, SWT.NONE);
		// Gets its own composite because TableColumnLayout sizes the columns of the table inside
		// the composite it is set on.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewerComposite);
		tableLayout = new TableColumnLayout();
		viewerComposite.setLayout(tableLayout);

		viewer = new TableViewer(viewerComposite, SWT.FULL_SELECTION | SWT.LEFT);
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		// Columns must exist before setInput, which packs them and gives the first one its layout
		// weight.
		createViewerColumns();

		setViewerDesign();

		setViewerSelectionListener();

		setInput();
	}

	private void createViewerColumns() {
		createTableViewerColumn(MIN_WIDTH, messages.id, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (String) element;
			}
			@Override
			public Color getForeground(Object element) {
				GDMP gdmp = gdmpService.getSelection();
				if (gdmp != null) {
					String structure = gdmp.getStructure();
					// Green when the model's structure equals the selected GDMP's structure and
					// the criteria count fits it: at least 1 for a multicriteria model, exactly 1
					// otherwise. For example, a GDMP with 2 criteria shows a model without
					// multicriteria support in red.
					if ((consensusModelService.getSupportedStructure((String) element).equals(structure))
							&& ((gdmpService.getSelection().getCriteria().size() >= 1 && consensusModelService
									.getSupportedMulticriteria((String) element))
									|| (gdmpService.getSelection().getCriteria().size() == 1 && !consensusModelService
											.getSupportedMulticriteria((String) element))))
						return ResourceManager.getColor(74, 122, 74);
					else
						return ResourceManager.getColor(255, 0, 0);
				} else {
					// With no GDMP selected there is nothing to check against, so names are drawn
					// in black.
					return ResourceManager.getColor(0, 0, 0);
				}
			}
		});
	}

	private void createTableViewerColumn(int minWidth, String title, ColumnLabelProvider colProvider) {
		TableViewerColumn tableViewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		tableViewerColumn.setLabelProvider(colProvider);
		TableColumn tableColumn = tableViewerColumn.getColumn();
		tableColumn.setResizable(false);
		tableColumn.setWidth(minWidth);
		tableColumn.setText(title);
	}

	private void setViewerDesign() {
		Table table = viewer.getTable();
		table.setHeaderVisible(false); // a falso
		table.setLinesVisible(true);
	}

	private void setViewerSelectionListener() {
		viewer.addSelectionChangedListener(event -> {
			if (!cleaning) {
				Shell shell = ((TableViewer) event.getSource()).getTable().getShell();
				// Shows a wait cursor while the service handles the new selection, then restores
				// the arrow.
				shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

				StructuredSelection selection = (StructuredSelection) event.getSelection();

				String name = (String) selection.getFirstElement();
				// The single selected name is mapped back to its id; an empty selection gives a
				// null name and so a null id.
				consensusModelService.setSelection(valuesByName.get(name));

				shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
	}

	private void setInput() {
		valuesById = new HashMap<>();
		Arrays.stream(getConsensusModelsIds()).forEach(
				id -> valuesById.put(id, consensusModelService.getRegistry(id).getElement(EElements.Name)));

		valuesByName = new HashMap<>();
		// Inverts the map so the viewer can list names and still recover ids.
		valuesById.forEach((key, value) -> valuesByName.put(value, key));

		List<String> keys = new ArrayList<>(valuesByName.keySet());
		// Sorted so the rows appear alphabetically rather than in HashMap order.
		Collections.sort(keys);

		viewer.setInput(keys);
		// GTK selects the first row when a table without a focused row gains focus, as the first
		// table does when the window opens. A focused row with no selection leaves the choice of a
		// model to the user.
		if (!keys.isEmpty()) {
			viewer.getTable().setSelection(0);
			viewer.getTable().deselectAll();
		}

		layoutTableColumns();
	}

	abstract String[] getConsensusModelsIds();

	private void layoutTableColumns() {
		TableColumn[] columns = viewer.getTable().getColumns();
		Arrays.stream(columns).forEach(TableColumn::pack);
		// The table has exactly one column; weight 100 makes it fill the width, but never less
		// than MIN_WIDTH.
		tableLayout.setColumnData(columns[0], new ColumnWeightData(100, MIN_WIDTH));
	}

	@Inject
	@Optional
	private void subscribeTopicConsensusModelSelectionUpdated(
			@UIEventTopic("CONSENSUS_MODELS/CONSENSUS_MODEL/SELECTION") Map<String, String> event) {
		// The event payload is ignored; the current selection is read from the service.
		setSelectedConsensusModel();
	}

	// metodo que va a estar escuchando los eventos de la propiedad de seleccion que se realice en el servicio (llamado
	// desde otro
	// componente, por ejemplo)
	private void setSelectedConsensusModel() {
		String id = consensusModelService.getSelection();
		if (isNewId(id)) {
			// Keeps the id only if this table lists it; a model chosen in another table stores
			// null and clears this one.
			this.id = valuesById.containsKey(id) ? id : null;
			if (this.id == null) {
				cleanSelection();
			}
		}
	}

	/**
	 * Null-safe inequality: null against null is no change, and null against a value is a change.
	 */
	private boolean isNewId(String newId) {
		if (id == null && newId == null)
			return false;
		if (id != null && newId != null)
			return !id.equals(newId);
		return true;
	}

	// solo usarlo el composite por si mismo, no se implementa una API para que se pueda llamar desde afuera.
	// ya que el componente se debe quedar encapsulado.
	private void cleanSelection() {
		if (availableViewer()) {
			StructuredSelection selection = new StructuredSelection();
			// The flag brackets setSelection because the viewer fires the selection listener
			// synchronously.
			cleaning = true;
			viewer.setSelection(selection);
			cleaning = false;
		}
	}

	@Inject
	@Optional
	private void subscribeGDMPSelectionUpdatedTopic(
			@UIEventTopic("GDMP/SELECTION") Map<String, String> event) {
		// A refresh asks the label provider for colours again, so the rows follow the new GDMP.
		refreshViewer();
	}

	@Inject
	@Optional
	private void subscribeGDMPCriteriaUpdatedTopic(
			@UIEventTopic("GDMP/UPDATED/criteria") Map<String, String> event) {
		// A change in the number of criteria can change which models are drawn green.
		refreshViewer();
	}

	private void refreshViewer() {
		viewer.refresh();
	}

	public boolean setFocus() {
		// Takes focus only when a row is selected, and reports false otherwise.
		if (availableViewer() && !viewer.getSelection().isEmpty()) {
			return viewer.getTable().setFocus();
		}
		return false;
	}

	// getter del tableviewer si lo necesita el resto
	public TableViewer getViewer() {
		return viewer;
	}
}
