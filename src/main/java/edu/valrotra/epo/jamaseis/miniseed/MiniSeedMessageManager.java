package edu.valrotra.epo.jamaseis.miniseed;

import com.fendalia.slinkutil.ILogger;
import com.fendalia.slinkutil.IMiniSeedMessageProcessor;
import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.IStaChaNetLoc;

import edu.valrotra.epo.jamaseis.common.FileUtilFns;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataMessage;
import edu.valrotra.epo.jamaseis.datamanager.DataMessageIterator;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.UserPrincipal;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Manages miniSEED messages and files for one specific channel specified by the {@link #scnlObj}.
 */
public class MiniSeedMessageManager 
    implements IMiniSeedMessageProcessor, TimeConstants {
    
    private static final ILogger logger = MiniSeedLogger.getLogger();
    /**
     * Only a capacity hint for the path builder, which grows if a path is longer.
     */
    private static final int MAX_FILENAME_LENGTH = 34;

    private static final DateFormat YEAR_DAY_FILE_DATE_FORMAT;

    static {
        // One shared DateFormat instance. DateFormat keeps mutable state, so every use goes
        // through formatYearDay, which locks it.
        YEAR_DAY_FILE_DATE_FORMAT = TimeUtilFns.createDateFormat("yyyy.DDD");
    }
    
    private static String formatYearDay(Date date) {
        synchronized (YEAR_DAY_FILE_DATE_FORMAT) {
            return YEAR_DAY_FILE_DATE_FORMAT.format(date);
        }
    }
    
    /**
     * Builds directory/NET/STA/STA.NET.LOC.CHA.yyyy.DDD, one file per channel per day. For
     * example, station "STA", network "NN", location "00" and channel "BHZ" give
     * NN/STA/STA.NN.00.BHZ.yyyy.DDD. An empty directory gives a relative path.
     */
    public static File getFile(String miniseedDirectory, IStaChaNetLoc scnlObj, Date date) {
        StringBuilder sb = new StringBuilder(miniseedDirectory.length() + MAX_FILENAME_LENGTH);
        if (!miniseedDirectory.isEmpty()) {
            sb.append(miniseedDirectory);
            if (!miniseedDirectory.endsWith(File.separator)) {
                sb.append(File.separator);
            }
        }
        // A location code of "--" is written as an empty field
        sb.append(scnlObj.getNetworkCode());
        sb.append(File.separator);
        sb.append(scnlObj.getStationCode());
        sb.append(File.separator);
        sb.append(scnlObj.getStationCode());
        sb.append('.');
        sb.append(scnlObj.getNetworkCode());
        sb.append('.');
        if (!"--".equals(scnlObj.getLocationCode())) {
            sb.append(scnlObj.getLocationCode());
        }
        sb.append('.');
        sb.append(scnlObj.getChannelCode());
        sb.append('.');
        sb.append(formatYearDay(date));
        return new File(sb.toString());
    }
    
    public static IStaChaNetLoc getScnl(File file) {
        String fileName = file.getName();
        // The limit of 7 means a name with more than five dots yields 7 parts and is rejected. A
        // location written as an empty field comes back as an empty string, not "--".
        String[] parts = fileName.split("\\.", 7);
        if (parts.length == 6) {
            return new StaChaNetLoc(parts[0], parts[1], parts[3], parts[2]);
        }
        return null;
    }
    
    /**
     * Files are logged by name only, to keep log lines short.
     */
    private static String getString(Object obj) {
        if (obj instanceof File) {
            return ((File) obj).getName();
        } else {
            return UtilFns.getString(obj);
        }
    }

    private MiniSeedFile currentMiniSeedFile;
    private final String logPrefix;
    /**
     * Sorted by file name. The concurrent set lets readers run while removeOldMessages deletes
     * entries, so first() and last() can throw after an isEmpty check.
     */
    private final SortedSet<MiniSeedFile> miniSeedFiles;
    private final IStaChaNetLoc scnlObj;
    private final ServerOptionsManager serverOptions;
    private final String miniseedDirectory;
    private final GroupPrincipal miniseedDirectoryGroup;
    private final UserPrincipal miniseedDirectoryOwner;
    private final Mseedindex mseedindex;
    
    /**
     * Constructs a MiniSeed manager for the specified {@code scnlObj}.
     * 
     * @param scnlObj a SCNL data object
     * @param serverOptions the server options
     */
    public MiniSeedMessageManager(IStaChaNetLoc scnlObj, ServerOptionsManager serverOptions) {
        String uniqueId = scnlObj.getUniqueId();
        this.logPrefix = "MiniSeedMessageManager(" + uniqueId + ").";
        
        // This set will hold MiniSeed files
        // sorted by file names.
        miniSeedFiles = new ConcurrentSkipListSet<>();
        
        this.serverOptions = serverOptions;
        this.scnlObj = scnlObj;
        this.miniseedDirectory = serverOptions.getMiniseedDirectory();
        Path path = Paths.get(miniseedDirectory);
        // The directory's group and owner are read once here and applied to every file added
        // later.
        this.miniseedDirectoryGroup = FileUtilFns.getGroup(path);
        this.miniseedDirectoryOwner = FileUtilFns.getOwner(path);
        this.mseedindex = Mseedindex.getMseedindex(serverOptions);
    }
    
    /**
     * Adds the miniSEED file to this miniSEED manager for a specific channel.
     * 
     * @param file a miniSEED file
     */
    public void addMessages(File file) {
        addMiniSeedFile(new MiniSeedFile(file));
    }
    
    /**
     * Adds this MiniSeed file to this manager for a specific channel.
     * 
     * @param miniSeedFile a MiniSeed file
     * @return {@code true} if the miniSEED file was added
     */
    private boolean addMiniSeedFile(MiniSeedFile miniSeedFile) {
        Path path = miniSeedFile.getFile().toPath();
        FileUtilFns.setGroup(path, miniseedDirectoryGroup);
        FileUtilFns.setOwner(path, miniseedDirectoryOwner);
        // Returns false if a file with the same name is already present.
        return miniSeedFiles.add(miniSeedFile);
    }
    
    /**
     * Returns an iterator of all the messages in this manager that are greater
     * than {@code time}.  That is, each data message {@code d} satisfies
     * {@code d.getTime() > time}.
     *
     * @param time a time in milliseconds since Jan, 1, 1970
     * @return an iterator of all messages greater than {@code time}
     */
    public Iterator<IDataMessage> getAllSince(long time) {
        // Negative times are rejected. An empty manager returns before any file is touched.
        if (time < 0) {
            throw new IllegalArgumentException("time cannot be less than 0");
        }
        if (isEmpty()) {
            return Collections.emptyIterator();
        }
        // Whole files are filtered by last time stamp first. DataMessageIterator then filters
        // individual messages against the same time.
        Iterator<MiniSeedData> miniSeedDataIterator = MiniSeedDataIterator.createMiniSeedDataIterator(miniSeedFiles.iterator(), time);
        Iterator<IDataMessage> dataMessageIterator = new DataMessageIterator(miniSeedDataIterator, time) {
            @Override
            protected IDataMessage dataConvert(Object dataObj) {
                try {
                    IMiniSeedMsg miniSeedMsg = (IMiniSeedMsg) dataObj;
                    return DataMessage.makeDataMessage(
                            miniSeedMsg.getFirstTimeStamp(), miniSeedMsg.getLastTimeStamp(), 
                            miniSeedMsg.getDelta(), miniSeedMsg.getMessageDataArray());
                } catch (Exception ex) {
                    MiniSeedMessageManager.logger.usrMsgWarning(MiniSeedMessageManager.this.logPrefix
                            + "getAllSince.dataConvert:", ex);
                    // A message that fails to convert yields null instead of ending the iteration.
                    return null;
                }
            }
            
            @Override
            protected long dataGetFirstTimeStamp(Object dataObj) {
                try {
                    IMiniSeedMsg miniSeedMsg = (IMiniSeedMsg) dataObj;
                    return miniSeedMsg.getFirstTimeStamp();
                } catch (Exception ex) {
                    MiniSeedMessageManager.logger.usrMsgWarning(MiniSeedMessageManager.this.logPrefix
                            + "getAllSince.dataGetFirstTimeStamp:", ex);
                    // A failed time stamp read yields 0.
                    return 0;
                }
            }
        };
        return dataMessageIterator;
    }
    
    /**
     * Returns the miniSEED file that the specified {@code date} belongs in.
     * 
     * @param date a date
     * @return the miniSEED file that the specified {@code date} belongs in
     */
    private File getFile(Date date) {
        return getFile(miniseedDirectory, scnlObj, date);
    }

    /**
     * Gets the first time stamp in this manager.
     * 
     * @return the first time stamp (in milliseconds) in this manager
     */
    public long getFirstTimeStamp() {
        // 0 means "no data". processMiniSeedMessage relies on this to skip its out-of-order check.
        if (!isEmpty()) {
            try {
                return miniSeedFiles.first().getFirstTimeStamp();
            } catch (NoSuchElementException e) {
                // this function could get the first element
                // right after it has been removed by the
                // removeOldMessages() method
            }
        }
        return 0;
    }

    /**
     * Gets the last time stamp in this manager.
     * 
     * @return the last time stamp (in milliseconds) in this manager
     */
    public long getLastTimeStamp() {
        if (!isEmpty()) {
            try {
                return miniSeedFiles.last().getLastTimeStamp();
            } catch (NoSuchElementException e) {
                // the set could become empty after
                // the isEmpty() check
            }
        }
        return 0;
    }

    /**
     * Returns {@code true} if there are no MiniSeed files in this manager.
     * 
     * @return {@code true} if there are no MiniSeed files
     */
    public boolean isEmpty() {
        return miniSeedFiles.isEmpty();
    }
    
    /**
     * Writes each MiniSeed message into the appropriate
     * daily miniSEED file.
     * 
     * @param msg a MiniSeed message
     */
    @Override
    public void processMiniSeedMessage(IMiniSeedMsg msg) {
        String logPrefix = this.logPrefix + "processMiniSeedMessage: ";
        
        // check if the start time is before the last time
        long lastTimeStamp = getLastTimeStamp();
        // The check uses the newest file of the whole manager. A message older than the latest
        // stored data is dropped even if its day file is an earlier one.
        if (lastTimeStamp > 0) {
            long startTime = msg.getFirstTimeStamp();
            if (startTime < lastTimeStamp) {
                logger.usrMsgWarning(logPrefix + "start time is before last time stamp:\n" 
                        + msg.toString() + ", lastTimeStamp=" + lastTimeStamp + ")");
                return;
            }
        }
        
        // Get the correct file for this message
        File file = getFile(new Date(msg.getFirstTimeStamp()));
        
        // Log the message and file before proceeding.
        logger.usrMsgDebug(logPrefix + msg.toString() + ": " + getString(file));
        
        // After construction, or after a switch to a new file, the newest tracked file is resumed.
        // Its stream opens lazily on the first write.
        if (currentMiniSeedFile == null && !miniSeedFiles.isEmpty()) {
            try {
                currentMiniSeedFile = miniSeedFiles.last();
            } catch (NoSuchElementException ex) {
                // Something else deleted the last MiniSeedFile
                // in this manager, which is possible since the
                // manager can removeOldMessages().
            }
        }
        
        // File.equals compares path names, so the same file reached through a different path
        // spelling counts as a different file.
        if (currentMiniSeedFile != null && currentMiniSeedFile.getFile().equals(file)) {
            // This message belongs in {@code currentMiniSeedFile} so write message to it.
            try {
                currentMiniSeedFile.write(msg);
                logger.usrMsgDebug(logPrefix + "data added to miniSEED file : " + currentMiniSeedFile);
                mseedindex.updateFile(currentMiniSeedFile.getFile());
            } catch (Exception ex) {
                logger.usrMsgWarning(logPrefix + "error writing miniSEED file : " + currentMiniSeedFile, ex);
            }

        } else {
           
            // This message needs a new miniSEED file so close {@code currentMiniSeedFile}
            // no matter if an exception is caught.
            if (currentMiniSeedFile != null) {
                try {
                    currentMiniSeedFile.close();
                    logger.usrMsgInfo(logPrefix + "miniSEED file closed: " + currentMiniSeedFile);
                } catch (Exception ex) {
                    logger.usrMsgWarning(logPrefix + "error closing miniSEED file: " + currentMiniSeedFile);
                } finally {
                    // Cleared even when close fails, so the old file is never written to again.
                    currentMiniSeedFile = null;
                }
            }
            
            // The constructor reads the stamps of a day file already on disk. Writes then append
            // to it, and its own out-of-order check applies.
            MiniSeedFile miniSeedFile = new MiniSeedFile(file);
            
            try {
                miniSeedFile.write(msg);
                // Only a newly tracked file becomes current, is added to the index and triggers
                // pruning.
                if (addMiniSeedFile(miniSeedFile)) {
                    logger.usrMsgInfo(logPrefix + "new file=" + miniSeedFile + ", old file=" + currentMiniSeedFile);
                    currentMiniSeedFile = miniSeedFile;
                    logger.usrMsgInfo(logPrefix + "added created miniSEED file: " + miniSeedFile);
                    mseedindex.addFile(currentMiniSeedFile.getFile());

                    // Remove any older files in this MiniSeed manager
                    // that are older than the set MiniSeed data retention time.
                    long miniseedStoreMaxAge = serverOptions.getMiniseedStoreMaxAge();
                    long mostRecentTime = msg.getLastTimeStamp();
                    // Retention is measured from the newest message time, not the wall clock.
                    removeOldMessages(miniseedStoreMaxAge, mostRecentTime);
                } else {
                    logger.usrMsgWarning(logPrefix + "could not add created miniSEED file: " + miniSeedFile);
                }
            } catch (Exception ex) {
                logger.usrMsgWarning(logPrefix + "error creating miniSEED file : " + miniSeedFile, ex);
            }
        }
    }
    
    /**
     * Removes any miniSEED files in this manager that are older than the
     * set miniSEED data retention time for the channel
     * specified by {@link #scnlObj}.
     * <br><br>
     * The {@code mostRecentTime} is the last time stamp of the latest
     * message or, if not positive, the current time is used.
     * 
     * @param miniseedStoreMaxAge the MiniSeed data retention time in milliseconds
     * @param mostRecentTime the most recent data time
     */
    private void removeOldMessages(long miniseedStoreMaxAge, long mostRecentTime) {
        // A max age of 0 or less disables retention.
        if (miniseedStoreMaxAge <= 0) {
            return;
        }
        if (mostRecentTime <= 0) {
            mostRecentTime = System.currentTimeMillis();
        }
        // For example, a max age of 604,800,000 ms (7 days) and a mostRecentTime of 1,000,000,000
        // give a cutoff of 395,200,000. Files whose last stamp is at or before the cutoff are
        // removed.
        long cutoffTime = mostRecentTime - miniseedStoreMaxAge;
        boolean loggedFlag = false;
        String logPrefix = this.logPrefix + "removeOldMessages: ";

        // Files are visited in name order. The loop stops at the first file that is current or has
        // data after the cutoff, so later files are not checked. Removing entries during this loop
        // is allowed by the concurrent set's iterator.
        for (MiniSeedFile miniSeedFile: miniSeedFiles) {
            if (currentMiniSeedFile == miniSeedFile || miniSeedFile.getLastTimeStamp() > cutoffTime) {
                 break;
            }
            // The file leaves the index and the set before the delete is attempted. If the delete
            // fails, the file stays on disk but is no longer tracked.
            mseedindex.removeFile(miniSeedFile.getFile());
            miniSeedFiles.remove(miniSeedFile);

            File oldFile = miniSeedFile.getFile();
            boolean deleted = oldFile.delete();
            // The cutoff summary is logged at most once per call. It is a warning if a delete
            // failed and a debug message otherwise.
            if (!loggedFlag && (logger.isDebugLevel1() || !deleted)) {
                loggedFlag = true;
                // 8.64E07 is the number of milliseconds in a day, so 604,800,000 ms prints as 7.0
                // days.
                String msgStr = logPrefix 
                        + "cutoffTime=" + cutoffTime 
                        + " (" + UtilFns.formatDate(new Date(cutoffTime)) 
                        + "), miniseedStoreMaxAge=" + (miniseedStoreMaxAge / 8.64E07F) + " days";
                if (!deleted) {
                    logger.usrMsgWarning(msgStr);
                } else {
                    logger.usrMsgDebug(msgStr);
                }
            }
            // Log why the file was not deleted.
            if (!deleted) {
                if (oldFile.exists()) {
                    logger.usrMsgWarning(logPrefix + "could not delete file: " + getString(oldFile));
                } else {
                    logger.usrMsgWarning(logPrefix + "file already deleted: " + getString(oldFile));
                }
            } else if (logger.isDebugLevel1()) {
                logger.usrMsgDebug(logPrefix + "deleted file: " + getString(oldFile));
            }
        }
    }
    
}
