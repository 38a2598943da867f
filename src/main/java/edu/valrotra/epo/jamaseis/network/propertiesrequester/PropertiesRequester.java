package edu.valrotra.epo.jamaseis.network.propertiesrequester;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.Options;

import org.apache.logging.log4j.Logger;

/**
 * Connects to the server and retrieves receiver properties
 * Server  needs to know what version of properties
 * the client is expecting, so send the version number of the
 * properties exchange
 */
public class PropertiesRequester implements Runnable, TextConstants, TimeConstants {

    /**
     * The public constructor always uses this version, so the server is always asked for version 1
     * of the exchange.
     */
    private final static short DEFAULT_VERSION = 1;
    private static final Logger logger = JamaseisLog.getLogger(PropertiesRequester.class);

    private final Options options;

    /**
     * One shared instance holds the fallback values: the default backfill from JamaseisProperties
     * and no SeedLink address.
     */
    private final PropertiesRequesterResult resultDefault;

    /** This is the result coming from a thread, so lets not make a copy,
     * since there isn't a need to 'protect' it.  So we mark it as volatile
     * so that the 'most up to date' value will be in here.  The only place
     * where the result is being set is the setResult method.
     */
    private volatile PropertiesRequesterResult _result; 

    /**
     * The server is sent this value, and it also decides which version-specific fields are read
     * from the reply.
     */
    private final short version;

    private PropertiesRequester(Options options, short version) {

        this.options = options;
        this.version = version;

        resultDefault = new PropertiesRequesterResultHolder();
        // Stores the default values so that the getter never returns null, even before run() has
        // been called.
        setResult(null);
    }

    public PropertiesRequester(Options options) {
        this(options, DEFAULT_VERSION);
    }

    /** This can be called asynchronously from another thread (using run())
     * 
     * This gives the current properties request result back to one, so that
     * one can see if in fact if it is done the requesting the properties.
     * 
     * @return the current result, or the default values if none was received
     */
    public PropertiesRequesterResult getPropertiesRequesterResult() {
        // Until run() reaches a successful reply this is the shared default instance; after that
        // it is a fixed copy of the values received.
        return _result;
    }

    // ========================================================================
    // Runner
    // ========================================================================

    /**
     * If there is an error it will print out an error to the log file.
     * Only concerned with getting properties back so that we can connect
     * to the default network.
     */
    @Override
    public void run() {

        // Resets to the defaults at the start of every run, so a reader sees the defaults, not an
        // older reply, while a request is in progress.
        setResult(null);

        NetworkProtocol networkProtocol = null;
        try {

            // we don't want to be referencing this.result all the time
            // since it might change.
            PropertiesRequesterResultBuilder result = new PropertiesRequesterResultBuilder(resultDefault);

            networkProtocol = new NetworkProtocol(options);
            // The version must follow the connect handshake, since the server reads it as the
            // first value of this connection type.
            networkProtocol.connectAs(ConnectionType.PROPERTIES_REQUESTER);

            networkProtocol.getProtocolOutput().writeShort(version);

            /**
             * @todo sanity check here to see if version set on server
             * works out on client!.  Same thing on client side.
             */
            ReturnMessage connectAsRet = networkProtocol.getReturnMessage();
            ResponseMessage responseMessage;
            // Any reply code other than NO_ERRORS_OCCURED leaves the defaults in place and only
            // logs that code.
            if ((responseMessage = connectAsRet.getResponseMessage()) == ResponseMessage.NO_ERRORS_OCCURED) {

                ProtocolInput in = networkProtocol.getProtocolInput();
                // Reads the fields of each version in the order the server writes them; an unknown
                // version reads none of these fields.
                switch (version) {
                    case 1:
                        // here you would update the 'result'
                        result.setReceiverSeedLinkAddress(in.readString());
                        break;
                    default:
                        break;
                }

                /**
                 * MAKE SURE LAST PARAM TO AVOID BUFFERING UNDERFLOW!!!!!!!!!!!
                 */
                result.setDmcBackFillAmount(in.readLong());

                // Published only after every field has been read, so readers never see a
                // half-filled result.
                setResult(result);

            } else {
                // The requester's result stays at the defaults.
                logger.warn(responseMessage);
            }

        } catch (Exception ex) {

            // On any failure the defaults set at the start of run() remain.
            logger.info(ex.getLocalizedMessage());
        } finally {
            UtilFns.closeQuietly(networkProtocol);
        }
    }

    /** This is the ONLY place where 'result' is being set
     * 
     * If passed in null, then the 'resultDefault' is being used.
     * It is by default a PropertiesRequesterResultHolder so that
     * it can't be changed.
     * 
     * @param result the result to store, or null for the default values
     */
    private final void setResult(PropertiesRequesterResult result) {

        // A null argument selects the shared default instance instead of a new object.
        if (result == null) {
            result = resultDefault;
        } else {
            // MAKING A COPY SO THAT IF THE ORIGINAL ONE CHANGES THIS ONE 
            // DOESN"T.
            result = new PropertiesRequesterResultHolder(result);
        }

        // now we are just pointing at the value, 
        _result = result;
    }

    @Override
    public String toString() {

        // we don't need to be 'in sync' here so don't bother... we point at one.
        PropertiesRequesterResult result = _result;

        // NOTE: if _result is null then we are pointing to the 
        //       default values
        if (result == null) {
            // Falls back to the defaults, matching what the getter would report.
            result = resultDefault;
        }
        return result.toString();
    }
}
