/*
 * Opens a network connection built from the options, reads the recommended settings for one
 * station on it, and closes it whether the read succeeded or threw.
 */
package edu.valrotra.epo.jamaseis.network.sender;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.IOException;

public class RecommendedSettingsConnection {
    public RecommendedSettings getRecommendedSettings(final Options options, final String stationID)
            throws ConnectionClosedException, IOException {
        final NetworkProtocol networkProtocol = new NetworkProtocol(
            options);
        try {
            return new RecommendedSettings(networkProtocol, stationID);
        } finally {
            // Closing here is safe for the returned object, because the constructor has already
            // copied every value into its fields.
            UtilFns.closeQuietly(networkProtocol);
        }
    }
}
