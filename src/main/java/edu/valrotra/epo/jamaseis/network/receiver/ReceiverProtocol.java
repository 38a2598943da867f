/*
 * Runs one receiver session over a NetworkProtocol. go() sends the wanted stream's ID and last
 * timestamp, checks the server's answer and skips the stream properties. messageLoop() then turns
 * each data message into a Segment and adds it to the ReceiverStatus. Normal ends, protocol errors
 * and I/O errors come back as a ReturnMessage. ReceiverConnection builds a new instance for each
 * connect attempt and closes the NetworkProtocol afterwards. It reads the isNetworkConnected flag
 * set here to tell whether a session got data.
 */
package edu.valrotra.epo.jamaseis.network.receiver;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataConverter;
import edu.valrotra.epo.jamaseis.datamanager.DataMessage;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.datamanager.SegmentUtils;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedConverter;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.streamview.receiver.ReceiverStatus;

import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.Logger;

public final class ReceiverProtocol implements ProtocolConst {

    private static final Logger logger = JamaseisLog.getLogger(ReceiverProtocol.class);

    private final String logLabel;

    /**
     * The [NetworkProtocol] this set of messages is connected with
     *
     */
    private final NetworkProtocol networkProtocol;

    private final ReceiverStatus remoteDataSource;

    /**
     *
     * @param networkProtocol the NetworkProtocol which you want to use to
     * connect to this
     * @param remoteDataSource the remote data source which you want data from
     * @param logLabel the log label to assign to log messages from this
     * receiver protocol
     */
    public ReceiverProtocol(NetworkProtocol networkProtocol, ReceiverStatus remoteDataSource, String logLabel) {
        this.networkProtocol = networkProtocol;
        this.remoteDataSource = remoteDataSource;
        this.logLabel = logLabel;
    }

