/*
 * Shows, inside an Eclipse 4 part, either a configuration panel for the consensus model currently
 * selected in the consensus model service or a centered message saying there is nothing to
 * configure. createControls stores the parent, lays it out as a single column, and then calls
 * setPanels, which picks the view by whether the service's selection is null. Each event on the
 * CONSENSUS_MODELS/CONSENSUS_MODEL/SELECTION topic reruns setPanels while the parent exists and is
 * not disposed. Child widgets receive their injected values from the part's Eclipse context
 * through addWidget.
 */
package brilato.consensusmodel.gui.part;

import brilato.consensusmodel.gui.composite.ConsensusModelConfigurationPanel;
import brilato.consensusmodel.gui.l10n.Messages;
import brilato.consensusmodel.service.IConsensusModelService;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class ConsensusModelConfigurationPart {
    public static final String ID = "brilato.consensusmodel.configuration.part";

	/**
	 * Passed as the layout's margin height, which pads the message composite at both top and
	 * bottom.
	 */
	private static final int THERE_IS_NO_CONFIGURATION_LABEL_TOP_MARGIN = 5;
	
	/**
	 * Kept from createControls so that panels can be rebuilt later and so that event handling can
	 * check whether the part still exists.
	 */
	private Composite parent;
    /**
     * After setPanels returns, only one of these two composites is alive and the other is disposed
     * or null.
     */
    private Composite consensusModelConfigurationPanel;
    private Composite thereIsNoConfigurationToSetComposite;

	@Inject
	private IConsensusModelService consensusModelService;
	
	@Inject
	private IEclipseContext context;
	
	@Inject
	private MDirtyable dirty;
	
	@Inject @Translation
	protected Messages messages;

    @PostConstruct
    public void createControls(Composite parent) {
    	this.parent = parent;
    	
        // One column with no spacing lets whichever single view is present fill the whole part.
        GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).spacing(0,0).applyTo(parent);

        setPanels();
    }

	/**
	 * This method can be called repeatedly. The view that does not apply is disposed first. The
	 * message is created only if it is missing or already disposed, while the configuration panel
	 * is built anew for every selection, since the selection event means another model. The dirty
	 * flag is always cleared, because switching views discards any unsaved state shown.
	 */
	private void setPanels() {
		boolean existsSelection = consensusModelService.getSelection() != null;
    	dirty.setDirty(false);
    	
    	if (existsSelection) {
        	// Both views are disposed before the new panel is created, so the new panel is the
        	// only child in the parent's column.
        	dispose(thereIsNoConfigurationToSetComposite);
        	dispose(consensusModelConfigurationPanel);
        	
    		createConsensusModelConfigurationPanel();
        	
    		// Asks the parent to lay out again so the newly added child gets a size and becomes
    		// visible.
    		consensusModelConfigurationPanel.requestLayout();
    	} else {
    		dispose(consensusModelConfigurationPanel);
    		
    		if (isInvalidComposite(thereIsNoConfigurationToSetComposite)) {
                createThereIsNoConfigurationToSetPanel();
            }

			thereIsNoConfigurationToSetComposite.requestLayout();
    	}
	}
	
    private void dispose(Composite composite) {
        // Null and already-disposed composites are skipped, so the call is harmless for a view
        // that was never created or was disposed earlier.
        if (composite != null &&  !composite.isDisposed()) {
            composite.dispose();
        }
    }

    private boolean isInvalidComposite(Composite composite) {
		return composite == null || composite.isDisposed();
	}   
       
	private void createConsensusModelConfigurationPanel() {
		consensusModelConfigurationPanel = addWidget(new ConsensusModelConfigurationPanel(parent, SWT.NONE));
    	GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(consensusModelConfigurationPanel);
	}

    /**
     * Injects the widget's annotated fields and methods from the part's context and returns the
     * same object, so construction and injection fit in one expression; the injection runs after
     * the constructor.
     */
    private <T> T addWidget(T widget) {
		ContextInjectionFactory.inject(widget, context);

		return widget;
	}

	private void createThereIsNoConfigurationToSetPanel() {
		thereIsNoConfigurationToSetComposite = addWidget(new Composite(parent, SWT.NONE));
    	GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(thereIsNoConfigurationToSetComposite);
    	GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).spacing(0,0).margins(0, THERE_IS_NO_CONFIGURATION_LABEL_TOP_MARGIN).applyTo(thereIsNoConfigurationToSetComposite);

		// SWT.WRAP lets long translated text break within the width the composite is given.
		Label thereIsNoConfigurationToSetLabel = addWidget(new Label(thereIsNoConfigurationToSetComposite, SWT.CENTER | SWT.WRAP));
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).applyTo(thereIsNoConfigurationToSetLabel);
		thereIsNoConfigurationToSetLabel.setText(messages.there_is_no_configuration_to_set);
	}

	@Inject @Optional
	private void subscribeTopicConsensusModelSelectionUpdated(@UIEventTopic("CONSENSUS_MODELS/CONSENSUS_MODEL/SELECTION") Map<String, String> event) {
		// Events can arrive before createControls or after the widgets are disposed, so this check
		// keeps setPanels away from a null or disposed parent.
		if (availablePart()) {
			setPanels();
		}			
	}
	
	/**
	 * True only once createControls has stored a parent and that parent has not been disposed.
	 */
	private boolean availablePart() {
		if (parent == null || parent != null && parent.isDisposed()) {
			return false;
		}
		return true;
	}
	
}
