/*
 * Connects in the background to a SeedLink server at the given address and asks for stream-level
 * info. It returns the text the supplied station processor makes from the info response, or an
 * error message. The anonymous client subclass writes that result from its packet callback while
 * run() drives the session.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import com.fendalia.slinkutil.ISLinkStationProcessor;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;

import java.io.IOException;

import javax.swing.SwingWorker;

import nl.knmi.orfeus.seedlink.SLPacket;
import nl.knmi.orfeus.seedlink.SeedLinkException;

public class SeedLinkStationsWorker extends SwingWorker<String, Void> {
    
    private final ISLinkStationProcessor processor;
    /**
     * Starts as the default error text. The packet handler or a connection exception overwrites
     * it, and the final value is returned as is.
     */
    private String retVal;
    private final AddressInfo sladdr;
    
    public SeedLinkStationsWorker(final AddressInfo sladdr, final ISLinkStationProcessor processor) {
        this.sladdr = sladdr;
        this.processor = processor;
    }

    @Override
    protected String doInBackground()  {
        
        final SeedLinkClient slclient;
        
        //default to error
        retVal = "Unable to get stations";
        
        slclient = new SeedLinkClient(sladdr){
            @Override
            public boolean packetHandler(int sequence, SLPacket packet) throws Exception {
                int blk=packet.getType();
                // -102 stops packet handling, -101 carries the station info
                if (blk==-102) {
                    return false;
                }
                else if (blk==-101){
                    // Each info packet replaces the previous result, so only the last one
                    // processed is returned.
                    retVal = processor.processStation(slconn.getInfoString());
                }
                return true;
            }
        };

        slclient.slconn.setNetTimout(5);
        slclient.slconn.terminateDisconnect();
        slclient.infolevel = "STREAMS";

        try {
            slclient.slconn.connect();
            // Skips the session if cancel() was called while connecting. The close() in finally
            // still runs either way.
            if ( !isCancelled() ) {
                slclient.run();
            }

        } catch (SeedLinkException | IOException ex) {
            // The caller receives the exception text instead of the default error string.
            retVal = ex.getMessage();
        } finally {
            //cleanup
            slclient.close();
        }
        
        return retVal;
    }
}
