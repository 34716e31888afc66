package brilato.consensusmodel.gui.composite;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget with the list of the consensus models of BRILATO.<br> The user will see this widget with a
 * list of all the available consensus models.<br>
 * The {@link ConsensusModelInformationPanel} has also good information for non-expert users
 * regarding a particular consensus model.
 * 
 */
public class ConsensusModelPanel extends Composite
{
	/** The widget to use when the consensus model needs feedback. */
	private ConsensusModelWithFeedbackTableViewer consensusModelWithFeedbackTableViewer;
	/** The widget to use when the consensus model does not need feedback. */
	private ConsensusModelWithoutFeedbackTableViewer consensusModelWithoutFeedbackTableViewer;

	/** The minimum width of the panel. */
	public static final int MIN_WIDTH = 212;
	/** The minimum height of the panel. */
	public static final int MIN_HEIGHT = 302;

	/** The context containing the references to the parent and others. */
	@Inject
	private IEclipseContext context;

	/**
	 * Instantiates the parameters of the panel.
	 * 
	 * @param parent
	 *            The parent widget.
	 * @param style
	 *            The style of the composite.
	 */
	public ConsensusModelPanel (Composite parent, int style)
	{
		super (parent, style);
	}

	/**
	 * Creates the contents and the structure of the panel. It is the method annotated with {@link PostConstruct}.
	 * <p>
	 * Creates the layout of the panel and calls the methods to create the widgets that show the consensus models.
	 * </p>
	 */
	@PostConstruct
	private void createContents ()
	{
		// One column: the table with feedback sits above the table without feedback.
		GridLayoutFactory.fillDefaults ().spacing (0, 0).numColumns (1).equalWidth (true).applyTo (this);
		createConsensusModelPanels ();
	}

	/**
	 * Calls the methods to create the two widgets of the panel, one for the consensus models with
	 * feedback and another one for the consensus models without feedback.
	 */
	private void createConsensusModelPanels ()
	{
		createConsensusModelWithFeedbackTableViewer ();
		createConsensusModelWithoutFeedbackTableViewer ();
	}

	/**
	 * Creates the widget for the consensus models with feedback.
	 */
	private void createConsensusModelWithFeedbackTableViewer ()
	{
		consensusModelWithFeedbackTableViewer = addWidget (new ConsensusModelWithFeedbackTableViewer (this, SWT.NONE));
		// Grabs only vertical space, so the width comes from the table's own preferred size.
		GridDataFactory.swtDefaults ().align (SWT.FILL, SWT.FILL).grab (false, true).applyTo (consensusModelWithFeedbackTableViewer);
	}

	/**
	 * Injects the context into an already created widget.<br> Ensures that the widget gets the
	 * references to the context attributes and that the methods annotated with PostConstruct are
	 * called.<br>
	 * Also helps with the generics, as it returns an instance of the received class.
	 * 
	 * @param widget
	 *            The widget with the class already instantiated.
	 */
	private <T> T addWidget (T widget)
	{
		ContextInjectionFactory.inject (widget, context);
		return widget;
	}

	/**
	 * Creates the widget for the consensus models without feedback.
	 */
	private void createConsensusModelWithoutFeedbackTableViewer ()
	{
		consensusModelWithoutFeedbackTableViewer = addWidget (new ConsensusModelWithoutFeedbackTableViewer (this, SWT.NONE));
		// The minimum size keeps the table without feedback readable when the panel is small.
		GridDataFactory.swtDefaults ().minSize (ConsensusModelTableViewer.MIN_WIDTH, ConsensusModelTableViewer.MIN_HEIGHT).align (SWT.BEGINNING, SWT.FILL).grab (false, true).applyTo (consensusModelWithoutFeedbackTableViewer);
	}

	@Override
	public boolean setFocus ()
	{
		// Focus goes first to the table without feedback; only if that fails does it go to the
		// table with feedback. On Linux the widget itself takes focus, on other systems focus is
		// set directly on its inner table.
		return
			consensusModelWithoutFeedbackTableViewer.setFocus () ?
				true :
				"linux".equals (Platform.getOS ()) ?
					consensusModelWithFeedbackTableViewer.setFocus () :
					consensusModelWithFeedbackTableViewer.getViewer ().getTable ().setFocus ();
	}
}
