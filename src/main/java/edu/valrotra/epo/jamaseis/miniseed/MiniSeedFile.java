package edu.valrotra.epo.jamaseis.miniseed;

import com.fendalia.slinkutil.ILogger;
import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.mseed.MiniSeedConstants;
import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * A representation of a MiniSeed data file.
 */
public class MiniSeedFile 
    implements Closeable, Comparable<MiniSeedFile>, Iterable<MiniSeedData>, MiniSeedConstants {

    private static final ILogger logger = MiniSeedLogger.getLogger();

    /**
     * A text version of a MiniSeed file.
     * 
     * @param miniSeedFile a MiniSeed file
     * @param df a date format (may be {@code null})
     * @return a text version of a MiniSeed file
     */
    public static String getText(MiniSeedFile miniSeedFile, DateFormat df) {
        // A null date format falls back to the shared default.
        if (df == null) {
            df = MiniSeedData.getDefaultDateFormat();
        }
        return miniSeedFile.getFile() + " "
                + df.format(new Date(miniSeedFile.getFirstTimeStamp())) + " "
                + df.format(new Date(miniSeedFile.getLastTimeStamp()));
    }

    /**
     * The string used to compare and sort MiniSeed file objects.
     */
    private final String comparableObject;

    /**
     * The MiniSeed file (path) represented by this object.
     */
    private final File file;
    
    /**
     * The first time stamp in this miniSEED file.
     */
    private volatile long firstTimeStamp;
    
    /**
     * The last time stamp in this miniSEED file.
     */
    private volatile long lastTimeStamp;

    /**
     * The stream used to open, write, and save this miniSEED file.
     */
    private BufferedOutputStream os;
    
    private final String logPrefix = "MiniSeedFile - ";
    
    /**
     * Constructs a representation of the MiniSeed data file.
     * 
     * @param file a file
     */
    public MiniSeedFile(File file) {
        this.file = file;
        // Equality, hashing and ordering use only the file name, not the directory. Two files with
        // the same name in different directories count as equal.
        this.comparableObject = file.getName();
 
        // A missing file leaves both time stamps at 0. write treats 0 as "no data yet" and does
        // not reject the first message.
        if (!file.exists()) {
            return;
        }

        // The reader parses records from this same array. Filling it through the channel makes
        // each 512-byte record visible to the reader.
        byte[] messageDataArray = new byte[512];
        try (
            FileChannel fc = FileChannel.open(file.toPath(), StandardOpenOption.READ);
            MiniSeedRead miniSeedRead = new MiniSeedRead(messageDataArray);
        ) {
            ByteBuffer dataBuffer = ByteBuffer.wrap(messageDataArray);
            MiniSeedData miniSeedData;
            // A file shorter than one record, or a first record that cannot be parsed, leaves both
            // time stamps at 0.
            if (512 == fc.read(dataBuffer)
                    && (miniSeedData = MiniSeedData.getMiniSeedData(miniSeedRead)) != null) {
                this.firstTimeStamp = miniSeedData.getFirstTimeStamp();
                this.lastTimeStamp = miniSeedData.getLastTimeStamp();
                
                // Read the last whole record for the last time stamp
                long newPosition = (fc.size() / 512L) * 512L - 512L;
                // newPosition is the start of the last whole record. For a 2000-byte file:
                // 2000/512 = 3, 3*512 = 1536, 1536-512 = 1024. The trailing 464 partial bytes are
                // ignored. A value below 512 means there is only one whole record, and its last
                // stamp is already set.
                if (newPosition >= 512L) {
                    fc.position(newPosition);
                    // The buffer and the reader input are both rewound. Without this, parsing
                    // would continue past the first record instead of at the start of the array.
                    dataBuffer.clear();
                    miniSeedRead.getInput().reset();
                    if (512 == fc.read(dataBuffer)
                            && (miniSeedData = MiniSeedData.getMiniSeedData(miniSeedRead)) != null) {
                        this.lastTimeStamp = miniSeedData.getLastTimeStamp();
                    }
                }
            }
            logger.usrMsgInfo(logPrefix + toString());
        } catch (NoSuchFileException ex) {
            logger.usrMsgInfo(logPrefix + "file does not exist: " + file.getPath());
        } catch (IOException ex) {
            logger.usrMsgWarning(logPrefix + "could not determine the first and last time stamp: " + ex.toString());
        }
    }
    
    /**
     * Closes this MiniSeed file.
     * 
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void close() throws IOException {
        // The field is cleared first, so a failed close never leaves a closed stream for write to
        // reuse. The next write opens a new one.
        BufferedOutputStream os = this.os;
        this.os = null;
        if (os != null) {
            os.close();
        }
    }

    /**
     * Compares two MiniSeed file objects.
     *
     * @param other another MiniSeed file
     * @return a negative integer, zero, or a positive integer as this object
     *      is less than, equal to, or greater than the specified object
     */
    @Override
    public int compareTo(MiniSeedFile other) {
        // Names built by MiniSeedMessageManager.getFile end in yyyy.DDD, so for one channel this
        // order is chronological.
        return getComparableObject().compareTo(other.getComparableObject());
    }

    /**
     * Determines if this object is equal to the given object;
     * This is true if the other object is a MiniSeed file and
     * the two file names are equal.
     *
     * @param obj the object to compare
     * @return {@code true} if this object is the same as the obj argument
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof MiniSeedFile)
                && getComparableObject().equals(((MiniSeedFile) obj).getComparableObject());
    }

    /**
     * Returns the object to compare.
     *
     * @return the object to compare
     */
    private String getComparableObject() {
        return comparableObject;
    }

    /**
     * Returns the miniSEED file.
     * 
     * @return the file
     */
    public File getFile() {
        return file;
    }
    
    /**
     * The first time stamp in this miniSEED file.
     * 
     * @return the first time stamp (in milliseconds) in this miniSEED file
     */
    public long getFirstTimeStamp() {
        return firstTimeStamp;
    }

    /**
     * The last time stamp in this miniSEED file.
     * 
     * @return the last time stamp (in milliseconds) in this miniSEED file
     */
    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    /**
     * Returns a hash code value for this object.  This is a hash code of
     * the comparable object of this miniSEED file.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        return getComparableObject().hashCode();
    }

    /**
     * Returns an iterator over the elements in this miniSEED file.
     * The elements are returned in the order they appear in the miniSEED
     * file.
     * 
     * @return a iterator over the elements
     */
    @Override
    public Iterator<MiniSeedData> iterator() {
        return new MiniSeedDataIterator(file);
    }

    /**
     * Returns a string text version of this miniSEED file.
     *
     * @return a text version
     */
    @Override
    public String toString() {
        return getText(this, null);
    }
    
    /**
     * Adds a MiniSeed message to this MiniSeed file.
     * 
     * @param miniSeedMsg a MiniSeed message
     * @throws IOException if an I/O error occurs
     */
    public void write(IMiniSeedMsg miniSeedMsg) throws IOException {
        // Out-of-order messages are rejected only once a last time stamp is known. A start equal
        // to the last stamp is accepted.
        if (miniSeedMsg != null && this.lastTimeStamp > 0) {
            long startTime = miniSeedMsg.getFirstTimeStamp();
            if (startTime < this.lastTimeStamp) {
                logger.usrMsgWarning(logPrefix + "start time is before last time stamp:\n" 
                        + miniSeedMsg.toString() + ", lastTimeStamp=" + this.lastTimeStamp + ")");
                return;
            }
        }

        // If saving stream not opened start one up
        BufferedOutputStream os = this.os;
        // The stream is opened lazily in append mode, so existing records are kept. Missing parent
        // directories are created first.
        if (os == null) {
            if (!file.exists()) {
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
            }
            os = new BufferedOutputStream(new FileOutputStream(file, true));
            this.os = os;
        }
        // A null message still opens or creates the file but writes nothing.
        if (miniSeedMsg == null) {
            return;
        }

        os.write(miniSeedMsg.getMessageDataArray());
        // Each record is flushed so that readers of the file see whole records.
        os.flush();

        // The first time stamp is set only while unknown, meaning 0 or less.
        if (this.firstTimeStamp <= 0) {
            this.firstTimeStamp = miniSeedMsg.getFirstTimeStamp();
        }
        this.lastTimeStamp = miniSeedMsg.getLastTimeStamp();
    }

}
