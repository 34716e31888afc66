package brilato.consensusmodel.gui.composite;

import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.definition.EElements;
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
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Widget with the information of the selected consensus model.<br> The information involves the
 * title, the description, the main features and the observations of the consensus model. There is
 * an own section for each piece of information with a title indicating which data is shown.
 * 
 */
public class ConsensusModelInformationPanel extends ScrolledComposite
{
	/** The class for the main composite. */
	private static final String INFORMATION_COMPOSITE_CLASS = "InformationCompositeClass";
	/** The class for the title composite. */
	private static final String INFORMATION_TITLE_COMPOSITE_CLASS = "InformationTitleCompositeClass";
	/** The class for the sections composite. */
	private static final String INFORMATION_SECTION_COMPOSITE_CLASS = "InformationSectionCompositeClass";
	/** The class for the sections title. */
	private static final String INFORMATION_SECTION_TITLE_CLASS = "InformationSectionTitleClass";

	/** The reference to all the widgets. */
	private Composite parentComposite;
	/** The reference to the composite of the title. */
	private Composite titleComposite;
	/** The reference to the composite of the description. */
	private Composite abstractComposite;
	/** The reference to the composite of the main features. */
	private Composite mainFeaturesComposite;
	/** The reference to the composite of the observations. */
	private Composite observationsComposite;

	/** The reference to the label of the title. */
	private Label titleLabel;
	/** The reference to the title of the label with the description. */
	private Label abstractTitleLabel;
	/** The reference to the label with the description. */
	private Label abstractLabel;
	/** The reference to the title of the label with the main features. */
	private Label mainFeaturesTitleLabel;
	/** The reference to the label with the main features. */
	private Label mainFeaturesLabel;
	/** The reference to the title of the label with the observations. */
	private Label observationsTitleLabel;
	/** The reference to the label with the observations. */
	private Label observationsLabel;

	/** The minimum height of the title composite. */
	public static final int TITLE_MIN_HEIGHT = 60;
	/** The vertical indent of the title composite. */
	private static final int TITLE_VERTICAL_INDENT = 15;
	/** The minimum height of the composites for the description, main features and observations. */
	private static final int SECTION_MIN_HEIGHT = 120;
	/** The margin of the composites for the description, main features and observations. */
	private static final int SECTION_MARGIN = 15;

	/** The minimum width of the panel. */
	public static final int MIN_WIDTH = 400;
	/** The minimum height of the panel. */
	public static final int MIN_HEIGHT = 350;

	/** The context containing the references to the parent and others. */
	@Inject
	private IEclipseContext context;
	/** The reference to the business logic. */
	@Inject
	private IConsensusModelService consensusModelService;
	/** The reference to the style engine. */
	@Inject
	private IStylingEngine engine;
	/** The nls messages to use in the panel. */
	@Inject
	@Translation
	protected Messages messages;

