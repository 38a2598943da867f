/*
 * Replies to a version check with the server version string followed by the configured download
 * site.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.version.VersionInformation;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.IOException;

public class VersionCheckerConnection extends AbstractProtocolConnection {
    public VersionCheckerConnection(final VersionInformation versionInformation, final String hostname,
                                    final StreamManager streams, final NetworkConnection networkConnection,
                                    final ServerOptionsManager options) {
        super(versionInformation, hostname, streams, networkConnection, options,
              ConnectionType.VERSION_CHECKER);
    }

    @Override
    protected void writeOutput()
            throws IOException, ConnectionClosedException {
        final ProtocolOutput out = getProtocolOutput();
        if (out == null) {
            return;
        }
        // These two strings form the whole reply, version first, and the reader must take them in
        // that order.
        out.writeString(VersionManager.getVersion());
        out.writeString(this.options.getDownloadSite());
    }
}
