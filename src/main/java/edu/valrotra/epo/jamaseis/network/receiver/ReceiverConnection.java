package edu.valrotra.epo.jamaseis.network.receiver;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.receiver.ReceiverStatus;

import java.util.Random;

import org.apache.logging.log4j.Logger;

/**
 * This class attempts to connect to a specified server, and if successful, reads
 * data messages from a specified client based on the source name given, and
 * gives them to a Data Manager.
 */
public final class ReceiverConnection implements Runnable, TimeConstants {

    private static final Logger logger = JamaseisLog.getLogger(ReceiverConnection.class);

    /**
     * Upper limit of the reconnect delay (one hour)
     */
    private static final long MAX_RECONNECT_TIME_IN_MILLIS = 3600000L;
    /**
     * Factor by which the reconnect delay grows after each attempt
     */
    private final double delayScaleFactor;

    private final String logLabel;

    private final ReceiverStatus remoteDataSource;

    private final AddressInfo serverAddress;

    /**
     * @param remoteDataSource Source of the data receiver is trying to connect
     * to.
     * @param serverAddress address of the server to connect to
     */
    public ReceiverConnection(ReceiverStatus remoteDataSource, AddressInfo serverAddress) {

        this.remoteDataSource = remoteDataSource;
        this.serverAddress = serverAddress;

        // Prefix for every log line of this receiver, e.g. "(R-" + id + ") ".
        logLabel = "(R-" + remoteDataSource.getSourceProperties().getUniqueId().toString() + ") ";

        Random random = new Random();
        // Gives a factor in [2.0, 3.0), so receivers started together grow their delays at
        // different rates.
        delayScaleFactor = random.nextDouble() + 2.0;
    }

    /**
     * Loops until it can make a connection to the server. Once connected, it
     * loops for incoming messages and process them. If the connection fails at
     * anytime, the loop is broken out of and tries to connect again.
     */
    @Override
    public void run() {

        // we want to grab this at the time we start
        JamaseisOptions options = JamaseisOptions.getInstance();
        // Taken once per run(); later option changes do not reach this loop.
        int curReconnectTime = options.getReconnectTime(); // starts off with default set reconnect time

        // ======================================================================
        // RECEIVER THREAD LOOP
        // ======================================================================
        NetworkProtocol networkProtocol = null;
        while (remoteDataSource.isWanted()) {

            logger.info("{}Attempting to connect to {}", logLabel, serverAddress);
            // Taken before connecting, so the connected time measured below includes the connect
            // attempt.
            long startTime = System.currentTimeMillis();

            try {

                networkProtocol = new NetworkProtocol(serverAddress, JamaseisOptions.getInstance());

                ReturnMessage returnMessage = new ReceiverProtocol(networkProtocol, remoteDataSource, logLabel).go();
                logger.info("{}Return of Receiver Protocol: {}", logLabel, returnMessage.getResponseMessage());
                logger.info("{}The associated message with the return is: {}", logLabel, returnMessage.getMessage());

            } catch (Exception ex) {
                // Receiver protocol has it's own connection closed handling, 
                // but if something goes wrong here, it could be a SeismicDataException
                // while attempting to add the Receiver protocol data to the Data Manager.
                // In this case the data could not be added to the Data Manager, which
                // probably shouldn't happen. but in any case we log it.
                logger.error(logLabel + "A seismic data exception occured. This can only occur here if something could not be added to the data manager.", ex);
            } finally {
                // Runs after both a normal return and an exception, so every attempt closes its
                // connection.
                UtilFns.closeQuietly(networkProtocol);
                // Cleared so that, if the next constructor throws, this finally block does not
                // close the old connection a second time.
                networkProtocol = null;
            }

            // If we got to this part, the connection was closed... 
            // IF WE WERE EVEN CONNECTED to the network!
            if (remoteDataSource.isNetworkConnected()) {
                long endTime = System.currentTimeMillis();
                logger.info("{}Disconnected from jAmaseis network", logLabel);

                // If the client has been connected for longer than the
                // timeout time, reset the reconnect time.
                if ((endTime - startTime) > options.getTimeout()) {
                    // A session that outlasted the timeout starts the backoff again from the
                    // configured reconnect time.
                    curReconnectTime = options.getReconnectTime();
                }

                remoteDataSource.setNetworkConnected(false);
            }

            /**
             * Wait before the next connection attempt.
             */
            if (remoteDataSource.isWanted()) {
                try {

                    logger.info("{}Waiting {} seconds before trying to reconnect to {}.", logLabel, (curReconnectTime / 1000), serverAddress);
                    // An interrupt only ends the wait early; the delay does not grow, and the loop
                    // checks isWanted again.
                    Thread.sleep(curReconnectTime);

                    /**
                     * Increase the time for the next attempt. Keep increasing
                     * the time until we get to
                     * <code>MAX_RECONNECT_TIME_IN_MILLIS</code>
                     */
                    if ((curReconnectTime * delayScaleFactor) <= MAX_RECONNECT_TIME_IN_MILLIS) {
                        // The double product is narrowed back to int. Example: 10000 ms with
                        // factor 2.5 gives 25000, 62500, 156250, 390625, 976562, 2441405; the next
                        // value would pass one hour, so the delay stays at 2441405.
                        curReconnectTime *= delayScaleFactor;
                    }

                } catch (InterruptedException ie) {
                }
            }

        } // end of while loop
    }
}
