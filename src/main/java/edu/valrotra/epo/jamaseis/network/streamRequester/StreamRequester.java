package edu.valrotra.epo.jamaseis.network.streamRequester;

import edu.valrotra.epo.jamaseis.common.BitFlags;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.server.StreamInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Convenience class that returns a list of streams available to a Jamaseis
 * network and assists in the error handling if and when something goes wrong.
 */

public final class StreamRequester {

    // Bit flags for the remote stream types.
    public static BitFlags REMOTE_STREAM_TYPE_BIT_FLAGS = new BitFlags();

    static {
        // Filter covering both available and unavailable remote streams, for use with
        // getStreams(BitFlags).
        REMOTE_STREAM_TYPE_BIT_FLAGS.setBit(StreamType.REMOTE_AVAILABLE.getValue());
        REMOTE_STREAM_TYPE_BIT_FLAGS.setBit(StreamType.REMOTE_UNAVAILABLE.getValue());
    }
    
    private StreamRequester() {
    } // prevent instantiation

    /**
     * Given a filter of bit flags of stream types, a list of StreamInfo that matched the filter is returned.
     * If something occurred while in the process of obtaining the filtered streams, null is returned.
     * @param streamTypeBitFlags The stream type flags to be filtered.
     * @return all filtered streams, an empty list if no flags are set, or null if something went wrong.
     */
    public static List<StreamInfo> getStreams(BitFlags streamTypeBitFlags) {
        // Starts as the shared immutable empty list and is swapped for an ArrayList on the first
        // add. With no streams, the caller gets an immutable list.
        List<StreamInfo> streamInfoList = Collections.emptyList();

        // With no flags set, the server is never contacted.
        if (streamTypeBitFlags.getValue() == 0) {
            return streamInfoList;
        }
        final JamaseisOptions options = JamaseisOptions.getInstance();
        final NetworkProtocol networkProtocol = new NetworkProtocol(options);
        // The outer finally closes the protocol on every return, including the error returns.
        try {
            try {
                
                
                networkProtocol.connectAs(ConnectionType.STREAM_REQUESTER);

                //1st outgoing message.
                networkProtocol.getProtocolOutput().writeLong(streamTypeBitFlags.getValue());


                // 1st incoming response.
                final ReturnMessage returnMsg = networkProtocol.getReturnMessage();
                ResponseMessage response = returnMsg.getResponseMessage();

                // The stream list is read only after a NO_ERRORS_OCCURED reply. Otherwise the user
                // sees a dialog and null is returned.
                if (response != ResponseMessage.NO_ERRORS_OCCURED) {

                    // Show the user an informative message about the error.
                    DialogUtils.showMessageDialog(
                            null,
                            ShareDataErrorMessages.getErrorMessage(response),
                            "Communication Error",
                            JOptionPane.ERROR_MESSAGE);
                    return null;
                }

                //set incoming protocol to be used.
                final ProtocolInput in = networkProtocol.getProtocolInput();
                // The number of stream records that follow. Zero or negative gives an empty list.
                final int loopCount = in.readInt();

                for (int i = 0; i < loopCount; i++) {

                    // The order that we read the data in must match the order in which it was wrote by
                    // the server. If the order is incorrect, the wrong data will be assigned to
                    // the wrong variable!
                    String tempStationID = in.readString();
                    String tempStationLocation = in.readString();
                    String tempStationName = in.readString();
                    float tempStationLatitude = in.readFloat();
                    float tempStationLongitude = in.readFloat();
                    int tempDeviceType = IDeviceProperties.readDeviceType(in);
                    StreamType tempStreamType = StreamType.valueOf(in.readByte());
                    long tempStartTime = in.readLong();
                    long tempEndTime = in.readLong();

                    // The reply carries no values for the two fields after longitude, so 0.0 and
                    // "None" are filled in.
                    StreamInfo tempStream = new StreamInfo(
                            tempStationName,
                            tempStationLocation,
                            tempStationID,
                            tempDeviceType,
                            tempStationLatitude,
                            tempStationLongitude,
                            0.0,
                            "None",
                            tempStreamType,
                            tempStartTime,
                            tempEndTime);

                    // Identity check works because Collections.emptyList returns the EMPTY_LIST
                    // singleton.
                    if (streamInfoList == Collections.EMPTY_LIST) {
                        streamInfoList = new ArrayList<>();
                    }
                    streamInfoList.add(tempStream);
                }

            } catch (InterruptedIOException ex) {
                // InterruptedIOException and ConnectException are IOExceptions, so they must be
                // caught before the IOException catch.
                DialogUtils.showMessageDialog(
                        null,
                        "An error occured while communicating with the server.\n" + 
                        "Please make sure you are connecting to the correct server and try again. ",
                        ex,
                        "Communication Error",
                        JOptionPane.ERROR_MESSAGE);
                return null;

            } catch (ConnectException ex) {
                DialogUtils.showMessageDialog(null, "Could not connect to server", ex,
                        "Connection Exception", JOptionPane.ERROR_MESSAGE);

                return null;
            } catch (ConnectionClosedException ex) {
                DialogUtils.showMessageDialog(null, "Oops, an error occured while communicating with the server.\n" + "Please try again.",
                        ex, "Communication Error", JOptionPane.ERROR_MESSAGE);

                return null;
            } catch (IOException ex) {
                DialogUtils.showMessageDialog(null, "Oops, an error occured while communicating with the server.\n" + "Please try again.",
                        ex, "Communication Error", JOptionPane.ERROR_MESSAGE);

                return null;
            }
        } finally {
            UtilFns.closeQuietly(networkProtocol);
        }

        return streamInfoList;
    }

    /**
     * Convenience method that wraps {@link #getStreams(edu.valrotra.epo.jamaseis.common.BitFlags)}.
     * @param streamTypes the stream types to be filtered
     * @return all filtered streams or null if something went wrong
     */
    public static List<StreamInfo> getStreams(StreamType... streamTypes)
    {
        // If no stream types are passed, no bit is set and the result is an empty list with no
        // connection made.
        final BitFlags bitFlags = new BitFlags();
        for (StreamType streamType : streamTypes)
        {
            bitFlags.setBit(streamType.getValue());
        }
        return getStreams(bitFlags);
    }
}
