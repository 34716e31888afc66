/*
 * Builds a two-column part with a bordered left column holding a ConsensusModelPanel and a right
 * column holding a ConsensusModelInformationPanel. The left column keeps its preferred width and
 * fills the height, while the right column takes all remaining space. createControls must run
 * first, because the column builders read the parent field and setFocus uses the panel it creates.
 * Both panels get injected values from the part's Eclipse context through addWidget.
 */
package brilato.consensusmodel.gui.part;

import brilato.consensusmodel.gui.composite.ConsensusModelInformationPanel;
import brilato.consensusmodel.gui.composite.ConsensusModelPanel;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class ConsensusModelsPart {
	public static final String ID = "brilato.consensusmodel.consensusmodels.part";
    
	private Composite parent;
	private Composite leftColumn;
    private ConsensusModelPanel consensusModelPanel;
	private Composite rightColumn;
	
	@Inject
	private IEclipseContext context;

	@PostConstruct
	public void createControls(Composite parent) {
		this.parent = parent;
		
		// Two unequal columns with no gap: the left one is sized by its content and the right one
		// grabs the spare width.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0,0).applyTo(parent);
		
		// The left column is created first so that it takes the first grid cell.
		createLeftColumn();
		createRightColumn();
	}

	private void createLeftColumn() {
		leftColumn = new Composite(parent, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(leftColumn);
		GridLayoutFactory.fillDefaults().spacing(0,0).applyTo(leftColumn);

		createConsensusModelPanel();
	}

	private void createConsensusModelPanel() {
        consensusModelPanel = addWidget(new ConsensusModelPanel(leftColumn, SWT.NONE));
    	// The minimum size comes from the panel's own constants, and the panel fills the column's
    	// height without grabbing extra width.
    	GridDataFactory.swtDefaults().minSize(ConsensusModelPanel.MIN_WIDTH, ConsensusModelPanel.MIN_HEIGHT).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(consensusModelPanel);
	}
	
    /**
     * Injects the widget from the part's context and returns the same instance, so the widget can
     * be created and injected in one expression.
     */
    private <T> T addWidget(T widget) {
		ContextInjectionFactory.inject(widget, context);

		return widget;
	}
    	
	private void createRightColumn() {
		rightColumn = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(rightColumn);
		GridLayoutFactory.fillDefaults().spacing(0,0).applyTo(rightColumn);
		
		createConsensusModelSelectedPanel();
	}
	
	private void createConsensusModelSelectedPanel() {
		// Only this local variable refers to the panel, so the part keeps no handle to it after
		// creation.
		Composite consensusModelInformationPanel = addWidget(new ConsensusModelInformationPanel(rightColumn, SWT.BORDER));
    	GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(consensusModelInformationPanel);
	}

	/**
	 * Called by the framework when the part gets focus, and passes focus to the left panel, which
	 * exists only after createControls has run.
	 */
	@Focus
	private void setFocus() {
		consensusModelPanel.setFocus();
	}
}
