package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.datamanager.DataMessage;
import edu.valrotra.epo.jamaseis.datamanager.SegmentUtils;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

import org.apache.logging.log4j.Level;

/**
 * Serves a station that sends data. It authenticates the station and stores its data messages in
 * the stream's data manager. SENDER_PARAMS connections stop after the handshake.
 */
final public class SenderConnection extends AbstractProtocolConnection implements ProtocolConst {
    private static final int NUM_BITS_PER_BYTE = 8;
    /**
     * Allowed difference between the declared sample count and the count derived from the byte
     * length of the sample array.
     */
    private static final int NUM_SAMPLES_TOLERANCE = 4;

    private volatile Stream _stream;
    /**
     * Progress marker reported by getStatus. The handshake counts 0 to 7 as fields are read. Each
     * data message resets it to 100 and counts up to 105, so a stalled read shows which field it
     * is waiting on.
     */
    private volatile int loopLastRead = -1;
    private volatile String stationID;

    public SenderConnection(VersionInformation versionInformation, String hostname, StreamManager streams,
            NetworkConnection networkConnection, ServerOptionsManager options, ConnectionType connectionType) {
        super(versionInformation, hostname, streams, networkConnection, options, connectionType);
    }

    @Override
    public void destroy() {
        super.destroy();
        _stream = null;
    }

    @Override
    public void getStatus(StringBuilder sb) {
        sb.append(loopLastRead);
    }

    @Override
    public String getUniqueId() {
        return stationID;
    }

    /**
     * Receives the data messages from the sender and stores them in the data
     * manager of the stream.
     * 
     * @throws IOException
     * @throws ConnectionClosedException
     */
    private void messageLoop(final Stream stream) throws ConnectionClosedException, IOException {

        // Read the data in a loop
        if (processDataMessage(stream)) {
            logInfo("sent first message");

            // The first message is logged once. Later messages loop with check() between them.
            do {
                check();
            } while (processDataMessage(stream));
        }
    }

