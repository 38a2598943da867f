package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.streamview.LocalSourceInfoPanel;
import edu.valrotra.epo.jamaseis.UI.streamview.SourceInfoPanel;
import edu.valrotra.epo.jamaseis.common.ConnectionStatus;
import edu.valrotra.epo.jamaseis.common.ITimeSample;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.SegmentBuilder;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialReader;

import java.util.Observable;
import java.util.Observer;

/**
 * This is a data source for local devices.
 * It starts the serial reader it is given and feeds the samples
 * read from it into the data manager.
 */
public class LocalDataSource extends DataSource implements Observer, Runnable, TextConstants, TimeConstants {

    /**
     * The reader and channel are written by init and read by run and update only while holding
     * initSyncObject.
     */
    private int _channelIndex;
    private  SerialReader _serialReader;
    private final Object initSyncObject = new Object();

    private volatile int numSamplesSent;
    private volatile String text = ConnectionStatus.NOT_OPEN.getStatus();
    private volatile String error = "";

    public LocalDataSource(LocalSourceProperties localSourceProperties, JamaseisDataManager jDataManager, DataForm dataForm) {
        super(jDataManager, localSourceProperties,dataForm);
        numSamplesSent = 0;
        // update closes the reader when this source is closed or unwanted
        addObserver(this);
    }

    @Override
    public SourceInfoPanel createSourceInfoPanel() {
        return new LocalSourceInfoPanel(this);
    }

    @Override
    public DataForm getDataForm(){
        return super.getDataForm(DataForm.JAMASEIS_RAW);
    }

    public String getErrorText() {
        return error;
    }

    public final LocalSourceProperties getLocalSourceProps() {
        return (LocalSourceProperties) getSourceProperties();
    }

    private SerialReader getSerialReader() {
        synchronized (initSyncObject) {
            return _serialReader;
        }
    }

    @Override
    public String getSourceType() {
        return "Local";
    }

    public String getStatusText() {
        return text;
    }

    /**
     * Stores the reader and channel under the lock before the thread starts, so run reads them. If
     * start() returns false no reading thread is created and the status is left unchanged.
     */
    public void init(SerialReader serialReader, int channelIndex) {
        synchronized (initSyncObject){
            _serialReader = serialReader;
            _channelIndex = channelIndex;
        }

        LocalSourceProperties localSourceProperties = getLocalSourceProps();
        ISerialProperties serialProperties = localSourceProperties.getSerialProperties();
        serialReader.setSerialProperties(serialProperties);
        if (serialReader.start()) {
            new Thread(this, "LocalDataSource_" + getUniqueId()).start();
        }
    }

    @Override
    public boolean isLocalSource() {
        return true;
    }

    public final int numSamplesSent() {
        return numSamplesSent;
    }

    @Override
    public final synchronized void registerSamplesSent(int number) {
        numSamplesSent += number;
        notifyObservers();
    }

    @Override
    public void run() {
        SerialReader serialReader;
        int channelIndex;
        synchronized (initSyncObject){
            serialReader = _serialReader;
            channelIndex = _channelIndex;
        }
        try {
            run_loop(serialReader, channelIndex);
        } catch (InterruptedException ex) {
            // Assume that an interrupt is a signal for us to stop
        } finally {
            String statusText;
            // The first matching reason wins, so "Not wanted" takes precedence over the reader's
            // own state.
            if (!isWanted()) {
                statusText = "Not wanted";
            } else if (serialReader == null) {
                statusText = "No serial reader";
            } else if (serialReader.isDone()) {
                statusText = "Serial reader is done";
            } else {
                statusText = "Not running";
            }

            UtilFns.closeQuietly(serialReader);
            setStatusText(statusText, null);
        }
    }

    /**
     * Reads samples from the serial reader and adds them to this source until
     * the source is no longer wanted or the reader is done.
     * @param serialReader  The serial reader to read from.
     * @param channelIndex  The reference channel.
     * @throws InterruptedException if interrupted while waiting for a sample
     */
    protected void run_loop(SerialReader serialReader, int channelIndex) throws InterruptedException {
        // Each pass waits up to one second for a first sample, then drains whatever is already
        // buffered with a zero wait, so a burst becomes one segment.
        final long SLEEP_INTERVAL = 1000L; // milliseconds
        SegmentBuilder builder = new SegmentBuilder();
        long lastAdd = System.currentTimeMillis();

        // get samples
        while (isWanted() && !serialReader.isDone()) {

            ITimeSample sample = serialReader.getNextSample(SLEEP_INTERVAL, channelIndex);
            // Rechecked after every wait so that a close or unwanted source stops the loop without
            // adding more data.
            if (!isWanted() || serialReader.isDone()) {
                return;     // got interrupted while waiting; disconect gracefully
            }

            // got a sample, or timed out
            boolean builderUpdated = false;
            if (sample != null) {
                // get samples from buffer
                do {
                    builder.add(sample);
                    // only take a sample that is immediately available
                    sample = serialReader.getNextSample(0L, channelIndex);
                    if (!isWanted() || serialReader.isDone()) {
                        return; // got interrupted while waiting; disconect gracefully
                    }
                } while (sample != null);

                if (!builder.isEmpty()) {
                    // The builder is cleared after each add and reused for the next batch.
                    add(builder);
                    builder.clear();
                    builderUpdated = true;
                    lastAdd = System.currentTimeMillis();
                }
            }

            if (!isWanted() || serialReader.isDone()) {
                return; // got interrupted while waiting; disconnect gracefully
            }
            
            // A connected reader that has delivered no data for too long is shown as not connected
            ConnectionStatus connectionStatus = serialReader.getConnectionStatus();
            switch (connectionStatus) {
                case CONNECTED:
                    // Only CONNECTED is changed. It shows as NOT_CONNECTED when this pass added
                    // nothing and the last add was over a second ago; other statuses pass through
                    // unchanged.
                    if (!builderUpdated && (lastAdd + SLEEP_INTERVAL) < System.currentTimeMillis()) {
                        connectionStatus = ConnectionStatus.NOT_CONNECTED;
                    }
                    break;
            }

            String error = serialReader.getLastErrorMessage();
            setStatusText(connectionStatus.getStatus(), error);
        }
    }

    /**
     * Null and empty text both become "", and observers are notified only when text or error
     * actually change, not on every one-second pass.
     */
    private final void setStatusText(String text, String error) {
        if (UtilFns.isEmpty(text)) {
            text = "";
        }
        if (UtilFns.isEmpty(error)) {
            error = "";
        }

        if (!(UtilFns.equals(this.text, text) && UtilFns.equals(this.error, error))) {
            this.text = text;
            this.error = error;
            notifyObservers();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Closing the reader from here is what the read loop sees through its isWanted and isDone
        // checks after each wait.
        if (arg instanceof updateType) {
            switch ((updateType) arg) {
                case CLOSED:
                case UNWANTED:
                    SerialReader serialReader = getSerialReader();
                    if (serialReader != null) {
                        serialReader.close();
                    }
                    break;
            }
        }
    }
}
