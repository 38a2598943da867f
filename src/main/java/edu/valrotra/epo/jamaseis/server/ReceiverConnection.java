package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;
import java.util.Iterator;

/**
 * Serves a client that reads one station's data. The client sends a station id and a resume
 * timestamp. The server then writes the station header and streams data messages from that point.
 */
final public class ReceiverConnection extends AbstractProtocolConnection implements ProtocolConst, TimeConstants {
    /**
     * While false, the check in readInput is skipped. A client asking for a time past the last
     * recorded sample is then accepted and simply waits for newer data.
     */
    private static boolean checkLastRecordedTimeStamp = false;

    private static final VersionInformation keepAliveVersionInformation;

    static {
        // If this version string fails to parse, the field stays null and keepalives are disabled
        // for every receiver.
        VersionInformation vi = null;
        try {
            vi = new VersionInformation("1.04.2.118");
        } catch (Exception ex) {
        }
        keepAliveVersionInformation = vi;
    }

    private volatile Stream _currentStream;
    /** the time stamp of the last data point sent to the client **/
    private volatile long lastTimeStamp;

    /** The station id that is associated with this receiver **/
    private volatile String stationID;
    private final int waitCountMax;

    public ReceiverConnection(final VersionInformation versionInformation, final String hostname,
            final StreamManager streams, final NetworkConnection networkConnection,
            final ServerOptionsManager options) {

        super(versionInformation, hostname, streams, networkConnection, options, ConnectionType.RECEIVER);

        // Count of idle passes before a keepalive (-2) is sent. It is forced to 0 for clients
        // whose version is not up to date against keepAliveVersionInformation.
        int waitCountMax = options.getReceiverKeepAliveSeconds();

        if (waitCountMax > 0
                && (keepAliveVersionInformation == null || !versionInformation.isUpToDate(keepAliveVersionInformation))) {
            waitCountMax = 0;
        }

        this.waitCountMax = waitCountMax;
    }

    @Override
    public void destroy() {
        super.destroy();
        _currentStream = null;
    }

    @Override
    public String getUniqueId() {
        return stationID;
    }

    /**
     * A stream counts as available when it is connected, or when it is a MARS stream even while
     * disconnected.
     */
    private boolean isAvailable() {
        final Stream theCurrentStream = _currentStream;

        if (theCurrentStream == null) {
            return false;
        } else if (theCurrentStream.isConnected()) {
            return true;
        }

        // if the stream is playing back data we are ok
        switch (theCurrentStream.getStreamInfo().getStreamType()) {
        case MARS:
            return true;
        default:
            return false;
        }
    }

    /**
     * Processes the initial connection parameters sent by the client to the
     * server.
     * 
     * @return True if the parameters read satisfy the criteria for this
     *         ProtocolConnection type. False if not.
     */
    @Override
    protected boolean readInput() throws IOException, ConnectionClosedException {
        final ProtocolInput in = getProtocolInput();
        if (in == null) {
            return false;
        }

        stationID = in.readString();
        lastTimeStamp = in.readLong();

        // If the station name can't be found
        final Stream theCurrentStream = streams.getStream(stationID, lastTimeStamp);
        if (theCurrentStream == null) {
            writeFailure(ResponseMessage.STREAM_NOT_REGISTERED, stationID);
            return false;
        }

        _currentStream = theCurrentStream;

        final long lastRecordedTimeStamp = theCurrentStream.getDataManager().getLastTimeStamp();

        // If that particular station is not active
        if (!isAvailable() && (lastRecordedTimeStamp <= lastTimeStamp)) {
            writeFailure(ResponseMessage.STREAM_UNAVAILABLE, stationID);
            return false;
        }

        // If the starting time stamp is after the ending time stamp, tell them
        // that they can't have the ending time stamp and why
        if (checkLastRecordedTimeStamp && lastTimeStamp > lastRecordedTimeStamp) {
            final String errorMessage = "the timestamp " + lastTimeStamp
                    + " is after the last recorded time stamp " + lastRecordedTimeStamp;
            writeFailure(ResponseMessage.LAST_DATA_POINT_UNKNOWN, errorMessage);
            return false;
        }

        // If the starting time stamp is negative
        if (lastTimeStamp < 0) {
            writeFailure(ResponseMessage.BAD_TIME_STAMP, Long.toString(lastTimeStamp));
            return false;
        }

        return true;
    }

