package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import javax.swing.SwingWorker;

/**
 * This is a specific wrapper of the SwingWorker to ensure progress updates 
 * are handled correctly. 
 * 
 * It provides an alternative way of reporting progress: the number of tasks
 * is set first, and progress is then set from the index of the task being
 * processed.
 */
public abstract class WizardWorker<T,V> extends SwingWorker<T, V> {

	/**
	 * The incremental value between each task completion.  Designed to provide
	 * a progress percentage value as its result when multiplied by the current 
	 * task being processed.
	 */
	private double progressIncrement = 1.0;

	/**
	 * Using the progress increment set by the setProgressSize method
	 * this will set the value, rounded and bounded to a percentage, 
	 * as the progress.
	 * 
	 * @param index The current task index being processed.  Should start at zero 
	 * regardless of the number of tasks being processed.
	 */
	public void setProgressIndex(final int index) {

		// Progress counts finished tasks, hence index + 1. With size 4 the increment is 25, so
		// index 0 gives 25 and index 3 gives 100. With size 3, index 1 gives round(66.67) = 67.
		int progress;

		// Convert the index to a percentage
		progress = (int) Math.round(progressIncrement * (index + 1));

		// Bounds check our value
		if (progress < 0) {
			// SwingWorker.setProgress throws IllegalArgumentException outside 0..100, so the value
			// is clamped first.
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}

		setProgress(progress);
	}

	/**
	 * Sets the size of what this worker is going to process.
	 * 
	 * @param size The number of tasks the worker will perform.
	 */
	public void setProgressSize(final int size) {
		// Until this is called the increment is 1.0, so each index counts as one percent.
		progressIncrement = 100.0 / size;
	}
	
}
