package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.IMiniSeedMessageProcessor;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.StreamType;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stream of the server: the configured stream information, the data received for it and the
 * receivers that are reading it.
 */
public final class Stream
{
   /** The data manager holding the stream's data */
   private final ServerDataManager dataManager;

   /** True while a sender or a SeedLink connection feeds the stream */
   private volatile boolean connected;

   /** Data time stamp seen at the last call of getLastReceived */
   private long lastDataTimeStamp;

   /** Wall-clock time when new data was first seen, 0 if never */
   private long lastReceived;

   /** The receivers reading the stream */
   private final Set<ReceiverConnection> receivers = ConcurrentHashMap.newKeySet();

   /** The configured stream information (stream file or database) */
   private volatile StreamInfo streamInfo;

   /**
    * @param streamInfo the configured stream information
    * @param serverOptions the server options
    * @param receiverBackFillAmount the amount of data kept for receivers in milliseconds
    * @param miniSeedMessageProcessor the miniSEED message processor or null
    */
   public Stream(StreamInfo streamInfo, ServerOptionsManager serverOptions, long receiverBackFillAmount,
      IMiniSeedMessageProcessor miniSeedMessageProcessor)
   {
      this.streamInfo = streamInfo;
      dataManager = new ServerDataManager(streamInfo, serverOptions, receiverBackFillAmount, miniSeedMessageProcessor);
   }

   /**
    * Append the difference of one value as "name: configured -> reported".
    */
   private static void appendDifference(StringBuilder sb, String name, Object configured, Object reported)
   {
      if (sb.length() != 0)
      {
         sb.append(SourceProperties.CONFIG_DIFFERENCE_SEPARATOR);
      }
      sb.append(name).append(": ").append(configured).append(" -> ").append(reported);
   }

   /**
    * Get the differences between two stream informations.
    *
    * @param configured the configured stream information
    * @param reported the other stream information
    * @param precision the floating point precision
    * @param allFlag true to compare the stream type and times as well, which senders do not report
    * @return the differences separated by CONFIG_DIFFERENCE_SEPARATOR, empty if none
    */
   private static String getDifferences(StreamInfo configured, StreamInfo reported, float precision, boolean allFlag)
   {
      final StringBuilder sb = new StringBuilder();
      if (configured.getDeviceType().getKey() != reported.getDeviceType().getKey())
      {
         appendDifference(sb, SourceProperties.CONFIG_DIFFERENCE_DEVICE_TYPE, configured.getDeviceType().getKey(),
            reported.getDeviceType().getKey());
      }
      if (!configured.getName().equals(reported.getName()))
      {
         appendDifference(sb, "name", configured.getName(), reported.getName());
      }
      if (!configured.getLocation().equals(reported.getLocation()))
      {
         appendDifference(sb, "location", configured.getLocation(), reported.getLocation());
      }
      if (Math.abs(configured.getLatitude() - reported.getLatitude()) > precision)
      {
         appendDifference(sb, "latitude", configured.getLatitude(), reported.getLatitude());
      }
      if (Math.abs(configured.getLongitude() - reported.getLongitude()) > precision)
      {
         appendDifference(sb, "longitude", configured.getLongitude(), reported.getLongitude());
      }
      if (allFlag)
      {
         if (configured.getStreamType() != reported.getStreamType())
         {
            appendDifference(sb, "stream type", configured.getStreamType(), reported.getStreamType());
         }
         if (configured.getStartTime() != reported.getStartTime())
         {
            appendDifference(sb, "start time", configured.getStartTime(), reported.getStartTime());
         }
         if (configured.getEndTime() != reported.getEndTime())
         {
            appendDifference(sb, "end time", configured.getEndTime(), reported.getEndTime());
         }
      }
      return sb.toString();
   }

   public void addReceiver(String hostname, ReceiverConnection receiverConnection)
   {
      receivers.add(receiverConnection);
   }

   /**
    * Compare the configured stream information with what a client reports.
    *
    * @param reported the reported stream information
    * @param precision the floating point precision
    * @return the differences, empty if none
    */
   public String getConfigDifferences(StreamInfo reported, float precision)
   {
      return getDifferences(streamInfo, reported, precision, false);
   }

   public ServerDataManager getDataManager()
   {
      return dataManager;
   }

   /**
    * Returns the wall-clock time when data newer than at the previous call was seen, so the time is
    * as exact as the calls are frequent.
    *
    * @return the time in milliseconds, 0 if no data was seen
    */
   public synchronized long getLastReceived()
   {
      final long lastTimeStamp = dataManager.getLastTimeStamp();
      if (lastTimeStamp != lastDataTimeStamp)
      {
         lastDataTimeStamp = lastTimeStamp;
         lastReceived = System.currentTimeMillis();
      }
      return lastReceived;
   }

   public int getNumReceivers()
   {
      return receivers.size();
   }

   public StreamInfo getStreamInfo()
   {
      return streamInfo;
   }

   /**
    * @return the stream type, with REMOTE resolved to REMOTE_AVAILABLE or REMOTE_UNAVAILABLE
    */
   public StreamType getStreamType()
   {
      return StreamType.getStreamType(streamInfo.getStreamType(), this);
   }

   public boolean isConnected()
   {
      return connected;
   }

   public void removeReceiver(String hostname, ReceiverConnection receiverConnection)
   {
      receivers.remove(receiverConnection);
   }

   /**
    * Apply a reloaded entry of the stream configuration.
    *
    * @param configured the new stream information
    * @param precision the floating point precision
    * @return the differences to the previous stream information, empty if none
    */
   public String setConfigStreamInfo(StreamInfo configured, float precision)
   {
      final String differences = getDifferences(streamInfo, configured, precision, true);
      streamInfo = configured;
      return differences;
   }

   public void setConnected(boolean connected)
   {
      this.connected = connected;
   }

   /**
    * Compare the stream information the sender reports with the configured one.
    *
    * @param reported the reported stream information
    * @param precision the floating point precision
    * @return the differences to the configured stream information, empty if none
    */
   public String setUserStreamInfo(StreamInfo reported, float precision)
   {
      return getConfigDifferences(reported, precision);
   }
}
