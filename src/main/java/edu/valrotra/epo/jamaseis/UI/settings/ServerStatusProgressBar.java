package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerResult;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Create, configure, and run our version check and de-couple it
 * from the main UI thread.
 */
public final class ServerStatusProgressBar extends JamaseisDialog
                                           implements PropertyChangeListener {
    private static final long serialVersionUID = 1L;
    private static final int MAX_PERCENT_PROGRESS = 100;

    /** The thread in which we actively carry out the request */
    private SwingWorker<?, ?> worker;

    /**
     * The worker starts as soon as the dialog is built, before it is shown. This dialog listens to
     * the worker so it can hide itself.
     */
    private ServerStatusProgressBar(Component parent, SwingWorker<?, ?> worker, String userMessage) {
        super(parent);

        JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Interrupts the worker. The resulting DONE state makes propertyChange hide
                    // the dialog.
                    worker.cancel(true);
                }
            });

        // Construct a "busy" progress bar.
        JProgressBar progressBar = new JProgressBar(0, MAX_PERCENT_PROGRESS);
        // Indeterminate, so the 0 to 100 range is never drawn.
        progressBar.setIndeterminate(true);

        // Construct a panel with a nice margin.
        JPanel panel = new JPanel();
        panel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
        // Add all of our UI goodies to the screen.
        panel.setLayout( new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(progressBar);
        panel.add(cancelButton);
        panel.add(new JLabel(userMessage));
        panel.add(progressBar);
        panel.add(cancelButton);
        getContentPane().add(panel);

        setResizable(false);
        pack();

        // Register ourselves with the worker thread listen for its progress
        // and run it.
        this.worker = worker;
        this.worker.addPropertyChangeListener(this);
        this.worker.execute();

    }

    /**
     * Create the version checking thread and start it. As this resource can
     * take some time, we pop up a modal dialog that removes control from the
     * main program. When we are done waiting for the server to respond to our
     * version check, the modal dialog goes away and the information is
     * returned. The work to be done in the thread really is done by the
     * ServerStatusWorker class.
     *
     * @param parent - parent of the modal dialog
     */
    public static SwingWorkerResult<ServerStatus> verifyServer(Component parent) {

        // Returns CANCELED when the user cancelled, otherwise the worker's own result. A get that
        // is interrupted or that wraps a worker exception becomes ERROR, with the exception
        // attached.
        ServerStatusWorker worker = new ServerStatusWorker();
        ServerStatusProgressBar dialog = new ServerStatusProgressBar(parent, worker,
                                                                     TextHandler.getInstance().get("SERVER_STATUS_TEXT"));

        // Pop up the modal dialog to control the thread of execution. When
        // the worker thread is done executing, it will set us not-visible
        // and control returns here.
        dialog.show(parent);

        // Return the result of the activity to our caller.
        if (worker.isCancelled())
            return new SwingWorkerResult<ServerStatus>(ServerStatus.CANCELED);

        // After a cancel, get throws CancellationException, which is not caught here, so the
        // isCancelled check must come first.
        try {
            return (SwingWorkerResult<ServerStatus>) worker.get();
        } catch (InterruptedException ex) {
            return new SwingWorkerResult<ServerStatus>(ServerStatus.ERROR, ex);
        } catch (ExecutionException ex) {
            return new SwingWorkerResult<ServerStatus>(ServerStatus.ERROR, ex);
        }

    }

    /*
     * In the class constructor we register to listen for changes in the
     * worker thread. All we care about is when are done working. When that
     * happens, we make the dialog not visible, returning control to the
     * original requesting caller.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Called for every worker property event, including progress. Only a finished worker hides
        // the dialog.
        if (worker.isDone())
            this.setVisible(false);
    }

}
