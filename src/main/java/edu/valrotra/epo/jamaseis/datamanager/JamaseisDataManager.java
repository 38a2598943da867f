package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Manages the data of one source: collects new samples into hourly SAC
 * segments and provides access to stored data for any part of the program
 * that needs it.</p>
 */
public final class JamaseisDataManager implements TextConstants, TimeConstants {

	private static final Logger logger = JamaseisLog.getLogger(JamaseisDataManager.class);

	/**
	 * Holds one manager per source, keyed by the equals and hashCode of ISourceProperties.
	 */
	private static final Map<ISourceProperties, JamaseisDataManager> DATAMANAGERHASHMAP = new ConcurrentHashMap<>();
	
	/**
	 * Returns the cached manager for these properties, creating and registering one on first
	 * request.
	 */
	public static JamaseisDataManager get(final ISourceProperties sourceProps) {
		if (DATAMANAGERHASHMAP.containsKey(sourceProps)) {
			return DATAMANAGERHASHMAP.get(sourceProps);
		}
		final JamaseisDataManager ret = new JamaseisDataManager(sourceProps);
		DATAMANAGERHASHMAP.put(sourceProps, ret);
		return ret;
	}
	
	/**
	 * This only drops the cache entry. The manager's open hour segment is not closed here.
	 */
	public static void remove(final ISourceProperties props) {
	    DATAMANAGERHASHMAP.remove(props);
	}  

    private SourceHourSegment currHour;
    private boolean lastAddSuccessful;
    private ISourceProperties sourceProperties;

    /**
     * Long.MIN_VALUE means not yet known. findLast fills both last fields lazily.
     */
    private long lastTimeStamp = Long.MIN_VALUE;
    private float lastValueCollected;

    private JamaseisDataManager(ISourceProperties sourceProps) {
	    sourceProperties = sourceProps;
	    lastAddSuccessful = true;

	    long currTime = System.currentTimeMillis();
	    // currHour is set here, so it is never null after construction.
	    setCurrHour(currTime);
	}
	
    /**
     * Adds the specified timestamped value to the data manager.
     *
     * @param timestamp the epoch time at which the sample occurred.
     * @param value     the value to be added.
     */
    public synchronized void add(long timestamp, float value) {
        // Cleared first so every early return reports failure. Only a fully committed sample sets
        // it back to true.
        lastAddSuccessful = false;

        if (timestamp <= 0) {
            logger.warn("Can't add non-positive timestamp {}", timestamp);
        } else {
            // setCurrHour closes the previous hour before opening the one containing this
            // timestamp.
            if (!currHour.contains(timestamp)) {
                setCurrHour(timestamp);
            }

            long last = currHour.getLastTimeStamp();
            // Time stamps must strictly increase within the hour. Equal or earlier samples are
            // dropped with a warning.
            if (currHour.getNumSamples() > 0 && timestamp <= last) {
                logger.warn("Attempt to add data with TS {} to a segment with last TS {}",
                        JamaseisCalendar.computeDateWithMillis(timestamp), JamaseisCalendar.computeDateWithMillis(last));
            } else if (currHour.addSample(timestamp, value) && currHour.updateNumSamples()) {
                lastTimeStamp = timestamp;
                lastValueCollected = value;
                lastAddSuccessful = true;
            }
        }
    }

