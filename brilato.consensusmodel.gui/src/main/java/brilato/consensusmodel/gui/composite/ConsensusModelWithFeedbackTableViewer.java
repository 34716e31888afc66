/*
 * Lists the consensus models that the service reports as having feedback, with the with-feedback
 * icon and label as its header.
 */
package brilato.consensusmodel.gui.composite;

import org.eclipse.swt.widgets.Composite;

public class ConsensusModelWithFeedbackTableViewer extends ConsensusModelTableViewer {

	public ConsensusModelWithFeedbackTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	String getIconPath() {
		return icons.with_feedback;
	}

	@Override
	String getLabelText() {
		return messages.with_feedback;
	}

	@Override
	String[] getConsensusModelsIds() {
		return consensusModelService.getWithFeedbackConsensusModelsIds();
	}

}
