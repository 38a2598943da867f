package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This is a specific wrapper displaying a SwingWorker in a dialog. BOTH
 * the dialog and worker must be given and are tied together. Support is only
 * provided for one worker at a time. Completing the worker hides the dialog.
 * 
 * @param <T> The result type of the worker.
 * @param <V> The intermediate result type of the worker.
 */
public class WizardWorkerDialog<T, V> extends JamaseisDialog implements
		PropertyChangeListener {

    /**
     * Maximum value that the progress bar may contain.
     */
    public static final int MAXIMUM_PROGRESS_BAR_VALUE = 100;

    /**
     * Minimum value that the progress bar may contain.
     */
    public static final int MINIUMUM_PROGRESS_BAR_VALUE = 0;

    /**
     * Needed for Serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Progress bar displayed with worker progress.
     */
    private final JProgressBar progressBar;

    /**
     * The worker whose progress is displayed.
     */
    private final WizardWorker<T, V> worker;

    /**
     * Creates a new <code>WizardWorkerDialog</code> with a <code>JProgressBar</code>
     * in indeterminate mode and a label describing the task to be performed.
     *
     * @param worker
     *            Worker that will be displayed with a progress bar in this
     *            dialog.
     * @param labelText
     *            Label describing the worker's task being run.
     * @param parent
     *            The owner of this dialog.
     */
    public WizardWorkerDialog(final WizardWorker<T, V> worker, final String labelText,
            final Component parent) {

        super(parent);

        this.worker = worker;

        // Create a progress bar to display progress
        progressBar = new JProgressBar(MINIUMUM_PROGRESS_BAR_VALUE, MAXIMUM_PROGRESS_BAR_VALUE);
        // Stays indeterminate until the first progress event arrives.
        progressBar.setIndeterminate(true);

        // Create the button layout
        final JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                // cancel(true) may interrupt the worker; getResults then returns null.
                worker.cancel(true);
            }
        });

        final JPanel panel = new JPanel();
        panel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(progressBar);
        panel.add(cancelButton);

        // Adding a component that is already in the panel moves it, so the final order is label,
        // progress bar, cancel button.
        panel.add(new JLabel(labelText));
        panel.add(progressBar);
        panel.add(cancelButton);

        getContentPane().add(panel);
        pack();

        // Let this dialog listen to the worker
        worker.addPropertyChangeListener(this);
    }

    /**
     * Returns the contents of the progress dialogs worker.
     *
     * @return The contents of the progress dialog's worker.
     */
    public T getResults() {
        // Cancellation and any failure both return null, the same as a worker whose result is
        // null.
        try {
            // If the last task was cancelled, return null
            if (worker.isCancelled()) {
                return null;
            } else {
                return worker.get();
            }
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Updates the <code>JProgressBar</code> when a {@link PropertyChangeEvent}
     * is fired.
     *
     * @param evt
     *            Event to be processed.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Done is checked first, so any event that arrives after the worker finishes hides the
        // dialog instead of updating the bar.
        if (worker.isDone()) {
            setVisible(false);
        } else if ("progress".equals(evt.getPropertyName())) {
            // The first progress value switches the bar to determinate mode so the percentage
            // becomes visible.
            if (progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(false);
            }

            // SwingWorker reports progress as an Integer from 0 to 100, which matches the bar's
            // range.
            progressBar.setValue((Integer) evt.getNewValue());
        }
    }
}
