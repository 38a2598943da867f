/*
 * Answers a properties request from a client. readInput reads a short version number, and
 * writeOutput sends back the receiver SeedLink address only for version 1, followed by the DMC
 * back fill amount as a long. The two methods share the version field, so readInput must store it
 * before writeOutput runs; otherwise the field is still zero and no address is written.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

public class PropertiesRequesterConnection extends AbstractProtocolConnection
    implements TimeConstants {

    //----- Members
    private short version;

    //----- Construction
    public PropertiesRequesterConnection(VersionInformation versionInformation,
            String hostname, StreamManager streams,
            NetworkConnection networkConnection, ServerOptionsManager options,
            ConnectionType connectionType) {
        super(versionInformation, hostname, streams, networkConnection, options,
                connectionType);
    }

    @Override
    protected boolean readInput() throws IOException, ConnectionClosedException {
        ProtocolInput in = getProtocolInput();
        // With no input stream, reading stops with false and version is not changed.
        if (in == null) {
            return false;
        }

        //----- Read the requested properties version
        version = in.readShort();
        return true;
    }

    /**
     * Writes the receiver SeedLink address (for version 1 requests) followed
     * by the DMC back fill amount.
     *
     * @throws IOException
     * @throws ConnectionClosedException
     */
    @Override
    protected void writeOutput() throws IOException,
            ConnectionClosedException {

        ProtocolOutput out = getProtocolOutput();

        // With no output stream nothing is sent, not even the back fill amount.
        if (out == null) {
            return;
        }

        // For example, a version 1 request gets a string and then a long, while version 0 or 2
        // gets only the long.
        switch (version) {
            case 1:
                out.writeString(options.getReceiverSeedLinkAddress());
                break;
            default:
                break;
        }

        out.writeLong(options.getDmcBackFillAmount());
    }
}
