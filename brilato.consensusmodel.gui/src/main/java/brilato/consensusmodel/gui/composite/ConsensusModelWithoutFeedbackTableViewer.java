/*
 * Lists the consensus models that the service reports as having no feedback, with the
 * without-feedback icon and label as its header.
 */
package brilato.consensusmodel.gui.composite;

import org.eclipse.swt.widgets.Composite;

public class ConsensusModelWithoutFeedbackTableViewer extends ConsensusModelTableViewer {

	public ConsensusModelWithoutFeedbackTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	String getIconPath() {
		return icons.without_feedback;
	}

	@Override
	String getLabelText() {
		return messages.without_feedback;
	}

	@Override
	String[] getConsensusModelsIds() {
		return consensusModelService.getWithoutFeedbackConsensusModelsIds();
	}

}
