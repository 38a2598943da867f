/*
 * Streams samples from a local data source to a remote server over a NetworkProtocol, or only
 * validates the sender when no recommended settings are given. go first writes the station
 * identity through sendStationData, then on a null, success or warning reply runs messageLoop. The
 * loop repeatedly waits for data, turns non-zero segments into data messages and writes each one,
 * or writes a keep-alive when none are ready. Progress is shared through the RecommendedSettings
 * last timestamp and through firstTimeStamp, which bounds removal of sent data. Normal completion
 * of go or verifySender ends in getResponse, which writes the disconnect marker before reading the
 * server's final reply.
 */
package edu.valrotra.epo.jamaseis.network.sender;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.SourcePropertiesBuffer;
import edu.valrotra.epo.jamaseis.datamanager.DataConverter;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Communicates with a server on behalf of Jamaseis, when the Jamaseis user is
 * acting as a streaming client.
 */

public final class SenderProtocol implements Closeable,ProtocolConst
{
    private static final Logger logger = JamaseisLog.getLogger(SenderProtocol.class);

    private static final int MILLIS_PER_SEC = 1000;

    private final IDataSource dataSource;
    private final ISourceProperties sourceProperties;
    private final NetworkProtocol networkProtocol;
    private final RecommendedSettings recommendedSettings;
    /**
     * Guards disconnect so the -1 marker is written at most once, although getResponse calls
     * disconnect on every normal path.
     */
    private boolean disconnected;
    private final String logLabel;

    /**
     * Zero means unset; it is taken from the first message sent and later replaced by the
     * timestamp returned from dataSource.remove.
     */
    private long firstTimeStamp;

    public SenderProtocol(IDataSource dataSource, NetworkProtocol networkProtocol, RecommendedSettings recommendedSettings) {
        this.dataSource = dataSource;
        this.sourceProperties = dataSource.getSourceProperties();
        this.networkProtocol = networkProtocol;
        this.recommendedSettings = recommendedSettings;
        this.logLabel = "(S-" + this.sourceProperties.getUniqueId() + ") ";
    }

    @Override
    public void close() throws IOException
    {
        // Closes the connection without writing the disconnect marker, so disconnect must come
        // first for an orderly end.
        networkProtocol.close();
    }

    public void disconnect () throws IOException {
        if (!disconnected) {
            // The flag is set before the write, so a write that throws is not retried on a later
            // call.
            disconnected = true;
            ProtocolOutput out = networkProtocol.getProtocolOutput();
            if (null != out) {
                // Disconnect marker
                out.writeLong(-1L);
            }
            logger.info("{}Source disconnected from jAmaseis network", logLabel);
        }
    }
    
    /**
     * Perform all standard logic to return the response from the network or the given response type.  Always cleans up by disconnecting from the remote server.
     * @param response particular server supplied response type to be used if not-null else standard response will be obtained from the network
     * @return the response to a verify sender call or actual sender call
     */
    private ReturnMessage getResponse(ResponseType response) throws IOException, ConnectionClosedException {
        // The disconnect marker always goes out before any reply is read.
        disconnect();
        if (null == response) {
            // A null response comes from go or verifySender when sendStationData found no input,
            // so the type is read from the network now. After messageLoop, go passes the type that
            // was read before the loop, so a WARNING's details are read only at this point.
            response = networkProtocol.getResponseType();
        } 
        ProtocolInput in = networkProtocol.getProtocolInput();
        switch (response) {
        case FAILURE:
            final ResponseMessage failureMessage = networkProtocol.getFailureResponseMessage();
            switch (failureMessage) {
            case DEVICE_TYPE_MISMATCH:
                // For a device type mismatch, the expected device type follows on the input and
                // its name becomes the message text.
                final IDeviceProperties expectedDeviceType = IDeviceProperties.getDeviceType(in);
                return new ReturnMessage(failureMessage, expectedDeviceType.getName());
            default:
                return networkProtocol.getFailureReturnMessage(failureMessage);
            }
        case WARNING:
            // A warning must carry STATION_INFORMATION_MISMATCH; any other code is reported as
            // INVALID_MESSAGE_TYPE and no further fields are read.
            final ResponseMessage stationInformationWarningMessage = ResponseMessage.getFromByteValue(in.readByte());
            if (stationInformationWarningMessage != ResponseMessage.STATION_INFORMATION_MISMATCH) {
                return new ReturnMessage(ResponseMessage.INVALID_MESSAGE_TYPE, "Only station information mismatches were allowed here but an invalid message type of " + stationInformationWarningMessage + " was used.");
            }
            // Copies the local properties, then overrides name, location, latitude and longitude
            // with the server's values in the order the server writes them.
            final SourcePropertiesBuffer sourceProperties = new SourcePropertiesBuffer(this.sourceProperties);
            sourceProperties.setStationName(in.readString());
            sourceProperties.setLocation(in.readString());
            sourceProperties.setLatitude(in.readFloat());
            sourceProperties.setLongitude(in.readFloat());
            return new ReturnMessage(ResponseMessage.STATION_INFORMATION_MISMATCH, sourceProperties);
        default:
            return networkProtocol.getReturnMessage(response);
        }
    }

