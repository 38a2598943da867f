package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerResult;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * FTPServerStatusProgressBar is a dialog used during server attempt
 * connections to give the user feedback and the ability to cancel any
 * server connection.
 *
 */
public class FTPServerStatusProgressBar
    extends JamaseisDialog
    implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Construct, execute, and retrieve results from the
     * FTPServerStatusWorker SwingWorker thread that performs the
     * server attempt connection.
     *
     * @param parent the parent Component.
     *
     * @return the result of the worker thread, CANCELED if it was
     * cancelled, or ERROR if its result could not be retrieved.
     */
    public static SwingWorkerResult<FTPServerStatus> verifyServer(Component parent)
    {
        // The constructor starts the worker, so the check is already running when the dialog is
        // shown.
        FTPServerStatusWorker worker = new FTPServerStatusWorker();
        FTPServerStatusProgressBar dlg =
            new FTPServerStatusProgressBar(
                parent, worker,
                TextHandler.getInstance().get("FTP_SERVER_STATUS_TEXT"));
        dlg.show(parent);

        // get() on a cancelled SwingWorker throws CancellationException, which is not caught
        // below. Checking isCancelled first turns a cancel into CANCELED.
        if (worker.isCancelled())
            return new SwingWorkerResult<>(FTPServerStatus.CANCELED);

        try
        {
            // If the worker has not finished, get() waits for it. Both exceptions below become
            // ERROR and carry the exception.
            return worker.get();
        }
        catch (InterruptedException ex)
        {
            return new SwingWorkerResult<>(FTPServerStatus.ERROR, ex);
        }
        catch (ExecutionException ex)
        {
            return new SwingWorkerResult<>(FTPServerStatus.ERROR, ex);
        }
    }

    private SwingWorker<SwingWorkerResult<FTPServerStatus>, Void> worker;

    // Layout constants
    private static final int PROGRESS_BAR_MIN = 0;
    private static final int PROGRESS_BAR_MAX = 100;
    private static final int PANEL_BORDER = 20;

    public FTPServerStatusProgressBar(
        Component parent,
        final SwingWorker<SwingWorkerResult<FTPServerStatus>, Void> worker,
        String userMessage)
    {
        super(parent);

        // Create cancel button
        JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // cancel(true) interrupts the worker thread. A cancelled worker also reports
                // isDone, so the dialog closes through propertyChange.
                worker.cancel(true);
            }
        });

        // Create progress bar
        JProgressBar progressBar = new JProgressBar(PROGRESS_BAR_MIN, PROGRESS_BAR_MAX);
        // The bar is indeterminate, so its minimum and maximum never show as progress.
        progressBar.setIndeterminate(true);

        // Create panel for the message, progress bar and cancel button
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(
            PANEL_BORDER, PANEL_BORDER, PANEL_BORDER, PANEL_BORDER));
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(progressBar);
        panel.add(cancelButton);
        panel.add(new JLabel(userMessage));
        panel.add(progressBar);
        panel.add(cancelButton);
        getContentPane().add(panel);
        setResizable(false);
        pack();

        // Start SwingWorker
        this.worker = worker;
        // The listener is registered before execute so the change to the DONE state cannot be
        // missed.
        worker.addPropertyChangeListener(this);
        worker.execute();
    }

    /**
     * Property change method for the SwingWorker.  Hides the
     * dialog when the SwingWorker is done.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent pce)
    {
        // Every property change runs this check, but the dialog hides only once the worker has
        // finished or been cancelled.
        if (worker.isDone())
            setVisible(false); // dismiss the dialog
    }
}
