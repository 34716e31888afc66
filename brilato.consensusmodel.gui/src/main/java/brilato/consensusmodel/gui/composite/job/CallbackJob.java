/*
 * Wraps an ICallback in an Eclipse Job with an empty name, so it can be scheduled to run on a job
 * worker thread. The job calls the callback once and always reports OK, without checking the
 * progress monitor.
 */
package brilato.consensusmodel.gui.composite.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CallbackJob extends Job {

	private ICallback callback;
	
	private CallbackJob() {
		super("");
	}

	public CallbackJob(ICallback callback) {
		this();
		this.callback = callback;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		callback.call();
		return Status.OK_STATUS;
	}

}
