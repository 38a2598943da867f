package edu.valrotra.epo.jamaseis.network.dmc;

import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;

import java.util.Iterator;

/**
 * Class to get {@link Segment}s from a DMC web services source.
 */
public class DmcWebServicesClient extends DmcPollingClient {

    private final DmcCommunication dmcCommunication;

    /**
     * Sets up but does not run the client.
     *
     * @param dmcSource			DMCDataSource
     * @param dmcCommunication	DmcCommunication
     */
    public DmcWebServicesClient(DMCDataSource dmcSource, DmcCommunication dmcCommunication) {
        super(dmcSource, AbstractDmcClient.getDefaultLoglabel("DMCWS", dmcSource));
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    public String getHost() {
        // The dataselect base URL also serves as the host for the polling interval query.
        return dmcCommunication.getWsDataselectBaseUrl();
    }

    /**
     * Gets the segments of this source for the given time range from {@link DmcCommunication}.
     */
    @Override
    public Iterator<Segment> getSegments(long startTime, long endTime) {
        // The inclusive time range is passed through unchanged.
        return dmcCommunication.getSegments(getSource().getSourceProperties(), startTime, endTime);
    }
}
