/*
 * Checks a sender's credentials from the command line: main builds an instance from a unique id
 * and password, run() asks the server to verify it, and the result is printed. The instance is
 * passed to SenderProtocol as both its data source and its source properties, so only the id and
 * password carry real data. run() stores the server's ReturnMessage, which isVerified(),
 * getReturnMessage() and getSourceProperties() then read. Those three must be called after run(),
 * because until then, or after a failed run, the message is null.
 */
package edu.valrotra.epo.jamaseis.cli;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.network.sender.SenderProtocol;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.IOException;
import java.util.Collections;

import org.apache.logging.log4j.Logger;

/**
 * Apart from uniqueId and password, every ISourceProperties and IDataSource method returns a fixed
 * empty, zero, false or true value, and the callbacks do nothing.
 */
public class SenderProtocolCheck implements IDataSource, ISourceProperties {
    private final static Logger logger = JamaseisLog.getLogger(SenderProtocolCheck.class);

    /**
     * Exactly two arguments are required, the unique id then the password; any other count prints
     * the usage line and exits without contacting the server.
     */
    public static void main (String args[]) {
        if (args.length != 2) {
            System.out.printf("Usage: %s uniqueId password\n", SenderProtocolCheck.class);
            return;
        }
        SenderProtocolCheck spc = new SenderProtocolCheck(args[0], args[1]);
        spc.run();
        // Verified covers both a clean reply and a station information mismatch; the printed
        // properties come from the reply when it carries them.
        if (spc.isVerified()) {
            System.out.println(spc.getSourceProperties());
        } else if (spc.getReturnMessage() != null) {
            // a failed connection has already been logged by run()
            System.out.println(spc.getReturnMessage().getResponseMessage());
        }
    }
    /**
     * Set only by a successful verifySender call; it stays null when run() catches an exception.
     */
    private       ReturnMessage    message;
    private final String           password;
    /**
     * Kept as a field so the finally block in run() can close whatever protocol was created.
     */
    private       SenderProtocol   senderProtocol;
    private final String           uniqueId;

    public SenderProtocolCheck(String uniqueId, String password) {
        this.uniqueId = uniqueId;
        this.password = password;
    }

    /**
     * @return an empty collection
     */
    @Override
    public Iterable<Segment> getAllSince(long timestamp) {
        return Collections.<Segment>emptyList();
    }

    @Override
    public String getChannelCode() {
        return "";
    }

    @Override
    public String getComparatorObject() {
        return "";
    }

    @Override
    public IDeviceProperties getDeviceType() {
        return IDeviceProperties.UNKNOWN;
    }

    @Override
    public double getElevation() {
        return 0;
    }

    @Override
    public float getLatitude() {
        return 0;
    }

    @Override
    public String getLocation() {
        return "";
    }

    @Override
    public String getLocationCode() {
        return "";
    }

    @Override
    public float getLongitude() {
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getNetworkCode() {
        return "";
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    public ReturnMessage getReturnMessage() {
        return this.message;
    }

    @Override
    public int getScreenShotInterval() {
        return 0;
    }

    /**
     * @return {@code this} unless a {@link ReturnMessage} object has been returned,
     *  when it returns the object contained in the message object
     */
    @Override
    public ISourceProperties getSourceProperties() {
        // A null message, as before run() or after a failed run, falls through to return this
        // object.
        if (this.message != null) {
            Object messageObject = message.getMessageObject();
            // instanceof also rejects a null message object, which also leads to returning this.
            if (messageObject instanceof ISourceProperties) {
                return (ISourceProperties)messageObject;
            }
        }
        return this;
    }

    @Override
    public String getSourceType() {
        return "";
    }

    @Override
    public String getStationCode() {
        return "";
    }

    @Override
    public long getTimeOffset() {
        return 0L;
    }

    @Override
    public String getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public boolean isNetworkConnected() {
        return false;
    }

    @Override
    public boolean isSendingData() {
        return true;
    }

    @Override
    public boolean isSendingScreenshots() {
        return false;
    }

    /**
     * @return {@code true} when {@link #message} indicates that the sender is/was
     *  validated
     */
    public boolean isVerified() {
        boolean verified = false;
        if (this.message != null) {
            // Both listed responses fall through to set verified; every other response leaves it
            // false.
            switch (this.message.getResponseMessage()) {
                case NO_ERRORS_OCCURED:
                case STATION_INFORMATION_MISMATCH:
                    verified = true;
            }
        }
        return verified;
    }

    @Override
    public boolean isWanted() {
        return true;
    }

    @Override
    public void registerSamplesSent(int samplesSent) {
    }

    public void run() {
        try {
            // The protocol uses the global options through a new NetworkProtocol; the third
            // argument is passed as null.
            senderProtocol = new SenderProtocol(this, new NetworkProtocol(JamaseisOptions
                    .getInstance()), null);
            message = senderProtocol.verifySender();
        } catch (ConnectionClosedException | IOException ex) {
            logger.warn("could not verify sender: {}", ex.getMessage());
        } catch (Exception ex) {
            logger.warn("could not verify sender", ex);
        } finally {
            // Runs on success and on failure, so the protocol is closed once verification ends.
            UtilFns.closeQuietly(senderProtocol);
        }
    }

    @Override
    public void setNetworkConnected(boolean isConnected) {
    }

    @Override
    public void waitForData(long timestamp, long timeout) {
    }

}
