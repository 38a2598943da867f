package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.QueryParameters;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Shows a progress dialog while querying the DMC.
 */
public final class DMCProgressDialog extends JamaseisDialog implements PropertyChangeListener {
    
    /**
     * The 0..100 range only takes effect if the bar leaves indeterminate mode. While
     * indeterminate, the bar shows motion without a value.
     */
    private static final int PROGRESS_BAR_MAX_PERCENT = 100;
    private static final int PROGRESS_BAR_MIN_PERCENT = 0;

    private static final long serialVersionUID = 1L;

    /**
     * Gets a list of network codes. 
     * @param dmcCommunication the communication link to the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return a list of network codes
     */
    public static List<String> getNetworkCodes(final DmcCommunication dmcCommunication, final Component parent) {
        
        final NetworkCodesWorker swingWorker = new NetworkCodesWorker(dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("GATHERING_NETWORKS"), parent);
        // The dialog is modal, so this call blocks until propertyChange hides it when the worker
        // finishes or is cancelled. The result is read only after that.
        progressDialog.setVisible(true);

        // get() on a cancelled worker throws CancellationException, so cancellation is checked
        // first and mapped to an empty list.
        if (swingWorker.isCancelled()) {
            return Collections.<String>emptyList();
        }

        // Failures inside doInBackground arrive as ExecutionException. Like cancellation, they
        // yield an empty list, so callers cannot tell "none found" from "query failed". A null
        // returned by the DMC call passes through unchanged.
        try {
            return swingWorker.get();
        } catch (final Exception e) {
            return Collections.<String>emptyList();
        }
    }
    
    /**
     * Gets a list of partial DMC sources matching the provided query parameters.
     * Note that while retrieving the list of partial sources, a progress dialog is shown.
     * @param queryParams the query parameters, e.g. network code and station code
     * @param dmcCommunication the communication link to the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return a list of partial DMC sources
     */
    public static List<PartialDmcSource> getPartialSources(final QueryParameters queryParams, final DmcCommunication dmcCommunication, final Component parent) {
        
        final PartialSourcesWorker swingWorker = new PartialSourcesWorker(queryParams, dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("GATHERING_SOURCES"), parent);
        progressDialog.setVisible(true);

        if (swingWorker.isCancelled()) {
            return Collections.<PartialDmcSource>emptyList();
        }

        try {
            return swingWorker.get();
        } catch (final Exception e) {
            return Collections.<PartialDmcSource>emptyList();
        }
    }
    
    /**
     * Get a source by a partial source. Note that while querying for the full source description,
     * a progress dialog is shown.
     * @param wanted a {@link PartialDmcSource} description of the desired source
     * @param dmcCommunication the communication link to the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return full source specification
     */
    public static DmcSource getSource(final PartialDmcSource wanted, final DmcCommunication dmcCommunication, final Component parent) {
        
        final SourcePartialWorker swingWorker = new SourcePartialWorker(wanted, dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("GATHERING_STATION_INFORMATION"), parent);
        progressDialog.setVisible(true);

        // Cancellation and failure both return DmcSource.NONE rather than null, so callers should
        // compare against NONE.
        if (swingWorker.isCancelled()) {
            return DmcSource.NONE;
        }

        try {
            return swingWorker.get();
        } catch (final Exception e) {
            return DmcSource.NONE;
        }    
    }
    
    /**
     * Gets a {@link Collection} of {@link DmcSource}s matching the provided criteria. Note that while 
     * querying for sources, a progress dialog is shown.
     * @param network the network
     * @param station the station
     * @param location the location
     * @param channel the channel
     * @param dmcCommunication the communication interface with the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return a {@link Collection} of {@link DmcSource}s
     */
    public static Collection<DmcSource> getSources(final String network, final String station, final String location, final String channel, 
            final DmcCommunication dmcCommunication, final Component parent) {
        
        final SourceCompleteWorker swingWorker = new SourceCompleteWorker(network, station, location, channel, dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("GATHERING_SOURCE_INFORMATION"), parent);
        progressDialog.setVisible(true);

        if (swingWorker.isCancelled()) {
            return Collections.<DmcSource>emptyList();
        }

        try {
            return swingWorker.get();
        } catch (final Exception e) {
            return Collections.<DmcSource>emptyList();
        }
    }
    
    /**
     * Gets a list of {@link DmcSource} objects for the provided network and station codes. 
     * Note that while querying for sources, a progress dialog is shown.
     * @param network the network code
     * @param station the station code
     * @param dmcCommunication the communication link to the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return a list of <code>DmcSource</code> objects for the provided network and station codes
     */
    public static List<DmcSource> getSources(final String network, final String station, final DmcCommunication dmcCommunication, final Component parent) {
        
        final SourcesWorker swingWorker = new SourcesWorker(network, station, dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("GATHERING_LOCATIONS"), parent);
        progressDialog.setVisible(true);

        if (swingWorker.isCancelled()) {
            return Collections.<DmcSource>emptyList();
        }

        try {
            return swingWorker.get();
        } catch (final Exception e) {
            return Collections.<DmcSource>emptyList();
        }
    }