    /**
     * Adds the specified timestamped segment to the data manager, switching to
     * a new hour segment whenever a sample falls outside the current hour.
     *
     * @param toAdd the segment to be added
     */
    public synchronized void add(Segment toAdd) {
        int numSamples = toAdd.getNumSamples();

        // An empty segment counts as a successful add.
        if (numSamples == 0) {
            lastAddSuccessful = true;
            return;
        }

        boolean dataAdded = false;
        boolean failure = false;
        long timestamp = toAdd.getFirstTimeStamp();

        // A single sample goes through add(long, float), which handles hour switching and status
        // itself.
        if (numSamples == 1) {
            float value = toAdd.getSample(0);
            add(timestamp, value);
            return;
        }

        lastAddSuccessful = false;

        if (timestamp <= 0) {
            logger.warn("Can't add non-positive timestamp {}", timestamp);
            return;
        }

        long last = currHour.getLastTimeStamp();
        // Only the first time stamp is checked against the current hour's last sample.
        if (currHour.getNumSamples() > 0 && timestamp <= last) {
            logger.warn("Attempt to add data with TS {} to a segment with last TS {}",
                    JamaseisCalendar.computeDateWithMillis(timestamp), JamaseisCalendar.computeDateWithMillis(last));
            return;
        }

        for (int index = 0; index < numSamples; index++) {
            timestamp = toAdd.getTimeStamp(index);
            float value = toAdd.getSample(index);

            if (!currHour.contains(timestamp)) {
                // Before switching hours, the count of the hour just filled is committed. A failed
                // commit stops the whole add.
                if (dataAdded) {
                    dataAdded = false;
                    if (!currHour.updateNumSamples()) {
                        failure = true;
                        break;
                    }
                }
                setCurrHour(timestamp);
            }

            if (!currHour.addSample(timestamp, value)) {
                failure = true;
                break;
            } else {
                dataAdded = true;
                // These advance per sample, even if a later commit fails.
                lastTimeStamp = timestamp;
                lastValueCollected = value;
            }
        }

        // Commits the count for the hour filled last.
        if (dataAdded && !currHour.updateNumSamples()) {
            failure = true;
        }

        if (!failure) {
            lastAddSuccessful = true;
        }
    }

    /**
     * Closes the SAC file which is open for writing, the current hour file.
     */
    public synchronized void close() {
        currHour.close();
    }

    /**
     * Runs only while lastTimeStamp is unset. If the current hour is empty, it uses the newest
     * stored SAC file; otherwise it uses the last sample held in memory. If no file is found, the
     * value becomes 0 and the timestamp comes from currHour.
     */
    private void findLast() {
        if (lastTimeStamp != Long.MIN_VALUE) {
            return;
        }
        if (currHour.getNumSamples() == 0) {
            try {
                SacFile sacFile = FileNameGenerator.getLast(sourceProperties.getUniqueId());
                if (sacFile != null) {
                    long startTime = sacFile.getStartTime();
                    lastTimeStamp = sacFile.getEndTime(startTime);
                    lastValueCollected = sacFile.getSample(sacFile.getNumPoints() - 1);
                    return;
                }
            } catch (Exception ex) {
                logger.warn("could not find last", ex);
            }
            lastValueCollected = 0;
        } else {
            lastValueCollected = currHour.getSample(currHour.getNumSamples() - 1);
        }
        lastTimeStamp = currHour.getLastTimeStamp();
    }
    
	public synchronized long getLastTimeStampRecorded() {
        findLast();
		return lastTimeStamp;
	}

	public synchronized float getLastValueCollected() {
        findLast();
		return lastValueCollected;
	}
	
	public synchronized DataRange getProcessedRange(long startTime, long endTime, DataForm form) {
		DataRange coarseData = getRange(startTime, endTime);

		// The form is applied to data already cut to the requested times.
		return DataRangeUtils.createProcessedDataRange(coarseData, form);
	}