    /**
     * Sends data to a given server based on information received from the server.
     * @return the response to a verify sender call or actual sender call
     */
    public ReturnMessage go () {
        try
        {
            //recommended settings equal to null when verifying sender
            if (null == recommendedSettings) {
                return verifySender();
            }
            final ResponseType response = sendStationData(ConnectionType.SENDER_DATA);
            // A null response, meaning no input was available, still enters the loop; FAILURE and
            // any other type go straight to getResponse.
            if (null == response || response == ResponseType.SUCCESS || response == ResponseType.WARNING) {
                messageLoop();
            }
            return getResponse(response);
        }
        catch (ConnectionClosedException ex)
        {
            // On either exception the disconnect marker may not have been written, and the failure
            // is reported as CONNECTION_CLOSED.
            return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED, "A connection closed exception was caught at the end of go: " + ex);
        }
        catch (IOException ex)
        {
            return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED, "An IOException was caught at the end of go: " + ex);
        }
    }

    private boolean isWanted() throws ConnectionClosedException
    {
        if (dataSource.isWanted()) {
            // check runs only while the source is wanted; a ConnectionClosedException from here
            // propagates out of messageLoop to go.
            networkProtocol.check();
            return true;
        }
        else {
            return false;
        }
    }

    private void messageLoop() throws ConnectionClosedException, IOException {
        final List<IDataMessage> messages = new ArrayList<>();

        while (isWanted()) {
            // Reset on each pass, so a lastTimeStamp of zero means no message was counted in this
            // pass.
            long lastTimeStamp = 0;
            int numSamples = 0;
            // The timeout is the message period in milliseconds, for example a period of 5 gives
            // 5000.
            dataSource.waitForData(recommendedSettings.getLastTimeStamp(), recommendedSettings.getDataMessagePeriod() * MILLIS_PER_SEC);
            if (!isWanted()) return;

            final Iterable<Segment> segments = dataSource.getAllSince(recommendedSettings.getLastTimeStamp());
            // Emptied before refilling; segments whose isZero is true produce no messages.
            messages.clear();
            for (Segment segment : segments) {
                if (!segment.isZero()) {
                    DataConverter.makeDataMessages(segment, messages);
                }
            }

            if (!messages.isEmpty()) {
                for (IDataMessage msg : messages) {
                    sendDataMessage(msg);
                    if (firstTimeStamp == 0) firstTimeStamp = msg.getFirstTimeStamp();
                    // A message that was written just before the source stopped being wanted is
                    // not counted in numSamples or lastTimeStamp.
                    if (!isWanted()) break;
                    numSamples += msg.getNumSamples();
                    lastTimeStamp = msg.getLastTimeStamp();
                }

                // Deletes only when at least one message was counted and the option is on; the
                // returned timestamp becomes the start of the next removal range.
                if (lastTimeStamp != 0 && JamaseisOptions.getInstance().isDeleteSentData()) {
                    final long ts = dataSource.remove(firstTimeStamp, lastTimeStamp);
                    if (ts != firstTimeStamp) firstTimeStamp = ts;
                }
                messages.clear();
            }
            else {
                sendDataMessage(null); // Send keep-alive
            }
            if (!isWanted()) break;

            // Only counted passes register samples and advance the last timestamp, so the next
            // getAllSince starts after the last counted message; the first such pass also marks
            // the source as network connected.
            if (numSamples != 0) {
                dataSource.registerSamplesSent(numSamples);
                recommendedSettings.setLastTimeStamp(lastTimeStamp);
                
                if (!dataSource.isNetworkConnected()) {
                    dataSource.setNetworkConnected(true);
                    logger.info("{}Source connected to jAmaseis network", logLabel);
                }
            }

            try {
                // Pauses one message period between passes; an interrupt ends the loop and the
                // interrupt status is not re-set here.
                Thread.sleep(recommendedSettings.getDataMessagePeriod() * MILLIS_PER_SEC);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    private void sendDataMessage(IDataMessage dataMessage) throws IOException
    {
        // With no output the message is dropped with only a warning logged.
        ProtocolOutput out = networkProtocol.getProtocolOutput();
        if (null == out) {
            logger.warn("{}sendDataMessage no output available", logLabel);
            return;
        }

        // A null message means keep-alive, written as -2, distinct from the -1 disconnect marker.
        if (null == dataMessage) {
            // Send keep-alive
            out.writeLong(-2L);
            logger.debug("{}sendDataMessage KEEP_ALIVE", logLabel);
            return;
        }

        // Frame layout: start time, sample count, duration as last minus first cast to int, bit
        // width, then the samples. For first 1000 and last 1990 the duration written is 990.
        long startTime = dataMessage.getFirstTimeStamp();
        out.writeLong(startTime);
        out.writeInt(dataMessage.getNumSamples());
        out.writeInt((int) (dataMessage.getLastTimeStamp() - startTime));
        out.writeByte(dataMessage.getBitWidth());
        out.writeSamples(dataMessage.getMessageDataArray());
        
        // The guard skips building the debug message when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("{}sendDataMessage ({})", logLabel, dataMessage);
        }
    }

    /**
     * @param connectionType either ConnectionType.SENDER_DATA or ConnectionType.SENDER_PARAMS
     * @return the response type read from the server, or null if no output or input is available
     */
    private ResponseType sendStationData(ConnectionType connectionType) throws IOException, ConnectionClosedException
    {
        // Connection type must be sent before the station fields, which are written in a fixed
        // order and flushed so they are sent before the reply is awaited.
        networkProtocol.connectAs(connectionType);
        ProtocolOutput out = networkProtocol.getProtocolOutput();
        if (null == out) {
            logger.warn("{}sendStationData no output available", logLabel);
            return null;
        }
        out.writeString(sourceProperties.getUniqueId());
        out.writeString(sourceProperties.getPassword());
        IDeviceProperties.writeDeviceType(out, sourceProperties.getDeviceType().getKey());
        out.writeString(sourceProperties.getName());
        out.writeString(sourceProperties.getLocation());
        out.writeFloat(sourceProperties.getLatitude());
        out.writeFloat(sourceProperties.getLongitude());
        out.flush();

        ProtocolInput in = networkProtocol.getProtocolInput();
        if (null != in) {
            // The response type is read only when an input stream exists; otherwise null is
            // returned.
            return networkProtocol.getResponseType();
        }
        return null;
    }

    /**
     * Only send the sender connection param data up to the Sender server to get a return message validating the given sender.
     * @return the server's return message
     * @throws ConnectionClosedException
     * @throws IOException 
     */
    public ReturnMessage verifySender() throws ConnectionClosedException, IOException {
        // Uses SENDER_PARAMS and skips the data loop, so only the identity check happens before
        // the final reply.
        return getResponse(sendStationData(ConnectionType.SENDER_PARAMS));
    }
}