    /**
     * Gets a list of station codes for the provided network code. 
     * Note that while retrieving the list of stations, a progress dialog is shown.
     * @param network the network code
     * @param dmcCommunication the communication link to the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return a list of station codes for the network code
     */
    public static List<String> getStationCodes(final String network, 
                                               final DmcCommunication dmcCommunication, 
                                               final Component parent) {
        
        final StationCodesWorker swingWorker = new StationCodesWorker(network, dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("GATHERING_STATIONS"), parent);
        progressDialog.setVisible(true);

        if (swingWorker.isCancelled()) {
            return Collections.<String>emptyList();
        }

        try {
            return swingWorker.get();
        } catch (final Exception e) {
            return Collections.<String>emptyList();
        }
    }
    
    /**
     * Determines whether the provided source is online.
     * @param source the source
     * @param dmcCommunication the communication interface with the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return <code>true</code> if the source is online, <code>false</code> otherwise.
     */
    public static boolean isOnline(final DmcSource source, final DmcCommunication dmcCommunication, final Component parent) {
        // Delegates to the all-sources check with a one-element set, so the same dialog and worker
        // path is used.
        return isOnline(Collections.singleton(source), dmcCommunication, parent);
    }
    
    /**
     * Determines whether the provided sources are online.
     * @param sources the sources
     * @param dmcCommunication the communication interface with the DMC
     * @param parent the parent component. May be <code>null</code>
     * @return <code>true</code> if all sources are online, <code>false</code> otherwise.
     */
    public static boolean isOnline(final Iterable<DmcSource> sources, final DmcCommunication dmcCommunication, final Component parent) {
        
        final OnlineCheckWorker swingWorker = new OnlineCheckWorker(sources, dmcCommunication);
        final JamaseisDialog progressDialog = new DMCProgressDialog(swingWorker, TextHandler.getInstance().get("DETERMINING_SOURCE_ONLINE"), parent);
        progressDialog.setVisible(true);
        
        // A cancelled or failed check reports false, the same as an offline source.
        if (swingWorker.isCancelled()) {
            return false;
        }
        
        try {
            // Unboxing cannot fail here, since OnlineCheckWorker only returns Boolean.TRUE or
            // Boolean.FALSE.
            return swingWorker.get().booleanValue();
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Each time a new modal dialog is shown a SwingWorker is created in conjunction with it.
     * Used to cancel worker.
     */
    private SwingWorker<?, ?> worker;


    /**
     * Creates a new modal progress dialog for the provided swing worker, user-level message,
     * and an optional parent component. Immediately starts the worker.
     * @param swingWorker the <code>SwingWorker</code> to wrap in this progress dialog
     * @param userMessage message shown to the user
     * @param parent optional parent component
     */
    public DMCProgressDialog(final SwingWorker<?, ?> swingWorker, final String userMessage, final Component parent) {
        // The third argument requests a modal dialog, which is what makes setVisible(true) in the
        // static helpers block.
        super(getDialogOwner(parent), null, true);
        initComponents(userMessage);
        setResizable(false);
        pack();

        // The worker must be set before the dialog is shown, because both the cancel button and
        // propertyChange dereference it.
        worker = swingWorker;
        // The listener is attached before execute(), so no state change of the worker can be
        // missed.
        swingWorker.addPropertyChangeListener(this);
        swingWorker.execute();
    }
    
    /**
     * Initializes the GUI components of this <code>JamaseisDialog</code>.
     * @param userMessage user-level message to describe the type of routine in progress
     */
    private void initComponents(String userMessage) {

        final JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                // cancel(true) interrupts the worker thread if it is running. The worker then
                // reaches DONE, which hides the dialog through propertyChange, and the waiting
                // helper sees isCancelled().
                worker.cancel(true);
            }
        });

        final JProgressBar progressBar = new JProgressBar(PROGRESS_BAR_MIN_PERCENT, PROGRESS_BAR_MAX_PERCENT);
        // Indeterminate because none of the workers call setProgress, so no percentage is ever
        // known.
        progressBar.setIndeterminate(true);
        
        final JPanel panel = new JPanel();
        panel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        
        panel.add(progressBar);
        panel.add(cancelButton);
        panel.add(new JLabel(userMessage));
        panel.add(progressBar);
        panel.add(cancelButton);
        
        getContentPane().add(panel);
    }

    /**
     * Hides the dialog once the worker is done.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // SwingWorker notifies listeners on the event dispatch thread for every property change,
        // including progress and intermediate states. Only a finished or cancelled worker hides
        // the dialog.
        if (worker.isDone()) {
            setVisible(false);
        }
    }
}