    /**
     * Connects as a receiver and reads data messages until the connection ends.
     *
     * @return the reason the connection ended
     */
    public ReturnMessage go() {

        ProtocolOutput out = null;
        ProtocolInput in = null;

        try {

            networkProtocol.connectAs(ConnectionType.RECEIVER);

            /**
             * === 1. Write out the name of the remote data source. === sent
             * format: writeString(sourceCode) sent example: writeString("VSAS
             * VE3")
             */
            if ((out = networkProtocol.getProtocolOutput()) != null) {

                // The ID sent is the unique ID, with the source type appended after a space unless
                // the type is "Remote"; for example, ID "A" with type "T" is sent as "A T".
                String stationID = remoteDataSource.getUniqueId();

                String sourceType = remoteDataSource.getSourceType();

                // DEFENSIVE if this is a remote data source (the normal flow)
                if (!"Remote".equals(sourceType)) {
                    // If sourceType is "Virtual"
                    stationID = stationID + " " + sourceType;
                }

                // The ID is written before the last timestamp. If getProtocolOutput returns null,
                // neither is written, and the code still waits for the response type.
                out.writeString(stationID);

                /**
                 * === 2. Write out the time of the last data recieved. ===
                 *
                 */
                out.writeLong(remoteDataSource.getLastTimeStamp());

            }
            /**
             * === 4. Read in the list of Stream Properties from the server.
             * ===
             */
            ResponseType streamResponse = networkProtocol.getResponseType(); // RESPONSE FROM WRITE OUT!

            in = networkProtocol.getProtocolInput();

            // WARNING is treated the same as an invalid response type. FAILURE carries one extra
            // byte naming the reason. Any other type goes on to the stream properties.
            if (streamResponse == ResponseType.WARNING || streamResponse == ResponseType.INVALID_RESPONSE_TYPE) {
                return new ReturnMessage(ResponseMessage.INVALID_RESPONSE_TYPE, "An invalid response type has been used with the stream response. We receiver a response type of " + streamResponse + " at the begining of request Streams");
            } else if (streamResponse == ResponseType.FAILURE) {
                // The four known stream failures are passed back unchanged; any other code becomes
                // INVALID_MESSAGE_TYPE, with the server's code kept in the text.
                ResponseMessage streamFailureMessage = ResponseMessage.getFromByteValue(in.readByte());
                switch (streamFailureMessage) {
                    case STREAM_UNAVAILABLE:
                    case STREAM_NOT_REGISTERED:
                    case LAST_DATA_POINT_UNKNOWN:
                    case VERSION_CHECK_FAILED:
                        return new ReturnMessage(streamFailureMessage, "We had a failure when reading in the stream message: " + streamFailureMessage);
                    default:
                        return new ReturnMessage(ResponseMessage.INVALID_MESSAGE_TYPE, "An invalid message type was used with the stream message in request stream. Message returned by server: " + streamFailureMessage);
                }
            }
            // If we got to this part... the response is approved, 

            // Read the stream properties, then the data messages
            in.readString();				// network name
            // The stream properties are read only to consume them, so that reading resumes where
            // the data messages begin; their values are discarded.
            in.readString();				// station name
            in.readFloat();				// start time
            in.readFloat();				// data time seconds
            IDeviceProperties.readDeviceType(in);

            return messageLoop();

        } catch (ConnectionClosedException ex) {
            // A closed connection and any other IOException both end the session as
            // CONNECTION_CLOSED; only the message text differs.
            return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
                    "A connection closed exception occured, closing the stream: " + ex.toString());
        } catch (IOException ex) {
            return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
                    "An IOException occured, closing the stream: " + ex.toString());
        } finally {
            // Runs on every path, including the early returns for bad responses above.
            UtilFns.closeQuietly(out);
            UtilFns.closeQuietly(in);
        }
    }

    /**
     * Reads data messages until the receiver is unwanted or a message ends the session. Each
     * message holds a start time, a sample count, a duration added to the start time, a bit width
     * and a sample block. A width of 0 sends the block to MiniSeedConverter; any other width goes
     * through DataMessage and DataConverter.
     */
    private ReturnMessage messageLoop() throws ConnectionClosedException, IOException {

        ProtocolInput in = networkProtocol.getProtocolInput();

        // isWanted is checked before each read and again before each add below, so a receiver
        // dropped mid-message adds nothing more.
        while (remoteDataSource.isWanted()) {

            long startTime, endTime, lastTimeStamp;
            int numSamples;
            byte dataBitWidth;

            // A start time of -2 has no fields after it, so the loop just reads the next start
            // time. This check and the -1 check must come before the <= 0 check, or both values
            // would be reported as bad start times.
            if ((startTime = in.readLong()) == -2) {
                continue;
            }

            if (startTime == -1L) {
                return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
                        "We receieved a disconnect message, the sender is no longer connected to the server");
            }

            if (startTime <= 0L) {
                return new ReturnMessage(ResponseMessage.BAD_DATA_MESSAGE_FORMAT,
                        "Received a data message with a bad start time: startTime=" + startTime);
            }

            numSamples = in.readInt();
            // The second int is a duration: a start of 1000 with 500 gives an end of 1500. A
            // negative duration puts the end before the start and is rejected below.
            endTime = startTime + in.readInt();

            if (endTime < startTime) {
                return new ReturnMessage(ResponseMessage.BAD_DATA_MESSAGE_FORMAT,
                        "Received a data message with a bad end time: startTime=" + startTime + ", endTime=" + endTime);
            }

            lastTimeStamp = remoteDataSource.getLastTimeStamp();

            // A message that ends before the last stored timestamp holds only data already present
            // and is refused; one that only overlaps is trimmed further down.
            if (endTime < lastTimeStamp) {
                return new ReturnMessage(ResponseMessage.BAD_TIME_STAMP,
                        "Received a data message whose end time was before data we already have (startTime="
                        + startTime + ", endTime=" + endTime + ", lastTimeStamp=" + lastTimeStamp + ")");
            }

            dataBitWidth = in.readByte();

            if (dataBitWidth < 0) {
                return new ReturnMessage(ResponseMessage.BAD_DATA_WIDTH,
                        "Received a data message with an invalid bit width: " + dataBitWidth);
            }

            Segment seg;

            try {

                // Width 0 skips the sample-count check because the converter gets only the raw
                // block and the two times. For other widths, the count is needed to compute delta.
                if (dataBitWidth == 0) {
                    byte[] contiguousSamples = in.readSamples();
                    seg = MiniSeedConverter.makeSegment(startTime, endTime, contiguousSamples);
                } else {
                    /**
                     * BOGOUS NUMBER OF SAMPLES
                     */
                    if (numSamples <= 0) {
                        return new ReturnMessage(ResponseMessage.NEGATIVE_OR_ZERO_NUM_OF_SAMPLES,
                                "Received a data message with a negative or zero number of samples. numSamples = " + numSamples);
                    }
                    byte[] contiguousSamples = in.readSamples();
                    // delta comes from the time span and the sample count, which is why a count of
                    // zero or less is turned away before any samples are read.
                    double delta = SegmentUtils.getDelta(startTime, endTime, numSamples);

                    IDataMessage msg = DataMessage.makeDataMessage(startTime, endTime, delta, contiguousSamples, numSamples, dataBitWidth);

                    seg = DataConverter.makeSegment(msg);
                }

            } catch (IllegalArgumentException ex) {
                // Conversion errors raised as IllegalArgumentException end the session as a bad
                // message format instead of reaching the caller.
                return new ReturnMessage(ResponseMessage.BAD_DATA_MESSAGE_FORMAT, ex.toString());
            }

            // Overlap with stored data is cut off: a start of 1000, an end of 1500 and a last
            // timestamp of 1200 keep only 1200 to 1500.
            if (startTime < lastTimeStamp) {
                /*
				 * Remove the extra data.
				 */
                if (logger.isDebugEnabled()) {
                    logger.debug("{} startTime={}, endTime={}, lastTimeStamp={}", logLabel, startTime, endTime, lastTimeStamp);
                }
                seg = seg.subsegment(lastTimeStamp, endTime);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("{} startTime={}, endTime={}", logLabel, startTime, endTime);
            }

            if (!remoteDataSource.isWanted()) {
                return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
                        "The receiver is no longer wanted, close the connection");
            }

            // A segment with no samples is not added and does not mark the source connected.
            if (seg.getNumSamples() > 0) {

                // Only an add that returns 0 counts as success. The first success sets
                // isNetworkConnected, which ReceiverConnection later uses to log the disconnect
                // and possibly reset its reconnect delay.
                if (remoteDataSource.add(seg) == 0) {
                    // SUCCESS CASE> WE WERE CONNECTED TO THE SENDER!

                    // If this is the first set of data, set the isConnected to true
                    // this will only run once.
                    if (!remoteDataSource.isNetworkConnected()) {
                        // The logged connection time is the first sample's timestamp, which Date
                        // reads as milliseconds since the epoch.
                        Date date = new Date(seg.getFirstTimeStamp());
                        String s = UtilFns.formatDate(date);
                        logger.info("{}Connected to jAmaseis network ({})", logLabel, s);
                        remoteDataSource.setNetworkConnected(true);
                    }
                }
            }
        }

        // Reached when isWanted turns false between messages; the session ends the same way as
        // with the check inside the loop.
        return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
                "The receiever is no longer wanted, close the connection ");
    }
}