    private void runTheMessageLoop() throws IOException, ConnectionClosedException {
        int waitCount = 0;
        final ProtocolOutput out = getProtocolOutput();
        final Stream theCurrentStream = _currentStream;

        if ((out == null) || (theCurrentStream == null)) {
            return;
        }

        final ServerDataManager dataManager = theCurrentStream.getDataManager();

        // While the connection is not terminated and packets are available to
        // be sent
        while (!isTerminated()) {

            // while there are DataMessages from the last time stamp to send
            // and the last time stamp in this connection is less than the last
            // time stamp in the data manager...
            if (lastTimeStamp < dataManager.getLastTimeStamp()) {
                final Iterator<IDataMessage> it = dataManager.getAllSince(lastTimeStamp);
                if (it.hasNext()) {
                    waitCount = 0;

                    // send them all.
                    while (!isTerminated() && it.hasNext()) {
                        IDataMessage dataMessage = it.next();
                        sendMessage(out, dataMessage);
                        // Set the last timestamp for this Receiver connection
                        lastTimeStamp = dataMessage.getLastTimeStamp();
                        check();
                    }
                    continue;
                }
            }

            if (!isAvailable()) {
                break;
            }

            check();

            // With no data, a keepalive follows waitCountMax - 1 one-second sleeps, because the
            // pass that reaches the limit sends instead of sleeping. For example, 5 gives about
            // one keepalive every 4 seconds.
            if (waitCountMax > 0) {
                waitCount += 1;
                if (waitCount >= waitCountMax) {
                    waitCount = 0;
                    sendMessage(out, null);
                    continue;
                }
            }

            // otherwise wait for a second and try again.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // An interrupt ends streaming normally, so the client still gets the -1 end
                // marker.
                break;
            }

            check();

            if (!isAvailable()) {
                break; // stream disappeared while sleeping
            }
        }

        logInfo("disconnecting (" + lastTimeStamp + ")");

        // -1 tells the client the stream has ended. -2 is the keepalive. SenderConnection reads
        // these two markers the same way.
        out.writeLong(-1);
        check();
        return;
    }

    /**
     * Wire layout: start time (long), sample count (int), span from start to last timestamp (int),
     * bit width (byte), then the samples.
     */
    private void sendMessage(final ProtocolOutput out, final IDataMessage dataMessage) throws IOException {
        if (dataMessage == null) {
            out.writeLong(-2);
            return;
        }

        // Write the mini-packet fields
        final long startTime = dataMessage.getFirstTimeStamp();
        out.writeLong(startTime);
        out.writeInt(dataMessage.getNumSamples());
        // The span is sent rather than the end time, and the reader adds it back to the start
        // time. The int cast truncates spans beyond the int range.
        out.writeInt((int) (dataMessage.getLastTimeStamp() - startTime));
        out.writeByte(dataMessage.getBitWidth());
        out.writeSamples(dataMessage.getMessageDataArray());
    }

    @Override
    public void writeOutput() throws IOException, ConnectionClosedException {
        final ProtocolOutput out = getProtocolOutput();
        final Stream theCurrentStream = _currentStream;
        if ((out == null) || (theCurrentStream == null)) {
            return;
        }

        logInfo("requesting data (" + lastTimeStamp + ")");

        // Registration comes before the header is written. The finally block unregisters even when
        // a write fails or the loop throws.
        theCurrentStream.addReceiver(hostname, this);
        try {
            // Write the string parameters
            out.writeString(theCurrentStream.getStreamInfo().getName());
            out.writeString(theCurrentStream.getStreamInfo().getLocation());

            // Write the Station Character Parameters
            out.writeFloat(theCurrentStream.getStreamInfo().getLatitude());
            out.writeFloat(theCurrentStream.getStreamInfo().getLongitude());
            IDeviceProperties.writeDeviceType(out, theCurrentStream.getStreamInfo().getDeviceType().getKey());
            runTheMessageLoop();
        } finally {
            theCurrentStream.removeReceiver(hostname, this);
        }
    }
}