	/**
	 * Instantiates the parameters of the panel.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param style
	 *            The style of the panel.
	 */
	public ConsensusModelInformationPanel (Composite parent, int style)
	{
		// Both scroll styles are always added to the caller's style, so the panel can scroll even
		// when the caller passes SWT.NONE.
		super (parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Creates all the contents of the panel, it is the PostConstruct of the panel.<br>
	 * This method creates the different parts of the panel and then styles and initializes them.
	 */
	@PostConstruct
	private void createContents ()
	{
		// The creation order matters: every section is placed inside parentComposite, so
		// createParent must run first, and styling and filling need all widgets to exist.
		setLayout (new FillLayout ());
		createParent ();
		createConsensusModelTitleSection ();
		createConsensusModelAbstractSection ();
		createConsensusModelMainFeaturesSection ();
		createConsensusModelObservationsSection ();

		stylePanel ();
		// Fills the labels at once so the panel is correct before any selection event arrives.
		setInformation ();
	}

	/**
	 * Creates the parent composite and calculates the whole size whenever the size of the panel
	 * changes.<br>
	 * Also indicates that the scrolling is expanded in both horizontal and vertical cases to show
	 * the scrolls whenever needed depending on the size of the panel.
	 */
	private void createParent ()
	{
		parentComposite = addWidget (new Composite (this, SWT.NONE));
		// Two equal columns: the title and description span both, while main features and
		// observations sit side by side in one column each.
		GridLayoutFactory.fillDefaults ().spacing (0, 0).numColumns (2).equalWidth (true).applyTo (parentComposite);
		// Recomputes the scroll minimum size on every resize, because the needed height depends on
		// the current client width.
		parentComposite.addControlListener (new ControlAdapter ()
		{
			@Override
			public void controlResized (ControlEvent e)
			{
				setSize ();
			}
		});

		// The scrolled composite shows only this content; expanding in both directions lets it
		// fill the viewport and only show scrollbars below the minimum size set in setSize.
		setContent (parentComposite);
		setExpandVertical (true);
		setExpandHorizontal (true);
	}

	/**
	 * Injects the context into an already created widget.
	 * <p>
	 * Ensures that the widget gets the references to the context attributes and that the methods
	 * annotated with PostConstruct are called.
	 * <p>
	 * Also helps with the generics, as it returns the received instance with its own type.
	 * 
	 * @param widget
	 *            The widget with the class already instantiated.
	 */
	private <T> T addWidget (T widget)
	{
		// Injects into an object that already exists instead of making a new one, so widgets built
		// with a parent and style still get their injected fields.
		ContextInjectionFactory.inject (widget, context);
		return widget;
	}

	/**
	 * Creates only the title of the selected consensus model.<br>
	 * This method is called at the initialization.
	 */
	private void createConsensusModelTitleSection ()
	{
		titleComposite = addWidget (new Composite (parentComposite, SWT.NONE));
		// Spans both columns; the minimum height keeps room for the title even when no consensus
		// model is selected.
		GridDataFactory.swtDefaults ().span (2, 1).minSize (200, TITLE_MIN_HEIGHT).align (SWT.FILL, SWT.TOP).grab (true, false)
				.applyTo (titleComposite);
		GridLayoutFactory.fillDefaults ().spacing (0, 0).numColumns (1).equalWidth (true).applyTo (titleComposite);

		titleLabel = addWidget (new Label (titleComposite, SWT.CENTER));
		// The vertical indent moves the centered title down from the top of its section.
		GridDataFactory.swtDefaults ().indent (0, TITLE_VERTICAL_INDENT).align (SWT.FILL, SWT.CENTER).grab (true, false).applyTo (titleLabel);
	}

	/**
	 * Creates only the description of the selected consensus model.<br>
	 * This method is called at the initialization.
	 */
	private void createConsensusModelAbstractSection ()
	{
		abstractComposite = addWidget (new Composite (parentComposite, SWT.NONE));
		GridDataFactory.swtDefaults ().span (2, 1).minSize (200, SECTION_MIN_HEIGHT).align (SWT.FILL, SWT.TOP).grab (true, false)
				.applyTo (abstractComposite);
		GridLayoutFactory.fillDefaults ().margins (SECTION_MARGIN, SECTION_MARGIN).spacing (0, 0).numColumns (1).equalWidth (true)
				.applyTo (abstractComposite);

		abstractTitleLabel = addWidget (new Label (abstractComposite, SWT.NONE));
		GridDataFactory.swtDefaults ().align (SWT.LEFT, SWT.TOP).grab (true, false).applyTo (abstractTitleLabel);
		abstractTitleLabel.setText (messages.abstract_title);
		abstractTitleLabel.pack ();

		abstractLabel = addWidget (new Label (abstractComposite, SWT.WRAP | SWT.LEFT));
		GridDataFactory.swtDefaults ().align (SWT.FILL, SWT.TOP).grab (true, false).applyTo (abstractLabel);
	}

	/**
	 * Creates only the main features of the selected consensus model.<br>
	 * This method is called at the initialization.
	 */
	private void createConsensusModelMainFeaturesSection ()
	{
		mainFeaturesComposite = addWidget (new Composite (parentComposite, SWT.NONE));
		GridDataFactory.swtDefaults ().span (1, 1).minSize (200, SECTION_MIN_HEIGHT).align (SWT.FILL, SWT.TOP).grab (true, false)
				.applyTo (mainFeaturesComposite);
		// Only horizontal margins here, unlike the description section, so the two side by side
		// sections sit closer to it vertically.
		GridLayoutFactory.fillDefaults ().margins (SECTION_MARGIN, 0).spacing (0, 0).numColumns (1).equalWidth (true).applyTo (mainFeaturesComposite);

		mainFeaturesTitleLabel = addWidget (new Label (mainFeaturesComposite, SWT.NONE));
		GridDataFactory.swtDefaults ().align (SWT.LEFT, SWT.TOP).grab (true, false).applyTo (mainFeaturesTitleLabel);
		mainFeaturesTitleLabel.setText (messages.main_features_title);
		mainFeaturesTitleLabel.pack ();

		mainFeaturesLabel = addWidget (new Label (mainFeaturesComposite, SWT.WRAP | SWT.LEFT));
		GridDataFactory.swtDefaults ().align (SWT.FILL, SWT.TOP).grab (true, false).applyTo (mainFeaturesLabel);
	}

	/**
	 * Creates only the observations of the selected consensus model.<br>
	 * This method is called at the initialization.
	 */
	private void createConsensusModelObservationsSection ()
	{
		observationsComposite = addWidget (new Composite (parentComposite, SWT.NONE));
		GridDataFactory.swtDefaults ().span (1, 1).minSize (200, SECTION_MIN_HEIGHT).align (SWT.FILL, SWT.TOP).grab (true, false)
				.applyTo (observationsComposite);
		GridLayoutFactory.fillDefaults ().margins (SECTION_MARGIN, 0).spacing (0, 0).numColumns (1).equalWidth (true).applyTo (observationsComposite);

		observationsTitleLabel = addWidget (new Label (observationsComposite, SWT.NONE));
		GridDataFactory.swtDefaults ().align (SWT.LEFT, SWT.TOP).grab (true, false).applyTo (observationsTitleLabel);
		observationsTitleLabel.setText (messages.observations_title);
		observationsTitleLabel.pack ();

		observationsLabel = addWidget (new Label (observationsComposite, SWT.WRAP | SWT.LEFT));
		GridDataFactory.swtDefaults ().align (SWT.FILL, SWT.TOP).grab (true, false).applyTo (observationsLabel);
	}

	/**
	 * Applies the styles for all the widgets.
	 */
	private void stylePanel ()
	{
		// The same section classes are shared by the three sections so they are styled alike.
		engine.setClassname (parentComposite, INFORMATION_COMPOSITE_CLASS);
		engine.setClassname (titleComposite, INFORMATION_TITLE_COMPOSITE_CLASS);

		engine.setClassname (abstractComposite, INFORMATION_SECTION_COMPOSITE_CLASS);
		engine.setClassname (abstractTitleLabel, INFORMATION_SECTION_TITLE_CLASS);

		engine.setClassname (mainFeaturesComposite, INFORMATION_SECTION_COMPOSITE_CLASS);
		engine.setClassname (mainFeaturesTitleLabel, INFORMATION_SECTION_TITLE_CLASS);

		engine.setClassname (observationsComposite, INFORMATION_SECTION_COMPOSITE_CLASS);
		engine.setClassname (observationsTitleLabel, INFORMATION_SECTION_TITLE_CLASS);
	}

	/**
	 * If the panel's components are still defined, it sets the information of the consensus model.
	 */
	private void setInformation ()
	{
		// The selection event can arrive after the panel is disposed; checking only the title
		// composite assumes all sections are created and disposed together.
		if (availablePanel ())
		{
			setLabelsContent ();
			setSectionsVisibility ();
			setSize ();
		}
	}

	/**
	 * Checks if the components of the panel are still available, which implies that are not null
	 * and are not disposed.
	 * 
	 * @return <code>true</code> when the panel is fully available, <code>false</code> when it is
	 *         not.
	 */
	private boolean availablePanel ()
	{
		return titleComposite != null && !titleComposite.isDisposed ();
	}

	/**
	 * Sets the content of the labels of the panel.<br> It takes that content from the
	 * {@link ConsensusModelRegistry} of the selected consensus model.<br> If no consensus model is
	 * selected, then it writes a default string that shows that the consensus model has to be
	 * selected.
	 */
	private void setLabelsContent ()
	{
		String name;
		String description;
		String mainFeatures;
		String observations;
		// A null id means no consensus model is selected; the service is asked again in
		// setSectionsVisibility and setSize, so all three must see the same selection.
		String id = consensusModelService.getSelection ();
		if (id != null)
		{
			// If a consensus model is selected the data is taken from its registry
			ConsensusModelRegistry registry = consensusModelService.getRegistry (id);
			// The name is taken as it stands, while the other entries go through
			// prepareForVisualization.
			name = registry.getElement (EElements.Name);

			description = registry.getElement (EElements.Information);
			description = prepareForVisualization (description);

			mainFeatures = registry.getElement (EElements.MainFeatures);
			mainFeatures = prepareForVisualization (mainFeatures);

			observations = registry.getElement (EElements.Observations);
			observations = prepareForVisualization (observations);
		}
		else
		{
			name = messages.consensus_model_not_yet_selected;
			// Empty texts are set on purpose; these sections are hidden anyway by
			// setSectionsVisibility.
			description = "";
			mainFeatures = "";
			observations = "";
		}

		setTextAndLayout (titleLabel, name);
		setTextAndLayout (abstractLabel, description);
		setTextAndLayout (mainFeaturesLabel, mainFeatures);
		setTextAndLayout (observationsLabel, observations);
	}

	/**
	 * Prepares a String of the registry so it is good for visualization.<br> First it replaces all
	 * the "\n" for real carriage return.<br> After that replaces all the "\n\n" for "\n" to have
	 * just one carriage return.<br> Then removes white spaces at the beginning and end of the
	 * text.<br> Finally introduces a message telling that the information is not specified if the
	 * text is empty.
	 * 
	 * @param text
	 *            The text to prepare for visualization.
	 * @return The text prepared for visualization.
	 */
	private String prepareForVisualization (String text)
	{
		// Registry values hold the two characters backslash and n; they become real line breaks
		// here.
		text = text.replace ("\\n", "\n");
		// A single replace pass leaves runs, e.g. four breaks become two, so the loop repeats
		// until no blank line is left; "a\n\n\nb" ends as "a\nb".
		while (text.contains ("\n\n"))
		{
			text = text.replace ("\n\n", "\n");
		}
		text = text.trim ();

		// Checked after trimming, so text holding only whitespace or breaks also shows the "not
		// specified" message.
		if (text.isEmpty ())
		{
			text = messages.it_is_not_specified;
		}

		return text;
	}

	/**
	 * Sets the content of the label and updates the layout.
	 * 
	 * @param label
	 *            The label.
	 * @param text
	 *            Its content.
	 */
	private static void setTextAndLayout (Label label, String text)
	{
		label.setText (text);
		// Pack and requestLayout make the parents lay out again for the new text length.
		label.pack ();
		label.requestLayout ();
	}

	/**
	 * Sets that the sections are visible depending on whether an consensus model is selected or
	 * not. This is because if an consensus model is not selected, then it will only show the title,
	 * if not then it will also show the description, the main features and the observations of the
	 * consensus model.
	 */
	private void setSectionsVisibility ()
	{
		String id = consensusModelService.getSelection ();
		boolean visible = id != null;
		abstractComposite.setVisible (visible);
		mainFeaturesComposite.setVisible (visible);
		observationsComposite.setVisible (visible);
	}

	/**
	 * Sets the minimum size of the panel.<br> The width is constant.<br> The height will be the
	 * minimum height of the title if no consensus model is selected. If not it depends on the width
	 * of the client area, with a lower bound of the minimum height of the panel.
	 */
	private void setSize ()
	{
		int width = MIN_WIDTH;
		int height = TITLE_MIN_HEIGHT;
		String id = consensusModelService.getSelection ();
		if (id != null)
		{
			Rectangle rectangle = getClientArea ();
			int extraWidth = rectangle.width - width;
			// The height shrinks as the width grows past MIN_WIDTH, since wrapped labels need
			// fewer lines: a client width of 500 gives 600 - 100 = 500, and a width of 400 or less
			// gives 600 or more.
			height = 600 - extraWidth;
			// The lower bound keeps wide panels from being cut: a width of 900 would give 100 and
			// is raised to 350.
			if (height < MIN_HEIGHT)
			{
				height = MIN_HEIGHT;
			}
		}

		// computeSize gives the size the content wants at this hint, so the scrollbars appear only
		// when the viewport is smaller than that.
		setMinSize (parentComposite.computeSize (width, height));
	}

	/**
	 * Gets the information of the event and sets the information of the consensus model.<br> It
	 * will be called when the selected consensus model has changed.
	 * 
	 * @param event
	 *            The event with the new ID.
	 */
	@Inject
	@Optional
	private void subscribeTopicConsensusModelSelectionUpdated (
			@UIEventTopic ("CONSENSUS_MODELS/CONSENSUS_MODEL/SELECTION") Map <String, String> event)
	{
		// Optional injection lets the panel be created before any event is posted; the payload is
		// ignored because the service already holds the new selection.
		setInformation ();
	}
}
