package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.network.receiver.ReceiverConnection;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

/**
 * Class to connect to a SeedLink source using {@link ReceiverConnection}.
 */
public class DmcRecvSeedLinkClient extends AbstractDmcClient {

    private final ReceiverConnection receiverConnection;

    /**
     * Sets up but does not run the client.
     *
     * @param dmcSource			DMCDataSource
     * @param serverAddress		Server Address
     */
    public DmcRecvSeedLinkClient(DMCDataSource dmcSource, AddressInfo serverAddress) {
        // The DMCRCVSL prefix tells receiver-based SeedLink log lines apart from DMCSL and DMCWS.
        super(dmcSource, AbstractDmcClient.getDefaultLoglabel("DMCRCVSL", dmcSource));
        receiverConnection = new ReceiverConnection(dmcSource, serverAddress);
    }

    /**
     * Calls {@link ReceiverConnection#run()} on {@link #receiverConnection}.
     */
    @Override
    public void run() {
        // -1 is the value both SeedLink clients set. It is distinct from the countdown seconds and
        // the 0 and -2 to -4 codes of the polling client.
        getSource().setTimeToNextQuery(-1);
        // Logging is done by receiverConnection.
        receiverConnection.run();
    }
}
