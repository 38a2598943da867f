package edu.valrotra.epo.jamaseis.miniseed;

import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * Allows {@link MiniSeedData} objects to be iterated over.  These objects can
 * be contained in one or more miniSEED files accessed via a {@link File} or
 * {@link MiniSeedFile} object.
 */
public class MiniSeedDataIterator implements
        Closeable, Iterator<MiniSeedData> {
    
    /**
     * Whether this iterator has been closed.
     */
    private boolean closed;

    /**
     * The file of this iterator.
     */
    private File file;

    /**
     * The current MiniSeed data object; does not get set to null when closed unlike
     * the {@code file} and {@code miniSeedRead} objects.
     */
    private MiniSeedData miniSeedData;
    
    /**
     * The iterator of MiniSeed files.  This is used to find the next MiniSeed file 
     * that contains the MiniSeed data to be read.
     */
    private Iterator<MiniSeedFile> miniSeedFileIterator;
    
    /**
     * The current MiniSeed object being read from.  The {@link #miniSeedFileIterator}
     * will only be advanced once the {@link #miniSeedRead} is exhausted.
     */
    private MiniSeedRead miniSeedRead;
    
    /**
     * Returns an iterator over the messages in the MiniSeed data files
     * that are greater than {@code time}.
     * 
     * @param miniSeedFileIterator an iterator over MiniSeed files
     * @param time a time in milliseconds since Jan, 1, 1970
     * @return an iterator over all MiniSeed messages greater than {@code time}
     *      in the same order as in the collection
     */
    public static Iterator<MiniSeedData> createMiniSeedDataIterator(
            Iterator<MiniSeedFile> miniSeedFileIterator, long time) {
        // Files are taken in the set's name order. Files whose last time stamp is not after time
        // are skipped. The first file that may hold newer data starts the iterator, and the rest
        // of the same iterator follows without further file-level filtering.
        while (miniSeedFileIterator.hasNext()) {
            MiniSeedFile miniSeedFile = miniSeedFileIterator.next();
            if (time < miniSeedFile.getLastTimeStamp()) {
                return new MiniSeedDataIterator(miniSeedFile.getFile(), miniSeedFileIterator);
            }
        }
        // No file has data after time, so no file is opened.
        return Collections.emptyIterator();
    }

    /**
     * Constructs an iterator for the MiniSeed data objects in the given
     * {@code file} only.
     * 
     * @param file a MiniSeed data file
     */
    public MiniSeedDataIterator(File file) {
        this.file = file;
    }

    /**
     * Constructs an iterator for the MiniSeed data objects in the given {@code file}
     * first, then for the MiniSeed data files from the {@code miniSeedFileIterator}.
     */
    protected MiniSeedDataIterator(File file, Iterator<MiniSeedFile> miniSeedFileIterator) {
        this.file = file;
        this.miniSeedFileIterator = miniSeedFileIterator;
    }
    
    /**
     * Closes this iterator.
     * 
     * @throws IOException if an I/O error has occurred
     */
    @Override
    public void close() throws IOException {
        // The field is cleared and closed is set before closing the reader. If the reader's close
        // throws, the iterator still counts as closed and will not reuse that reader.
        MiniSeedRead miniSeedRead = this.miniSeedRead;
        if (miniSeedRead != null) {
            closed = true;
            this.miniSeedRead = null;
            miniSeedRead.close();
        } else if (!closed) {
            closed = true;
        }
    }

    // Reads ahead to the next MiniSeed data object, moving on to the next
    // file when the current one is exhausted.
    private MiniSeedData getNext() {
        // miniSeedData acts as a one-element look-ahead. Repeated hasNext calls return the same
        // buffered message until next clears it.
        while (miniSeedData == null && !closed) {
            if (miniSeedRead == null && file != null) {
                miniSeedRead = MiniSeedData.createMiniSeedRead(file);
            }
            if (miniSeedRead != null) {
                miniSeedData = MiniSeedData.getMiniSeedData(miniSeedRead);
            }
            // There is no reader or no more data in the current file. With a file iterator, the
            // loop moves to the next file. With none left, file stays null and later passes fall
            // through to close.
            if (miniSeedData == null) {
                if (miniSeedFileIterator != null) {
                    UtilFns.closeQuietly(miniSeedRead);
                    miniSeedRead = null;
                    file = null;
                    if (!miniSeedFileIterator.hasNext()) {
                        miniSeedFileIterator = null;
                    } else {
                        file = miniSeedFileIterator.next().getFile();
                    }
                } else {
                    // In the single-file case, closing sets closed, which ends the loop with
                    // miniSeedData still null.
                    UtilFns.closeQuietly(this);
                }
            }
        }
        return miniSeedData;
    }
    
    /**
     * Returns {@code true} if this iterator has more MiniSeed messages
     * to iterate.
     * 
     * @return {@code true} if there are more MiniSeed messages to iterate
     */
    @Override
    public boolean hasNext() {
        return getNext() != null;
    }
    
    /**
     * Returns the next MiniSeed data object in iteration.
     * 
     * @return the next MiniSeed data object
     */
    @Override
    public MiniSeedData next() {
        // At the end this returns null rather than throwing NoSuchElementException. The look-ahead
        // is cleared only when a message is handed out.
        MiniSeedData miniSeedData = getNext();
        if (miniSeedData != null) {
            this.miniSeedData = null;
        }
        return miniSeedData;
    }
    
    /**
     * Reset this iterator.
     */
    public void reset() {
        // Reading restarts from whatever file the file field holds. After the single-file
        // constructor that is always the original file.
        UtilFns.closeQuietly(this);
        miniSeedRead = null;
        miniSeedData = null;
        closed = false;
    }
}
