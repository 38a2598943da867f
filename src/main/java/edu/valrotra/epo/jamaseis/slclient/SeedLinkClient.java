package edu.valrotra.epo.jamaseis.slclient;

import com.fendalia.slinkutil.IStaChaNetLoc;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;

import java.util.Date;

import nl.knmi.orfeus.seedlink.SLPacket;
import nl.knmi.orfeus.seedlink.client.SeedLinkConnection;

/**
 * A SeedLink client for one stream. {@link #init(IStaChaNetLoc, Date, Date)} selects the stream
 * (and a time window), or {@link #infolevel} asks for an INFO level instead; {@link #run()} then
 * hands each packet to {@link #packetHandler(int, SLPacket)}, which passes data records on to
 * {@link #waveformHandler(MiniSeedData)} and that to {@link #segmentHandler(Segment)}. A handler
 * returning true stops the run.
 */
public class SeedLinkClient implements AutoCloseable, Runnable
{
   /**
    * @param sladdr "host[:port]"
    * @return the address, with the SeedLink port 18000 when none is given
    * @throws IllegalArgumentException for an invalid address
    */
   public static AddressInfo getSeedLinkAddress(String sladdr)
   {
      return getSeedLinkAddress(sladdr, SeedLinkConnection.DEFAULT_PORT);
   }

   /**
    * @param sladdr "host[:port]"
    * @param defPort the port when none is given
    * @return the address
    * @throws IllegalArgumentException for an invalid address
    */
   public static AddressInfo getSeedLinkAddress(String sladdr, int defPort)
   {
      return new AddressInfo(sladdr, defPort);
   }

   /** The INFO level run() asks for ("STREAMS", "CAPABILITIES" ...), or null for data. */
   public String infolevel;

   private final SeedLinkLog sllog = new SeedLinkLog();

   /** The connection to the SeedLink server. */
   public final BaseSLConnection slconn = new BaseSLConnection(sllog);

   private volatile boolean killed;

   /**
    * @param sladdr the SeedLink server address
    */
   public SeedLinkClient(AddressInfo sladdr)
   {
      slconn.setSLAddress(sladdr.getText());
   }

   /**
    * Ends the connection; a run in another thread returns.
    */
   @Override
   public void close()
   {
      killed = true;
      slconn.terminate();
      slconn.disconnect();
   }

   /**
    * Selects the stream to receive.
    * @param scnl the stream; a blank location code selects the empty location
    * @param begin the start of the data, or null for real-time data only
    * @param end the end of the time window, or null for no end
    */
   public void init(IStaChaNetLoc scnl, Date begin, Date end)
   {
      String loc = scnl.getLocationCode();
      if (loc.isBlank())
      {
         loc = IStaChaNetLoc.LOC_NULL_STRING;
      }
      slconn.addStream(scnl.getNetworkCode(), scnl.getStationCode(),
         loc + scnl.getChannelCode() + ".D");
      slconn.setBeginTime(begin);
      slconn.setEndTime(end);
   }

   /**
    * @return true once the client is closed
    */
   public boolean isKilled()
   {
      return killed;
   }

   /**
    * Handles one packet: stops after the last INFO packet, and passes a data record to
    * {@link #waveformHandler(MiniSeedData)}.
    * @param seq the packet sequence number
    * @param p the packet
    * @return true to stop
    * @throws Exception if the packet cannot be handled
    */
   public boolean packetHandler(int seq, SLPacket p) throws Exception
   {
      if (p.getType() != SLPacket.TYPE_DATA)
      {
         return p.getType() == SLPacket.TYPE_SLINFT;
      }
      byte[] rec = p.getMSRecord();
      MiniSeedData miniSeedData = MiniSeedData.getMiniSeedData(rec, new Blockette(rec));
      return miniSeedData != null && waveformHandler(miniSeedData);
   }

   /**
    * Collects packets until a handler returns true, the time window ends, or the client is
    * closed or killed, then disconnects.
    */
   @Override
   public void run()
   {
      if (infolevel != null)
      {
         slconn.requestInfo(infolevel);
      }
      SLPacket p;
      while (!isKilled() && (p = slconn.collect()) != null)
      {
         try
         {
            if (packetHandler(p.getSequenceNumber(), p))
            {
               break;
            }
         }
         catch (Exception ex)
         {
            sllog.log(true, 0, "packet " + p.getSequenceNumber() + ": " + ex);
         }
      }
      slconn.disconnect();
   }

   /**
    * @param segment the samples of a data record
    * @return true to stop
    */
   protected boolean segmentHandler(Segment segment)
   {
      return false;
   }

   /**
    * Passes the record's samples on to {@link #segmentHandler(Segment)}.
    * @param miniSeedData a data record
    * @return true to stop
    */
   protected boolean waveformHandler(MiniSeedData miniSeedData)
   {
      return segmentHandler(SeedLinkSegment.makeSegment(miniSeedData.getSamples(),
         miniSeedData.getFirstTimeStamp(), miniSeedData.getLastTimeStamp(),
         miniSeedData.getSampleRate(), miniSeedData.getMessageDataArray()));
   }
}
