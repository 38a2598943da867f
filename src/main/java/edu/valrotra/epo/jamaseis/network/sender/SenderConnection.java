/*
 * Long-running task that keeps one data source connected to the jAmaseis server. Each pass opens a
 * connection to verify the sender and closes it. If verification succeeds, it fetches recommended
 * settings on a second connection and streams data on a third through SenderProtocol.go. After
 * that it marks the source disconnected and sleeps for a reconnect delay that grows on each retry.
 * The loop repeats while the data source is wanted, and a bad password or an unregistered username
 * ends it for good.
 */
package edu.valrotra.epo.jamaseis.network.sender;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.exceptions.ProtocolException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.apache.logging.log4j.Logger;

public final class SenderConnection implements Runnable, TimeConstants {

    private static final Logger logger = JamaseisLog.getLogger(
        SenderConnection.class);

    /**
     * Upper bound for the reconnect delay. The delay stops growing once the next step would pass
     * this value.
     */
    private static final long MAX_RECONNECT_TIME_IN_MILLIS = 3600000L;// one hour in milliseconds.

    /**
     * Drawn once per connection from [2, 3), so different senders' retry delays grow at different
     * rates.
     */
    private double delayScaleFactor;

    /** Data source */
    private final IDataSource dataSource;

    private final String logLabel;

    /**
     * @param dataSource
     */
    public SenderConnection(final IDataSource dataSource) {
        this.dataSource = dataSource;
        this.logLabel = "(S-" + dataSource.getSourceProperties().getUniqueId()
            .toString() + ") ";

        final Random random = new Random();
        //Random number between 2 and 3
        this.delayScaleFactor = random.nextDouble() + 2;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Only Observable sources get this hook. An UNWANTED update interrupts this thread to end
        // a sleep or a blocking call early.
        if (this.dataSource instanceof Observable) {
            // Use an observer to detect when the sender has become unwanted.
            final Thread thread = Thread.currentThread();
            final Observer observer = new Observer() {

                @Override
                public void update(
                        final Observable o,
                        final Object arg) {
                    if (arg == DataSource.updateType.UNWANTED) {
                        thread.interrupt();
                    }
                }
            };
            ((Observable) this.dataSource).addObserver(observer);
        }
        final Options options = this.dataSource.getOptions();
        final AddressInfo serverAddress = options.getServerAddress();
        // Starting backoff, which is raised after each wait and reset after a long session.
        int curReconnectTime = options.getReconnectTime();

        do {
            logger.info("{}Attempting to connect to {}", this.logLabel,
                serverAddress);

            SenderProtocol senderProtocol = null;
            ReturnMessage returnMessage = null;
            boolean verifiedFlag = false;
            final long startTime = System.currentTimeMillis();
            try {
                senderProtocol = new SenderProtocol(this.dataSource,
                    new NetworkProtocol(options), null);
                // The verification connection is closed and nulled right away, so the finally
                // block only cleans up the sending connection, or a verification connection that
                // failed.
                returnMessage = senderProtocol.verifySender();
                senderProtocol.close();
                senderProtocol = null;
                final ResponseMessage responseMessage = returnMessage.getResponseMessage();
                switch (responseMessage) {
                    case NO_ERRORS_OCCURED:
                    // A station information mismatch still counts as verified and goes on to
                    // sending.
                    case STATION_INFORMATION_MISMATCH:
                        verifiedFlag = true;
                        break;

                    case BAD_PASSWORD:
                    case USERNAME_NOT_REGISTERED:
                        logger.warn("{}Return of Sender Procol: {}",
                            this.logLabel, responseMessage);
                        // Returning ends the task with no retry, because these answers won't
                        // change by reconnecting.
                        return;

                    // Any other response skips sending and falls through to the logging and the
                    // backoff wait.
                    default:
                }
                if (verifiedFlag) {
                    // Settings are fetched fresh on each pass, so the sending protocol gets the
                    // server's current timestamp and backfill.
                    final RecommendedSettings recommendedSettings = new RecommendedSettingsConnection()
                        .getRecommendedSettings(options,
                            this.dataSource.getUniqueId());
                    senderProtocol = new SenderProtocol(this.dataSource,
                        new NetworkProtocol(options), recommendedSettings);
                    returnMessage = senderProtocol.go();
                }
                logger.info("{}Return of Sender Procol: {}", this.logLabel,
                    responseMessage);
                // returnMessage is from go() when sending ran, otherwise from verification.
                logger.info("{}The associated message with the return is: {}",
                    this.logLabel, returnMessage.getMessage());
            } catch (final ConnectionClosedException ex) {
                logger.warn(
                    "Connection closed, could not get recommended settings for {}: {}",
                    this.dataSource.getUniqueId(), ex);
            } catch (final ProtocolException ex) {
                logger.warn(
                    "Protocol error, could not get recommended settings for {}: {}",
                    this.dataSource.getUniqueId(), ex);
            } catch (final IOException ex) {
                logger.warn(
                    "Connection I/O error, could not get recommended settings for {}: {}",
                    this.dataSource.getUniqueId(), ex);
            } catch (final Exception ex) {
                logger.warn(
                    "Connection error, could not get recommended settings for {}",
                    this.dataSource.getUniqueId(), ex);
            } finally {
                if (senderProtocol != null) {
                    try {
                        senderProtocol.disconnect();
                    } catch (final IOException ex) {
                    }
                    UtilFns.closeQuietly(senderProtocol);
                }
            }

            if (this.dataSource.isNetworkConnected()) {
                final long endTime = System.currentTimeMillis();
                logger.info("{}Disconnected from jAmaseis network",
                    this.logLabel);
                // A session that lasted longer than the timeout resets the backoff. For example,
                // after a two-hour session the next wait is the configured reconnect time again,
                // not the grown value.
                if (endTime - startTime > options.getTimeout()) {
                    // reset reconnect time if connected, then disconnected, so as
                    // to make sure the user does not wait any longer than he
                    // should for a reconnect. Just in case we timed out, and the
                    // timeout is large, or if the socket closed for any other
                    // reason.
                    curReconnectTime = options.getReconnectTime();
                }
                this.dataSource.setNetworkConnected(false);
            }
            if (this.dataSource.isWanted()) {
                try {
                    logger.info(
                        "{}Waiting {} seconds before trying to reconnect to {}.",
                        this.logLabel, curReconnectTime / 1000L,
                        options.getServerAddress());
                    // Interrupting this sleep, such as from the observer, skips this pass's
                    // growth, and then the loop condition re-checks isWanted.
                    Thread.sleep(curReconnectTime);
                    // For example, 10000 ms with factor 2.5 grows to 25000, then 62500, and so on.
                    // The compound assignment truncates to int, and growth stops before a step
                    // would exceed one hour.
                    if (curReconnectTime * this.delayScaleFactor <= MAX_RECONNECT_TIME_IN_MILLIS) {
                        curReconnectTime *= this.delayScaleFactor;
                    }
                } catch (final InterruptedException ex) {
                    // ignore this
                }
            }
        } while (this.dataSource.isWanted());
    }
}