    private boolean processDataMessage(final Stream stream) throws ConnectionClosedException, IOException {
        loopLastRead = 100; // in case we return before we have a chance to set
                            // it.
        if (isTerminated()) {
            return false;
        }

        final ProtocolInput in = getProtocolInput();
        if (in == null) {
            return false;
        }

        // Get the start time for this packet
        final long startTime = in.readLong();
        loopLastRead++;

        // -2 is a keepalive with no further fields, -1 is a clean disconnect, and any other
        // negative start time is rejected.
        if (startTime == -2) {
            return true;
        }

        if (startTime == -1) {
            logInfo("sent disconnect");
            return false;
        }

        if (startTime < 0) {
            writeFailure(ResponseMessage.BAD_TIME_STAMP, Long.toString(startTime));
            return false;
        }

        // Get the number of samples for this packet
        final int numSamples = in.readInt();
        loopLastRead++;

        if (numSamples < 1) {
            final String errorMessage = "sent bad number of samples, " + numSamples;
            writeFailure(ResponseMessage.NEGATIVE_OR_ZERO_NUM_OF_SAMPLES, errorMessage);
            return false;
        }

        // Compute the end time for this packet
        final long endTime = startTime + in.readInt();
        loopLastRead++;

        if (endTime < startTime) {
            final String errorMessage = "sent bad end time: " + endTime;
            writeFailure(ResponseMessage.BAD_DATA_MESSAGE_FORMAT, errorMessage);
            return false;
        }

        // Get the number of bits per sample for this packet
        final byte bitWidth = in.readByte();
        loopLastRead++;

        // A bit width of 0 is accepted and skips the sample-count check.
        if (bitWidth < 0) {
            final String errorMessage = "sent bad bit width, " + bitWidth;
            writeFailure(ResponseMessage.BAD_DATA_WIDTH, errorMessage);
            return false;
        }

        // Get the data for this packet
        final byte[] contiguousSamples = in.readSamples();
        loopLastRead++;

        final ServerDataManager dataManager = stream.getDataManager();

        // if the DataMessage is being received out of order,
        if (startTime < dataManager.getLastTimeStamp()) {
            final String errorMessage = "sent data out of order, starttime " + startTime
                    + " is before " + dataManager.getLastTimeStamp();
            writeFailure(ResponseMessage.BAD_TIME_STAMP, errorMessage);
            return false;
        }

        // Verify that the data array is consistent with the specified number
        // of samples and bit width
        if (bitWidth != 0) {
            // Example: 100 bytes at 24 bits gives 800 / 24 = 33 by integer division, so declared
            // counts from 29 to 37 pass.
            final int numSamplesInArray = contiguousSamples.length * NUM_BITS_PER_BYTE / bitWidth;
            if (Math.abs(numSamplesInArray - numSamples) > NUM_SAMPLES_TOLERANCE) {
                final String errorMessage = "sent data message with wrong number of samples";
                writeFailure(ResponseMessage.NUM_SAMPLES_MISMATCH, errorMessage);
                return false;
            }
        }

        final Level level = Level.DEBUG;
        if (isEnabled(level)) {
            log(level, "sent data message with " + numSamples + " samples");
        }

        // Compute the sample interval
        final double delta = SegmentUtils.getDelta(startTime, endTime, numSamples);

        dataManager.add(DataMessage.makeDataMessage(startTime, endTime, delta, contiguousSamples,
                numSamples, bitWidth));

        return true;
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

        // Read station ID
        loopLastRead = 0;
        stationID = in.readString();
        loopLastRead++;

        // Read station Password
        final String password = in.readString();
        loopLastRead++;

        // Read station Device Type
        final IDeviceProperties deviceType = IDeviceProperties.getDeviceType(in);
        loopLastRead++;
        final int deviceTypeKey = deviceType.getKey();

        // Read station Name
        final String stationName = in.readString().trim(); // trim
                                                           // whitespace
                                                           // around
                                                           // name
        loopLastRead++;

        // Read station Location
        final String stationLocation = in.readString().trim(); // trim
                                                               // whitespace
                                                               // around
                                                               // location
        loopLastRead++;

        // Read floating parameters
        final float latitude = in.readFloat();
        loopLastRead++;
        final float longitude = in.readFloat();
        loopLastRead++;

        // get the stream from the server.
        final Stream stream = streams.getStream(stationID, Long.MIN_VALUE);

        // If the station does not exist then send the correct response back to
        // the sender
        if (stream == null) {
            writeFailure(ResponseMessage.USERNAME_NOT_REGISTERED, stationID);
            return false;
        }

        _stream = stream;

        // If stream is already connected
        // note that we skip this check for parameter connections
        // since normally parameter connections come while the data connection
        // is active
        if (stream.isConnected() && (getConnectionType() != ConnectionType.SENDER_PARAMS)) {
            writeFailure(ResponseMessage.USERNAME_IN_USE, stationID);
            return false;
        }

        // If the password is not correct
        if (!password.equals(stream.getStreamInfo().getPassword())) {
            writeFailure(ResponseMessage.BAD_PASSWORD, password);
            return false;
        }

        // Make sure the device type matches, if it doesn't
        if (!deviceType.equals(stream.getStreamInfo().getDeviceType())) {

            // Check to see if a mismatch device type is allowed
            int allowMask = options.getdAllowDeviceTypeMismatch();

            int bitValue;

            switch (getConnectionType()) {
            case SENDER_DATA:
                bitValue = 0x04;
                break;
            case SENDER_PARAMS:
                bitValue = 0x02;
                break;
            default:
                bitValue = 0x01;
                break;
            }

            if ((allowMask & bitValue) == 0) {
                // Close the connection to this stream
                writeFailure(ResponseMessage.DEVICE_TYPE_MISMATCH, Integer.toString(deviceTypeKey));

                // Send the warning about the device type
                final ProtocolOutput out = getProtocolOutput();
                if (out != null) {
                    IDeviceProperties.writeDeviceType(out, stream.getStreamInfo().getDeviceType().getKey());
                }
                return false;
            }
        }

        // Built from the sender's trimmed values, to be compared against or stored on the stream.
        final StreamInfo streamInfo = new StreamInfo(stationName, stationLocation, stationID, deviceTypeKey,
                latitude, longitude, 0.0, password, StreamType.REMOTE, 0L, 0L);

        // if data connection
        if (getConnectionType() == ConnectionType.SENDER_DATA) {
            // Only a data connection overwrites the stream's user info. Differences are just
            // logged.
            final String differences = stream.setUserStreamInfo(streamInfo, options.getFloatingPointPrecision());
            if (!differences.isEmpty()) {
                logInfo("user stream differences:" + differences);
            }
            return true;
        } else {
            // Other connection types only compare. Differences are logged at DEBUG for
            // SENDER_PARAMS and INFO otherwise. A warning goes back unless the only difference is
            // the device type.
            final String differences = stream.getConfigDifferences(streamInfo, options.getFloatingPointPrecision());
            if (!differences.isEmpty()) {
                Level level = (getConnectionType() == ConnectionType.SENDER_PARAMS) ? Level.DEBUG : Level.INFO;
                log(level, "station information mismatch:" + differences);
                final ProtocolOutput out = getProtocolOutput();
                if ((out != null) && !SourceProperties.isConfigDifferenceOnlyDeviceType(differences, 0)) {
                    out.writeByte(ResponseType.WARNING.getByteValue());
                    out.writeByte(ResponseMessage.STATION_INFORMATION_MISMATCH.getByteValue());
                    out.writeString(stream.getStreamInfo().getName());
                    out.writeString(stream.getStreamInfo().getLocation());
                    out.writeFloat(stream.getStreamInfo().getLatitude());
                    out.writeFloat(stream.getStreamInfo().getLongitude());
                }
            }

            return true;
        }
    }

    /**
     * Marks the stream as connected and receives the data messages from the
     * sender.
     * 
     */
    @Override
    protected void writeOutput() throws IOException, ConnectionClosedException {

        final Stream stream = _stream;

        if ((stream == null) || (getConnectionType() == ConnectionType.SENDER_PARAMS)) {
            return;
        }

        // The stream is marked connected only while the loop runs. The finally block clears the
        // flag on any exit, which frees the station for a new data connection.
        stream.setConnected(true);
        try {
            messageLoop(stream);
        } finally {
            stream.setConnected(false);
        }
    }
}
