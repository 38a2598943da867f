/*
 * Answers a client's request for the list of available streams. readInput reads the stream-type
 * filter that clients of API version V2 or later send. writeOutput uses whether that filter was
 * set to choose both which streams to list and which reply layout to write. The reply is a stream
 * count followed by a fixed sequence of fields for each stream, so the write order is the wire
 * format.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.BitFlags;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.streamRequester.StreamRequester;
import edu.valrotra.epo.jamaseis.version.ApiVersion;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;
import java.util.List;

public final class StreamRequesterConnection
        extends AbstractProtocolConnection {
    /**
     * Stays null unless readInput saw a client of V2 or later, and writeOutput treats null as the
     * older protocol.
     */
    private BitFlags streamTypeBitFlags;

    public StreamRequesterConnection(final VersionInformation versionInformation,
                                     final String hostname,
                                     final StreamManager streams,
                                     final NetworkConnection networkConnection,
                                     final ServerOptionsManager options) {
        super(versionInformation, hostname, streams, networkConnection, options,
              ConnectionType.STREAM_REQUESTER);
    }

    @Override
    protected boolean readInput()
            throws IOException, ConnectionClosedException {
        final ApiVersion apiVersion = getVersionInformation().getApiVersion();
        if (apiVersion.compareTo(ApiVersion.V2) >= 0) {
            final ProtocolInput in = getProtocolInput();
            // With no input stream, the read is reported as failed and the filter stays unset.
            if (in == null) {
                return false;
            }
            this.streamTypeBitFlags = new BitFlags();
            // for client-API versions >= V2 expect stream-type BitFlags
            this.streamTypeBitFlags.setValue(in.readLong());
        }
        return true;
    }

    @Override
    protected void writeOutput()
            throws IOException, ConnectionClosedException {
        final ProtocolOutput out = getProtocolOutput();
        if (out == null) {
            return;
        }
        List<Stream> streamList;
        // Older clients cannot send a filter, so they get the fixed remote-stream selection.
        if (this.streamTypeBitFlags == null) {
            // for client-API versions < V2 return only remote streams
            streamList =
                    this.streams.getStreams(StreamRequester.REMOTE_STREAM_TYPE_BIT_FLAGS,
                                            null);
        } else {
            // return the streams as requested by the client-API
            streamList =
                    this.streams.getStreams(this.streamTypeBitFlags, null);
        }
        // The count comes first so the reader knows how many records follow.
        out.writeInt(streamList.size());
        for (final Stream curStream : streamList) {
            final StreamInfo info = curStream.getStreamInfo();
            out.writeString(info.getUniqueId());
            out.writeString(info.getLocation());
            out.writeString(info.getName());
            out.writeFloat(info.getLatitude());
            out.writeFloat(info.getLongitude());
            IDeviceProperties.writeDeviceType(out,
                                              info.getDeviceType().getKey());
            // The layouts differ only in their tail: an older client gets one boolean, while a V2
            // or later client gets one type byte followed by the start and end times as longs.
            if (this.streamTypeBitFlags == null) {
                // write connected flag for older versions
                out.writeBoolean(curStream.isConnected());
            } else {
                // write stream-type
                out.writeByte((byte) curStream.getStreamType().getValue());
                // write valid time window of the stream
                out.writeLong(info.getStartTime());
                out.writeLong(info.getEndTime());
            }
        }
    }
}
