package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.StreamType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Looks up streams that are not in the stream file in a database, given by a JDBC URL (its driver
 * must be on the class path). The table "streams" has the columns of the stream file: id,
 * password, name, latitude, longitude, location, devicetype, streamtype (the type name, e.g.
 * REMOTE or MARS), starttime and endtime (milliseconds, 0 if not set), all not null. Each answer,
 * also "not found", is kept for the expire duration.
 */
public final class StreamDatabase
{
   /** A cached answer */
   private static final class Entry
   {
      private final StreamInfo streamInfo;
      private final long time;

      private Entry(StreamInfo streamInfo, long time)
      {
         this.streamInfo = streamInfo;
         this.time = time;
      }
   }

   private static final String QUERY = "SELECT password, name, latitude, longitude, location, devicetype,"
      + " streamtype, starttime, endtime FROM streams WHERE id = ?";

   private static final Logger serverLogger = JamaseisServer.getLogger();

   /** The cached answers by station ID */
   private final Map<String, Entry> entries = new HashMap<String, Entry>();

   /** True if the last database access failed */
   private volatile boolean error;

   /** The time in milliseconds an answer is kept */
   private final long expireDuration;

   /** The JDBC URL */
   private final String url;

   /**
    * @param url the JDBC URL of the database
    * @param expireDuration the time in milliseconds an answer is kept
    */
   public StreamDatabase(String url, long expireDuration)
   {
      this.url = url;
      this.expireDuration = expireDuration;
   }

   /**
    * Get the stream information of a station.
    *
    * @param stationID the station ID
    * @return the stream information, or null if the station is not in the database or the database
    *         could not be read
    */
   public synchronized StreamInfo getStreamInfo(String stationID)
   {
      final long now = System.currentTimeMillis();
      final Entry entry = entries.get(stationID);
      if (entry != null && now - entry.time < expireDuration)
      {
         return entry.streamInfo;
      }
      try (Connection connection = DriverManager.getConnection(url);
         PreparedStatement statement = connection.prepareStatement(QUERY))
      {
         statement.setString(1, stationID);
         StreamInfo streamInfo = null;
         try (ResultSet resultSet = statement.executeQuery())
         {
            if (resultSet.next())
            {
               streamInfo = new StreamInfo(resultSet.getString("name"), resultSet.getString("location"), stationID,
                  resultSet.getInt("devicetype"), resultSet.getFloat("latitude"), resultSet.getFloat("longitude"), 0.0,
                  resultSet.getString("password"), StreamType.valueOf(resultSet.getString("streamtype").toUpperCase()),
                  resultSet.getLong("starttime"), resultSet.getLong("endtime"));
            }
         }
         error = false;
         entries.put(stationID, new Entry(streamInfo, now));
         return streamInfo;
      }
      catch (SQLException | IllegalArgumentException ex)
      {
         error = true;
         serverLogger.warn("Stream database error for {}: {}", stationID, ex.toString());
         return null;
      }
   }

   /**
    * @return true if the last database access failed
    */
   public boolean isError()
   {
      return error;
   }
}
