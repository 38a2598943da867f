package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

/**
 * Tells a sending station where to start sending, how often to send, and how far back to backfill.
 */
final public class RecommendedSettingsConnection extends AbstractProtocolConnection implements TimeConstants {

    private volatile String stationID;

    public RecommendedSettingsConnection(final VersionInformation versionInformation, final String hostname,
            final StreamManager streams, final NetworkConnection networkConnection,
            final ServerOptionsManager options) {

        super(versionInformation, hostname, streams, networkConnection, options,
                ConnectionType.RECOMMENDED_SETTINGS);
    }

    @Override
    public String getUniqueId() {
        return stationID;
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

        return true;
    }

    /**
     * Sends the recommended settings for the associated station to the client.
     * 
     */
    @Override
    protected void writeOutput() throws IOException, ConnectionClosedException {

        final ProtocolOutput out = getProtocolOutput();
        if (out == null) {
            return;
        }

        // Stays 0 when the id is empty or the lookup fails, and is then raised to the backfill
        // start below.
        long lastTimeStamp = 0;
        try {
            // Get the last time stamp of the station
            if (stationID.length() != 0) {
                final Stream stream = streams.getStream(stationID, Long.MIN_VALUE);
                lastTimeStamp = stream.getDataManager().getLastTimeStamp();
            }
        } catch (Exception ex) {
            logInfo("no stream");
        }

        // If the last time stamp is before the back fill start, use the back fill start
        final long amountOfMillisToBackFill = options.getSenderBackFillAmount();
        final long backfillStart = System.currentTimeMillis() - amountOfMillisToBackFill;
        if (lastTimeStamp < backfillStart) {
            lastTimeStamp = backfillStart;
        }

        // Write the time stamp the station should start sending data from
        out.writeLong(lastTimeStamp);

        out.writeByte(options.getSenderSendDataPeriod());

        out.writeLong(amountOfMillisToBackFill);
    }
}
