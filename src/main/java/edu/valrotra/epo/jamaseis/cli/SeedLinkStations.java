package edu.valrotra.epo.jamaseis.cli;

import com.fendalia.slinkutil.IStaChaNetLoc;
import com.fendalia.slinkutil.SLinkStationHandler;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;

import java.io.IOException;

import nl.knmi.orfeus.seedlink.SLPacket;
import nl.knmi.orfeus.seedlink.SeedLinkException;

/**
 * Code to allow listing stations from a SeedLINK server;
 * executed in a thread so the call may be cancelled
 */
public class SeedLinkStations implements IStaChaNetLoc, Runnable {
    /**
     * Getters for the station, network, location and channel codes delegate to this handler.
     */
    private final SLinkStationHandler handler;
    /**
     * Null until run() gets a station list or fails; written from the packet callback and read
     * through getRetVal().
     */
    private       String              retVal;
    private final AddressInfo         sladdr;

    public SeedLinkStations(AddressInfo sladdr) {
        this.sladdr = sladdr;
        this.handler = new SLinkStationHandler();
    }

    @Override
    public String getChannelCode() {
        return this.handler.getChannelCode();
    }

    @Override
    public String getLocationCode() {
        return this.handler.getLocationCode();
    }

    @Override
    public String getNetworkCode() {
        return this.handler.getNetworkCode();
    }

    /**
     * @return result of {@link #run()}: the value returned by the station
     *  handler, or the error message if the connection failed
     */
    public String getRetVal() {
        return this.retVal;
    }

    @Override
    public String getStationCode() {
        return this.handler.getStationCode();
    }

    @Override
    public String getUniqueId() {
        return this.handler.getUniqueId();
    }

    private boolean isCancelled() {
        return false;
    }

    /**
     * Communicates with the SeedLink server
     *  to retrieve a list of stations
     */
    @Override
    public void run() {
        // Packets arrive here; the station list is taken from the connection's info string, not
        // from the packet.
        SeedLinkClient slclient = new SeedLinkClient(this.sladdr) {
            @Override
            public boolean packetHandler(int seq, SLPacket slpack) throws Exception {
                int type = slpack.getType();

                if (type == -102) {  // stop handling packets
                    return false;

                } else if (type == -101) {  // info packet with the station list
                    SeedLinkStations.this.retVal = SeedLinkStations.this.handler.processStation(slconn.getInfoString());
                }
                return true;
            }
        };
        // set a short network timeout for the client
        slclient.slconn.setNetTimout(5);
        // we just want the program to finish when the requested list is ready
        slclient.slconn.terminateDisconnect();
        slclient.infolevel = "STREAMS";
        try {
            slclient.slconn.connect();
            if (!this.isCancelled()) {
                // run is a blocking call
                slclient.run();
            }
        } catch (SeedLinkException | IOException ex) {
            // An exception replaces any list stored earlier, so retVal holds either the list or
            // the error message.
            this.retVal = ex.getMessage();
        } finally {
            // Closed in finally so the connection is released on failure as well as on success.
            slclient.close();
        }
    }
}
