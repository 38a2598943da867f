package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.IMiniSeedMessageProcessor;
import com.fendalia.slinkutil.IStaChaNetLoc;

import edu.valrotra.epo.jamaseis.common.BitFlags;
import edu.valrotra.epo.jamaseis.common.NumberConstants;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedMessageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for keeping a reference to the stream file as well
 * as the Stream objects created from it.  The stream file is reloaded when its
 * modification time changes.  The list of streams is sorted in ascending order
 * of the unique ID.
 * <p>
 * Streams are looked up by station ID.</p>
 */
public final class StreamManagerImp implements NumberConstants,
        StreamManager, TextConstants
{
  /** Number of items for each station */
  private static final int NUM_ITEMS_PER_STATION = 10;

  /** Separator character */
  private static final char SEP_CHAR = '|';

  /** The Jamaseis logger */
  private static final Logger serverLogger = JamaseisServer.getLogger();

  /** Index for the station device type value */
  private static final int STATION_DEVICE_TYPE_INDEX = 6;

  /** Index for the station end time value */
  private static final int STATION_END_TIME_INDEX = 9;

  /** Index for the station id value */
  private static final int STATION_ID_INDEX = 0;

  /** Index for the station latitude value */
  private static final int STATION_LATITUDE_INDEX = 3;

  /** Index for the station location value */
  private static final int STATION_LOCATION_INDEX = 5;

  /** Index for the station longitude value */
  private static final int STATION_LONGITUDE_INDEX = 4;

  /** Index for the station name value */
  private static final int STATION_NAME_INDEX = 2;

  /** Index for the station password value */
  private static final int STATION_PASSWORD_INDEX = 1;

  /** Index for the station start time value */
  private static final int STATION_START_TIME_INDEX = 8;

  /** Index for the station sensor type value */
  private static final int STATION_STREAM_TYPE_INDEX = 7;

  /** The default Stream comparator */
  private static final Comparator<Stream> STREAM_COMPARATOR =
    new Comparator<Stream>()
  {
    public int compare(final Stream s1,
                       final Stream s2)
    {
      // Streams are ordered by the case-sensitive natural String order of their unique IDs, which
      // are also the keys of theStreams.
      return s1.getStreamInfo().getUniqueId().compareTo(
                 s2.getStreamInfo().getUniqueId());
    }
  };

  /**
   * Generate the list of streams sorted with the default comparator.
   *
   * @param streamCollection Collection of streams
   * @return The list of streams
   */
  public static List<Stream> getStreamList(final Collection<Stream> streamCollection)
  {
    // The values are copied into an array before sorting, so the source collection is never
    // reordered. The result is a snapshot that later map changes do not alter.
    final Stream[] streamArray =
              streamCollection.toArray(new Stream[streamCollection.size()]);
    Arrays.sort(streamArray, STREAM_COMPARATOR);
    return Collections.unmodifiableList(Arrays.asList(streamArray));
  }

  /**
   * Return a list of Stream objects based on the stream type requested.
   *
   * @param streamManager stream manager
   * @param streamTypeBitFlags the stream type criteria
   * @param streamList the List to fill with Stream objects or null to create a
   *          list
   * @return The list of Stream objects.  If no streams exist then this List is of
   *         size zero.
   */
  public static List<Stream> getStreams(final StreamManager streamManager,
                                        final BitFlags streamTypeBitFlags,
                                        List<Stream> streamList)
  {
    final List<Stream> allStreams = streamManager.getStreams();
    if (allStreams.isEmpty())
    {
      // When there are no streams, the shared empty list is returned even if the caller supplied a
      // list, and nothing is added to that list.
      return allStreams;
    }
    if (streamList == null)
    {
      // This first pass counts matches so the new list can be sized exactly. It also lets the
      // shared unmodifiable list be returned as is when every stream matches. Only the copied list
      // built below can be modified.
      int numStreams = 0;
      for (final Stream stream : allStreams)
      {
        if (streamTypeBitFlags.isBitSet(stream.getStreamType().getValue()))
        {
          ++numStreams;
        }
      }
      if (numStreams == 0)
      {
        return Collections.emptyList();
      }
      if (numStreams == allStreams.size())
      {
        return allStreams;
      }
      streamList = new ArrayList<Stream>(numStreams);
      for (final Stream stream : allStreams)
      {
        if (streamTypeBitFlags.isBitSet(stream.getStreamType().getValue()))
        {
          streamList.add(stream);
        }
      }
    }
    else
    {
      // Matches are appended to the caller's list without clearing it first.
      for (final Stream stream : allStreams)
      {
        if (streamTypeBitFlags.isBitSet(stream.getStreamInfo().getStreamType().getValue()))
        {
          streamList.add(stream);
        }
      }
    }
    return streamList;
  }

  /**
   * Add the MiniSEED messages in the specified file or directory to the
   * matching streams.
   *
   * @param file    MiniSEED message file
   * @return true if the file was deleted
   */
  private boolean addMessages(final File file)
  {
    // Hidden files are neither processed nor deleted. They also keep their parent directory from
    // being deleted.
    if (file.isHidden())
    {
      return false;
    }
    // Handle a mini-SEED message directory
    if (file.isDirectory())
    {
      final File[] subFiles = file.listFiles();
      // A directory is deleted only after every file under it was deleted, applied recursively.
      if (addMessages(subFiles))
      {
        return file.delete();
      }
      return false;
    }
    // Determine the scnl from the file
    final IStaChaNetLoc scnl = MiniSeedMessageManager.getScnl(file);
    if (scnl == null)
    {
      // A file whose SCNL cannot be determined can never be matched to a stream, so it is removed.
      serverLogger.warn("could not determine the unique ID, deleting file: {}",
                        file.getAbsolutePath());
      return file.delete();
    }
    // Determine if a stream exists for this file
    final Stream stream = getStream(scnl.getUniqueId(),
                                    streamDatabase != null && !streamDatabase.isError());
    if (stream == null)
    {
      // While the database is in error, the file is kept so a later load can still match it.
      if (streamDatabase != null && streamDatabase.isError())
      {
        return false;
      }
      serverLogger.info("deleting file for a stream that no longer exists: {}",
                        file.getAbsolutePath());
      return file.delete();
    }
    // Add the file to the stream
    final MiniSeedMessageManager miniSeedMessageManager =
                                 stream.getDataManager().getMiniSeedMessageManager();
    // Process the mini-SEED file
    if (miniSeedMessageManager != null)
    {
      // Files handed to a stream are not deleted here, so their directory is kept as well.
      miniSeedMessageManager.addMessages(file);
    }
    return false;
  }

  /**
   * Add the MiniSEED messages in the specified files to the matching streams.
   *
   * @param files   Array of MiniSEED message files
   * @return true if all the files are deleted
   */
  private boolean addMessages(final File[] files)
  {
    boolean deleted = true;
    // A null array, as listFiles returns for an unreadable directory, counts as fully deleted. So
    // does an empty array.
    if (files != null)
    {
      for (final File file : files)
      {
        if (!addMessages(file))
        {
          deleted = false;
        }
      }
    }
    return deleted;
  }

  /**
   * Create a new stream from the stream info and add it to the stream map.
   *
   * @param streamInfo StreamInfo object
   * @return Stream object for the specified stream info
   */
  private synchronized Stream addStream(final StreamInfo streamInfo)
  {
    // Log addition of a new stream
    if (fileTimestamp != Long.MIN_VALUE)
    {
      // Logging is skipped during the first load, while fileTimestamp is still Long.MIN_VALUE, so
      // the initial streams are not each reported as added.
      serverLogger.info("{} stream was added",
                        streamInfo.getUniqueId());
    }
    // Create a stream for the stream configuration file entry
    Stream stream = new Stream(streamInfo, serverOptions,
                               serverOptions.getReceiverBackFillAmount(),
                               miniSeedMessageProcessor);
    // Allocate a new map if only one stream is in the current map
    if (theStreams.size() <= 1)
    {
      // Save the previous reference
      final Map<String, Stream> oldStreams = theStreams;
      // Allocate a new map
      theStreams = StreamManagerFactory.createMap();
      // Add the old entries to the new map
      theStreams.putAll(oldStreams);
    }
    // Add the stream to the stream map
    theStreams.put(streamInfo.getUniqueId(), stream);
    // Return the new stream
    return stream;
  }

  /**
   * Add a stream info entry to the stream info map.  The map is allocated if
   * necessary.
   *
   * @param streamInfo The new stream info entry
   * @return The previous entry for the station or null if this is the first
   * entry
   */
  private synchronized StreamInfo addStreamInfo(final StreamInfo streamInfo)
  {
    // Allocate the stream info map if necessary
    if (newStreamInfo.isEmpty())
    {
      // The map starts as the immutable emptyMap, so a mutable map is allocated before the first
      // put.
      newStreamInfo = StreamManagerFactory.createMap();
    }
    // For a duplicate ID, the later entry replaces the earlier one, and the earlier entry is
    // returned.
    return newStreamInfo.put(streamInfo.getUniqueId(), streamInfo);
  }

  /** The stream file */
  private final File file;

  /** Time stamp (lastModified) used to determine if the file has changed. */
  private long fileTimestamp = Long.MIN_VALUE;

  /** A LineNumberReader for generating the list of Stream objects  */
  private LineNumberReader lineNumberreader;

  /** Stream message processor */
  private final IMiniSeedMessageProcessor miniSeedMessageProcessor;

  /** New stream entries */
  private Map<String, StreamInfo> newStreamInfo;

  /** List of CharSequence objects used in parsing station information */
  private final CharSequence[] result = new CharSequence[NUM_ITEMS_PER_STATION];

  /** Server options */
  private final ServerOptionsManager serverOptions;

  /** Station ID */
  private String stationID = "";

  /** A reference to the StreamDatabase object for retrieving stations not
      contained in the installation's STATIONS file. */
  private final StreamDatabase streamDatabase;

  /**
   * The list of streams.  This must be a list because these streams are
   * required to be in sorted order.*/
  private List<Stream> streamList;

  /**
   * Stream repository (includes all streams)  - Map&lt;Station ID (String), Stream
   * object> This must be a Map to quickly look-up streams based on a station
   * ID.
   */
  private Map<String, Stream> theStreams;

  /**
   * Constructor for StreamManager.  This class is responsible for keeping a
   * reference to the file and then operating on its contents to build the
   * corresponding array of Stream objects found in the file.
   *
   * @param file the stream file
   * @param serverOptions Server options
   * @param miniSeedMessageProcessor SeedLink data processor or <code>null</code>
   */
  public StreamManagerImp(final File file,
                          final ServerOptionsManager serverOptions,
                          final IMiniSeedMessageProcessor miniSeedMessageProcessor)
  {
    this.file = file;
    this.serverOptions = serverOptions;
    this.miniSeedMessageProcessor = miniSeedMessageProcessor;
    // Create the database interface if the URL is specified
    final String databaseURL = serverOptions.getDatabaseURL();
    // An empty URL leaves streamDatabase null, and every database call is guarded by a null check.
    if (!databaseURL.isEmpty())
    {
      streamDatabase =
            new StreamDatabase(databaseURL,
                               serverOptions.getDatabaseExpireDuration());
    }
    else
    {
      streamDatabase = null;
    }
    // Allocate empty StreamInfo map
    newStreamInfo = Collections.<String, StreamInfo>emptyMap();
    // Require at least one stream, so start with a test stream
    final StreamInfo streamInfo =
                     new StreamInfo("f(t)=50sin(1/21600t)+10sin(1/720t)",
                                    "Cartesian Space",
                                    "TEST",
                                    0,
                                    3.1415927f,
                                    2.7182817f,
                                    0.0,
                                    "None",
                                    StreamType.REMOTE,
                                    0,
                                    0);
    // The singleton map and list are immutable. addStream replaces the map, and updateStreams
    // replaces the list.
    final Stream stream = new Stream(streamInfo,
                                     serverOptions,
                                     serverOptions.getReceiverBackFillAmount(),
                                     miniSeedMessageProcessor);
    // Allocate the stream list and stream map
    theStreams = Collections.singletonMap(stream.getStreamInfo().getUniqueId(),
                                          stream);
    // Update the stream list
    streamList = Collections.singletonList(stream);
  }

  /**
   * Returns the server options manager
   *
   * @return The server options manager
   */
  public ServerOptionsManager getServerOptions()
  {
    return serverOptions;
  }

  /**
   * Get a Stream associated with the specified station ID.  Create the Stream
   * if it is in the station database and does not already exist.  Return null
   * if the stream is not available.
   *
   * @param stationID The station ID
   * @param databaseFlag Search the station database if the stream is not
   * found in the existing streams.
   *
   * @return The Stream or null if the station is not available
   */
  private synchronized Stream getStream(final String stationID,
                                        boolean databaseFlag)
  {
    // Get the stream with the supplied id
    Stream stream = theStreams.get(stationID);
    if (stream == null)
    {
      StreamInfo streamInfo = null;
      final String stationCode = StaChaNetLoc.getStationCode(stationID);
      // Copy the information of an existing stream with the same station code
      if (!stationCode.equals(stationID))
      {
        for (final Stream theStream : theStreams.values())
        {
          streamInfo = theStream.getStreamInfo();
          if (streamInfo.getStationCode().equals(stationCode))
          {
            streamInfo =
                new StreamInfo(streamInfo.getName(),
                               streamInfo.getLocation(),
                               stationID,
                               streamInfo.getDeviceType().getKey(),
                               streamInfo.getLatitude(),
                               streamInfo.getLongitude(),
                               streamInfo.getElevation(),
                               streamInfo.getPassword(),
                               streamInfo.getStreamType(),
                               streamInfo.getStartTime(),
                               streamInfo.getEndTime());
            break;
          }
          // This is reset so a non-matching last entry is not taken as a match after the loop.
          streamInfo = null;
        }
      }
      // Query the stream database if not found in the existing streams
      if (streamInfo == null && databaseFlag)
      {
        // Callers pass true only when streamDatabase is non-null. Passing true without a database
        // would throw NullPointerException.
        streamInfo = streamDatabase.getStreamInfo(stationID);
      }
      // Create the stream
      if (streamInfo != null)
      {
        // The sorted list is rebuilt at once so getStreams includes the new stream.
        stream = addStream(streamInfo);
        // Update the stream list
        updateStreams();
      }
    }
    // Return the stream
    return stream;
  }

  /**
   * Get the stream associated with an identifier
   *
   * @param stationID The station ID
   * @param startTime The start time.  The start time may be Long.MIN_VALUE
   *          to indicate that the start time is not set.
   *
   * @return The stream or null if the station identifier does not exist.
   */
  public synchronized Stream getStream(final String stationID,
                                       final long startTime)
  {
    // The stream file is reloaded first if its modification time changed. The database is searched
    // only when no start time is set, that is, when startTime is Long.MIN_VALUE.
    loadStreamFile();
    // Create the Stream
    return getStream(stationID,
                     streamDatabase != null && startTime == Long.MIN_VALUE);
  }

  /**
   * Returns the internal reference to the streamDatabase; null is returned if
   * the stream database is not available.
   *
   * @return The internal reference to the streamDatabase
   */
  protected StreamDatabase getStreamDatabase()
  {
    return streamDatabase;
  }

  /**
   * Return the sorted stream list.
   *
   * @return The list containing the Stream objects
   */
  public synchronized List<Stream> getStreams()
  {
    // Load the stream file
    loadStreamFile();
    // Return the stream list
    return streamList;
  }

  /**
   * Return a list of Stream objects based on the streamTypeBitFlags requested.
   *
   * @param streamTypeBitFlags the stream type criteria
   * @param streamList the List to fill with Stream objects or null to create a
   *          list
   *
   * @return The List of Stream objects.  If no streams exist then this List is
   *         of size zero.
   */
  public synchronized List<Stream> getStreams(final BitFlags streamTypeBitFlags,
                                              final List<Stream> streamList)
  {
    return getStreams(this, streamTypeBitFlags, streamList);
  }

  /**
   * Initializes the StreamManager object.
   *
   * @return Error text or null if no errors occurred
   */
  public synchronized String init()
  {
    // Load the stream file
    return loadStreamFile();
  }

  /**
   * Load the stream file
   *
   * @return null if the stream file was loaded successfully, otherwise an
   * error message will be returned
   */
  private synchronized String loadStreamFile()
  {
    // Determine if the file needs to be loaded
    final long lastModified = file.lastModified();
    // A missing file reports lastModified 0. After a failed first load the saved timestamp becomes
    // 0, so a file that stays missing is not retried or logged again.
    if (lastModified == fileTimestamp)
    {
      return null;
    }
    // Check if the thread has been interrupted
    if (Thread.currentThread().isInterrupted())
    {
      // Returning before the finally block leaves fileTimestamp unchanged, so the next call
      // reloads the file.
      return null;
    }
    try
    {
      // Create the stream objects found in the STATIONS file.
      // Open the stream file
      lineNumberreader = new LineNumberReader(new FileReader(file));
      // Read each station file entry
      String line;
      while ((line = lineNumberreader.readLine()) != null)
      {
        // Check if the thread has been interrupted
        if (Thread.currentThread().isInterrupted())
        {
          return null;
        }
        // Remove leading and trailing white space
        line = line.trim();
        if (line.isEmpty())
        {
          continue;
        }
        // Ensure the line is not a comment line
        switch (line.charAt(0))
        {
          // Lines starting with '#' are comments.
          case '#':
            continue;
        }
        // Initialize the list entries
        Arrays.fill(result, "");
        // Split the line into the result array
        UtilFns.split(line, SEP_CHAR, result);
        // Remove leading and trailing spaces
        for (int i = 0; i < result.length; ++i)
        {
          result[i] = result[i].toString().trim();
        }
        // Store the station ID for the error messages
        stationID = result[STATION_ID_INDEX].toString();
        // Determine if the stationID is not specified
        if (stationID.isEmpty())
        {
          logEmpty("StationID");
          // Start a new station configuration entry
          stationID = "";
          continue;
        }
        // Determine if the password is not specified
        else if (result[STATION_PASSWORD_INDEX].length() == 0)
        {
          // A line without a password is skipped entirely.
          logEmpty("Password");
          // Start a new station configuration entry
          stationID = "";
          continue;
        }
        // Parse the latitude ranging from -90.0 to 90.0
        final float latitude =
          parseFloat(STATION_LATITUDE_INDEX, "Latitude", -90.0, 90.0, 0);
        // Parse the longitude ranging from -180.0 to 180.0
        final float longitude =
          parseFloat(STATION_LONGITUDE_INDEX, "Longitude", -180.0, 180.0, 0f);
        // Parse the device type
        final int deviceType =
          parseInt(STATION_DEVICE_TYPE_INDEX, "DeviceType", 0, 255, 0);
        // Parse the station type
        final StreamType streamType = parseStreamType();
        // Parse the start and end times
        final long startTime =
          parseTime(STATION_START_TIME_INDEX, "StartTime", 0);
        // An empty or unparsable time becomes 0.
        final long endTime =
          parseTime(STATION_END_TIME_INDEX, "EndTime", 0);
        // Save the stream information
        final StreamInfo streamInfo = new StreamInfo(
                 result[STATION_NAME_INDEX].toString(),
                 result[STATION_LOCATION_INDEX].toString(),
                 stationID,
                 deviceType,
                 latitude,
                 longitude,
                 0.0,
                 result[STATION_PASSWORD_INDEX].toString(),
                 streamType,
                 startTime,
                 endTime);
        // Add the station to the station data structures
        StreamInfo prev = addStreamInfo(streamInfo);
        // Determine if a stream already exists with this ID
        if (prev != null)
        {
          // Only a warning is logged. The later line's values replace the earlier ones.
          serverLogger.warn("Duplicate entry for {}: {}",
                            "StationID",
                            stationID);
        }
        // Start a new station configuration entry
        stationID = "";
      }
      // Update the streams
      serverLogger.info("{} has {} streams ({})",
                        file,
                        newStreamInfo.size(),
                        new Date(lastModified));
      // Loop through the new stream information objects
      for (final StreamInfo streamInfo : newStreamInfo.values())
      {
        // Check if the thread has been interrupted
        if (Thread.currentThread().isInterrupted())
        {
          return null;
        }
        // Get the stream
        final Stream stream = theStreams.get(streamInfo.getUniqueId());
        // Determine if the parameters changed
        if (stream != null)
        {
          // Existing streams are updated in place. Streams that no longer appear in the file stay
          // in the map.
          final String differences =
                       stream.setConfigStreamInfo(streamInfo,
                                                  serverOptions.getFloatingPointPrecision());
          // Log differences
          if (!differences.isEmpty())
          {
            serverLogger.info("{} stream was modified: {}",
                              streamInfo.getUniqueId(),
                              differences);
          }
        }
        // Add the new stream to the list of Stream objects
        else
        {
          addStream(streamInfo);
        }
      }
      // Allocate a new stream list
      updateStreams();
      // Successfully read the stream file
      return null;
    }
    // Stream file not found
    catch (final FileNotFoundException e)
    {
      // Suppress the warning message if the stream database is available
      if (streamDatabase != null && fileTimestamp == Long.MIN_VALUE)
      {
        // On the first load with a database configured, a missing file is treated as success and
        // not logged.
        return null;
      }
      // Log the file not found exception and return an error
      final String errmsg = "File not found " + file;
      serverLogger.warn(errmsg);
      return errmsg;
    }
    // Exception while reading stream file
    catch (final Exception e)
    {
      // Log the exception
      final String errmsg = "Exception while reading " + file;
      serverLogger.warn(errmsg, e);
      // After any other failure, the finally block still saves the timestamp, so the same file is
      // not reread until it is modified.
      return errmsg;
    }
    // Cleanup after reading the file
    finally
    {
      if (lineNumberreader != null)
      {
        UtilFns.closeQuietly(lineNumberreader);
        // logEmpty and logInvalid read this reader, so they are only valid during a load.
        lineNumberreader = null;
      }
      // Finish loading unless the thread was interrupted
      if (!Thread.currentThread().isInterrupted())
      {
        // Start a new station configuration entry
        stationID = "";
        // Add the mini-SEED messages to the stream objects
        if (fileTimestamp == Long.MIN_VALUE)
        {
          // Process the mini-SEED files
          final File outputDir =
                     new File(serverOptions.getMiniseedDirectory());
          final File[] files = outputDir.listFiles();
          // Create the output directory if necessary
          if (files == null)
          {
            // listFiles returns null when the directory does not exist, so the directory is
            // created instead.
            outputDir.mkdirs();
          }
          else if (files.length != 0)
          {
            // Add the messages to the streams
            addMessages(files);
          }
        }
        // Save the timestamp
        fileTimestamp = lastModified;
        // Log the creation of the streams
        serverLogger.info("Stream manager has {} streams ({})",
                          streamList.size(),
                          new Date(lastModified));
        // Clear the new stream information if necessary
        if (!newStreamInfo.isEmpty())
        {
          // The guard leaves the immutable initial empty map untouched. Clearing lets the next
          // load start from the file's lines only.
          newStreamInfo.clear();
        }
      }
    }
  }

  /**
   * Log value is empty message
   *
   * @param valueName Value name
   */
  private void logEmpty(final String valueName)
  {
    serverLogger.warn("{} is empty on line {}{}",
                      valueName,
                      lineNumberreader.getLineNumber(),
                      stationID.isEmpty()
                              ? ""
                              : " station " + stationID);
  }

  /**
   * Log value is invalid message
   *
   * @param valueName Value name
   * @param valueText Value text
   */
  private void logInvalid(final String valueName,
                          final String valueText)
  {
    serverLogger.warn("{} value ({}) is invalid on line {}{}",
                      valueName,
                      valueText,
                      lineNumberreader.getLineNumber(),
                      stationID.isEmpty()
                              ? ""
                              : " station " + stationID);
  }

  /**
   * Parse a floating point value
   *
   * @param index Result array index
   * @param valueName Value name
   * @param min Minimum acceptable value
   * @param max Maximum acceptable value
   * @param defaultValue Default value
   *
   * @return The float value
   */
  private float parseFloat(final int index,
                                final String valueName,
                                final double min,
                                final double max,
                                final float defaultValue)
  {
    final String valueText = result[index].toString();
    try
    {
      if (valueText.isEmpty())
      {
        return defaultValue;
      }
      // The limits are inclusive and are compared as doubles.
      final float value = Float.parseFloat(valueText);
      if (value < min || value > max)
      {
        logInvalid(valueName, valueText);
        return defaultValue;
      }
      return value;
    }
    catch (final NumberFormatException nfe)
    {
      logInvalid(valueName, valueText);
    }
    return defaultValue;
  }

  /**
   * Parse an integer value
   *
   * @param index Result array index
   * @param valueName Value name
   * @param min Minimum acceptable value
   * @param max Maximum acceptable value
   * @param defaultValue Default value
   *
   * @return The integer value
   */
  private int parseInt(final int index,
                       final String valueName,
                       final int min,
                       final int max,
                       final int defaultValue)
  {
    final String valueText = result[index].toString();
    try
    {
      if (valueText.isEmpty())
      {
        return defaultValue;
      }
      // Text such as "12.0" throws NumberFormatException. It is logged and replaced by the
      // default.
      final int value = Integer.parseInt(valueText);
      if (value < min || value > max)
      {
        logInvalid(valueName, valueText);
        return defaultValue;
      }
      return value;
    }
    catch (final NumberFormatException nfe)
    {
      logInvalid(valueName, valueText);
    }
    return defaultValue;
  }

  /**
   * Parse the stream type
   *
   * @return Stream type
   */
  private StreamType parseStreamType()
  {
    StreamType streamType = StreamType.REMOTE;
    try
    {
      final String valueText = result[STATION_STREAM_TYPE_INDEX].toString();
      if (!valueText.isEmpty())
      {
        // Matching is case-insensitive. An unknown name makes valueOf throw, and the type is logged
        // as invalid and falls back to REMOTE.
        streamType = StreamType.valueOf(valueText.toUpperCase());
      }
    }
    catch (final Exception e)
    {
      logInvalid("StreamType", result[STATION_STREAM_TYPE_INDEX].toString());
    }
    return streamType;
  }

  /**
   * Parse a time string value
   *
   * @param index Result array index
   * @param valueName Value name
   * @param defaultValue Default value
   *
   * @return The time in milliseconds since January 1, 1970, 00:00:00
   */
  private long parseTime(final int index,
                         final String valueName,
                         final long defaultValue)
  {
    final String valueText = result[index].toString();
    try
    {
      if (valueText.isEmpty())
      {
        return defaultValue;
      }
      // Only ParseException is caught. The accepted formats are whatever UtilFns.parseDate
      // accepts.
      final Date date = UtilFns.parseDate(valueText);
      return date.getTime();
    }
    catch (final ParseException pe)
    {
      logInvalid(valueName, valueText);
      return defaultValue;
    }
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#start()
   */
  @Override
  public void start()
  {
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#stop()
   */
  @Override
  public void stop()
  {
  }

  /**
   * Update the stream list from the stream map.
   */
  private synchronized void updateStreams()
  {
    // Generate the list of streams in sorted order
    streamList = getStreamList(theStreams.values());
  }
}
