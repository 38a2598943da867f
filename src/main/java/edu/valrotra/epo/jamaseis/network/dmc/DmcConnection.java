package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;

import org.apache.logging.log4j.Logger;

/**
 *
 * Creates a connection to a single {@link DMCDataSource}, allowing data of the given source to be retrieved through one
 * of the many supported methods (SeedLink, HTTP, etc).
 *
 */
public final class DmcConnection implements Runnable {

    // Logger
    private static final Logger logger = JamaseisLog.getLogger(DmcConnection.class);

    /**
     * Compared with getConnectionType(). Any value other than WS or SL, including NORMAL, takes
     * the default branch.
     */
    public static final int CONNECTION_TYPE_NORMAL = 0;
    public static final int CONNECTION_TYPE_WS = 1;
    public static final int CONNECTION_TYPE_SL = 2;

    private final DmcCommunication dmcCommunication;
    private final DMCDataSource dmcSource;
    private final AddressInfo sladdr;

    /**
     * Sets up the connection, but does not initiate it.
     *
     * @param dmcSource		DMCDataSource already configured for data input
     */
    public DmcConnection(DMCDataSource dmcSource) {
        this.dmcSource = dmcSource;

        // Resolve which SeedLink address to use
        final DmcSourceProperties sourceProperties = (DmcSourceProperties)dmcSource.getSourceProperties();
        final String sladdrText = sourceProperties.getSladdr();
        // An empty per-source address means the global SeedLink address from the options.
        if ( sladdrText.isEmpty() )
            sladdr = JamaseisOptions.getInstance().getSeedLinkAddress();
        else
            sladdr = new AddressInfo(sladdrText);

        // Resolve which Web Services address(es) to use
        String wsStationBaseUrl = sourceProperties.getWsStationBaseUrl();
        String wsDataselectBaseUrl = sourceProperties.getWsDataselectBaseUrl();

        // Web services use the resolved SeedLink address text, so this is the global one whenever
        // the source leaves it empty.
        dmcCommunication = DmcCommunication.createDmcCommunication(sladdr.getText(), wsStationBaseUrl, wsDataselectBaseUrl);
    }

    private IDmcClient createDmcSeedLinkClient() {
        final IDmcClient client;
        final JamaseisOptions options = JamaseisOptions.getInstance();
        // Only 1 tries the receiver SeedLink path. Every other value uses the plain SeedLink
        // client.
        switch ( options.getDmcRecvSeedLink() ) {
            case 1:
                // Try to get ReceiverSeedLinkAddress from VersionChecker
                final AddressInfo serverAddress = VersionCheckerThread.getInstance().getPropertiesRequester().getReceiverSeedLinkAddress();
                if ( serverAddress != null ) {
                    client = new DmcRecvSeedLinkClient(dmcSource, serverAddress);
                    break;
                }
                // HTTP is not available. turn off the property and fall through to regular SeedLink client.
                logger.info("DMC SeedLink HTTP is not available for {}", dmcSource);
                // Switching the option to 0 affects later connections too: they go straight to
                // plain SeedLink without asking the requester again.
                options.setDmcRecvSeedLink(0);

                //$FALL-THROUGH$
            default:
                // Regular SeedLink client
                client = new DmcSeedLinkClient(dmcSource, sladdr);
                break;
        }

        return client;
    }

    /**
     * Initiates the connection, building the client chain,
     * and beginning operation.  This method blocks until all work
     * for the connection is complete.
     */
    @Override
    public void run() {

        // An unwanted source builds no client and returns at once.
        if ( ! dmcSource.isWanted() )
            return;

        final IDmcClient client;

        // DMC Web Services Client
        switch ( dmcCommunication.getConnectionType() ) {
            case CONNECTION_TYPE_WS:
                client = new DmcWebServicesClient(dmcSource, dmcCommunication);
                break;
            case CONNECTION_TYPE_SL:    // SeedLink only
                client = createDmcSeedLinkClient();
                break;
            default:
                // Check whether user has entered DMC Web Services Polling Requester Username. If one exists, do not start DMC Web Services background thread.
                JamaseisOptions options = JamaseisOptions.getInstance();
                // A non-empty polling username selects pure web services polling, with no SeedLink
                // stream.
                if ( options.getWebServicesPollingUsername().length() != 0 )
                    client = new DmcWebServicesClient(dmcSource, dmcCommunication);
                else
                    client = new DmcClientWithWS(createDmcSeedLinkClient(), dmcCommunication); //Client handling filling in of gaps by connection to DMC Web Services
                break;
        }

        // Log entry for connection
        client.logStart();

        // Run the connection. Returns when all work is complete. Will block.
        client.run();

    }
}
