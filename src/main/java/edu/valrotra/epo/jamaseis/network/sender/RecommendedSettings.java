/*
 * Fetches the per-station sending settings from the server and keeps them for the sender. The
 * constructor does the whole exchange on a connection it is given: it announces the
 * recommended-settings connection type, sends the station ID, checks the reply, and then reads a
 * timestamp, a one-byte data message period and a backfill duration in that order. A stored
 * timestamp of zero is replaced by a start time derived from the backfill duration. After that
 * only the timestamp can change, through its setter.
 */
package edu.valrotra.epo.jamaseis.network.sender;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.exceptions.ProtocolException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;

import java.io.IOException;

public class RecommendedSettings {
    /**
     * Amount of time to backfill
     */
    private final long amountOfMillisToBackFill;

    /**
     * Data message time period
     */
    private final byte dataMessagePeriod;

    /**
     * Beginning timestamp
     */
    private long lastTimeStamp;

    /**
     * @param networkProtocol
     * @param stationID
     */
    public RecommendedSettings(
            final NetworkProtocol networkProtocol, final String stationID)
            throws ConnectionClosedException, IOException {
        networkProtocol.connectAs(ConnectionType.RECOMMENDED_SETTINGS);
        // The station ID must follow the connection type, because the server's reply refers to
        // this station.
        networkProtocol.getProtocolOutput().writeString(stationID);
        final ReturnMessage response = networkProtocol.getReturnMessage();
        // Any reply other than no errors ends construction with the server's message, so no
        // settings object exists with half-read fields.
        if (response.getResponseMessage() != ResponseMessage.NO_ERRORS_OCCURED) {
            throw new ProtocolException(response.getMessage());
        }
        final ProtocolInput in = networkProtocol.getProtocolInput();
        // The three reads must stay in this order: long, byte, long. Any other order would misread
        // the stream.
        long lastTimeStamp = in.readLong();
        this.dataMessagePeriod = in.readByte();
        this.amountOfMillisToBackFill = in.readLong();

        // For example, with a backfill of 600000 ms, sending starts from ten minutes before the
        // current clock.
        if (lastTimeStamp == 0) {
            // No previous timestamp: start the recommended backfill amount ago.
            lastTimeStamp = System.currentTimeMillis()
                    - this.amountOfMillisToBackFill;
        }
        this.lastTimeStamp = lastTimeStamp;
    }

    /**
     * @return the amountOfMillisToBackFill
     */
    public long getAmountOfMillisToBackFill() {
        return this.amountOfMillisToBackFill;
    }

    /**
     * @return the dataMessagePeriod
     */
    public byte getDataMessagePeriod() {
        return this.dataMessagePeriod;
    }

    /**
     * @return the lastTimeStamp
     */
    public long getLastTimeStamp() {
        return this.lastTimeStamp;
    }

    /**
     * @param lastTimeStamp the lastTimeStamp to set
     */
    public void setLastTimeStamp(final long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

}