    public synchronized DataRange getRange(long startTime, long endTime) {
        // A non-positive start or an invalid range gives the shared empty range.
        if (startTime <= 0) {
            logger.warn("getRange({}, {})", startTime, endTime);
            return DataRange.EMPTY_DATA_RANGE;
        } else if (!UtilFns.isValidRange(startTime, endTime)) {
            logger.warn("getRange({}, {})", startTime, endTime);
            return DataRange.EMPTY_DATA_RANGE;

        } else {
            LinkedList<Segment> data = new LinkedList<>();
            // Steps one hour (3600000 ms) at a time, starting from the top of the hour containing
            // startTime.
            for (long lowerBoundTimeStamp = JamaseisCalendar.computeStartOfThisHour(startTime);
                 lowerBoundTimeStamp < endTime;
                 lowerBoundTimeStamp += 3600000L) {
                //special case for currHour, which is held in memory.
                if (currHour.contains(lowerBoundTimeStamp)) {
                    if (currHour.getNumSamples() != 0) {
                        // The live hour is added as a clone rather than the segment still being
                        // written.
                        data.add(currHour.clone());
                    }
                } else {
                    String basePath = FileNameGenerator.getSacDirectory(
                            lowerBoundTimeStamp,
                            sourceProperties.getUniqueId());
                    // Each stored hour is closed right after opening. Empty hours are left out.
                    Segment source = SourceHourSegment.open(lowerBoundTimeStamp, basePath, sourceProperties, true);
                    source.close();
                    if (source.getNumSamples() != 0) {
                        data.add(source);
                    }
                }
            }

            // An hour-aligned range is built first and then cut to the exact request.
            long coarseStartTime = JamaseisCalendar.computeStartOfThisHour(startTime);
            long coarseEndTime   = JamaseisCalendar.computeNextRoundedHour(endTime);
            DataRange coarseData = DataRangeUtils.createDataRange(data, coarseStartTime, coarseEndTime);
            return DataRangeUtils.createDataRange(coarseData, startTime, endTime);
        }
    }
	
	// Deletes stored hour segments lying wholly within the given range and
	// returns the first time stamp still kept.
	public long remove(long firstTimeStamp, long lastTimeStamp) {
	    //don't delete current hour
        if (currHour.contains(firstTimeStamp)) {
            // If the range starts in the current hour, nothing is deleted.
            return firstTimeStamp;
        }
        if (currHour.contains(lastTimeStamp)) {
            // Moves the end back to just before the current hour so that hour is kept.
            lastTimeStamp = currHour.getHourStartTime() - 1;
        }
        for (long lowerBoundTimeStamp = JamaseisCalendar.computeStartOfThisHour(firstTimeStamp);
             lowerBoundTimeStamp <= lastTimeStamp;
             lowerBoundTimeStamp += 3600000L) {
            if (currHour.contains(lowerBoundTimeStamp)) {
                // don't touch the hour currently being written
                break;
            }
            String basePath = FileNameGenerator.getSacDirectory(
                    lowerBoundTimeStamp,
                    sourceProperties.getUniqueId());
            // try-with-resources closes each hour segment, whether or not it is deleted.
            try (Segment source = SourceHourSegment.open(lowerBoundTimeStamp, basePath, sourceProperties, true)) {
                if (source.getNumSamples() == 0) {
                    continue;
                }
                long sourceLastTimeStamp = source.getLastTimeStamp();
                // An hour reaching past the range end is kept and deletion stops. Its first time
                // stamp is returned as the point to resume from.
                if (sourceLastTimeStamp > lastTimeStamp || currHour.contains(sourceLastTimeStamp)) {
                    // remember how far we are left to go.
                    firstTimeStamp = source.getFirstTimeStamp();
                    break;
                }
                logger.info("JamaseisDataManager#remove: {}", source);
                source.delete();
            }
        }
        // If every hour up to the end was deleted, the original first time stamp is returned.
        return firstTimeStamp;
	}

	private void setCurrHour(long time) {
	    // currHour is null only on the call from the constructor.
	    if (currHour != null) {
	        currHour.close();
        }
        String baseDir = FileNameGenerator.getSacDirectory(time, sourceProperties.getUniqueId());
        currHour = SourceHourSegment.open(time, baseDir, sourceProperties);
    }

    /**
     * Determines if the last add performed on this Data Manager was successful
     * or not. If this method returns <code>false</code>, the add operation
     * encountered an error of some sort and the data may not have been written
     * to SAC successfully.
     * <p>
     * <b>Note:</b> The result of this method should be ignored unless it is
     * used directly after a call to one of the <code>add</code> methods.
     *
     * @return <code>true</code> if the last add operation did not encounter an
     * error, <code>false</code> otherwise.
     */
    public synchronized boolean wasLastAddSuccessful() {
        return lastAddSuccessful;
    }
}
