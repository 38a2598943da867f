package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.BitFlags;

import java.util.List;

/**
 * Keeps the streams the server knows and hands them to the connections and the web pages.
 */
public interface StreamManager
{
   /**
    * @return the server options
    */
   ServerOptionsManager getServerOptions();

   /**
    * Get the stream for a station ID.
    *
    * @param stationID the station ID
    * @param startTime the start time, or Long.MIN_VALUE when it is not set
    * @return the stream, or null if the station is not available
    */
   Stream getStream(String stationID, long startTime);

   /**
    * @return the sorted list of all streams
    */
   List<Stream> getStreams();

   /**
    * Get the streams whose type bit is set in the flags.
    *
    * @param streamTypeBitFlags the stream type criteria
    * @param streamList the list to fill, or null to create a list
    * @return the list of matching streams
    */
   List<Stream> getStreams(BitFlags streamTypeBitFlags, List<Stream> streamList);

   /**
    * Initializes the stream manager.
    *
    * @return null when successful, otherwise the error text
    */
   String init();

   /**
    * Starts the stream manager after the listeners have started.
    */
   void start();

   /**
    * Stops the stream manager.
    */
   void stop();
}
