package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.FileUtilFns;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;
import edu.valrotra.epo.jamaseis.sacfile.SacFileFormatException;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Logger;

/**
 * One hour of one source's samples, kept in a growable memory buffer and mirrored to a SAC file
 * named after the hour.
 */
public final class SourceHourSegment extends BaseSegment implements TimeConstants {

	private static final Logger logger = JamaseisLog.getLogger(SourceHourSegment.class);

	/** Over estimate the SAC trace length by this factor (to provide extra buffer space). */
	private static final double ARRAY_OVERSHOOT = 1.1;

	/** Number of seconds in an hour (without leap seconds). */
	private static final int NUM_SECONDS_IN_HOUR = 60 * 60;

	/** Minimum number of samples per hour. */
	private static final int MIN_NUM_POINTS = 23855;

	/** Approximate maximum number of samples per hour. */
	private static final int MAX_NUM_POINTS = 3960000;

	public static File getFile(long timeInHour, String basePath) {
		int hour = JamaseisCalendar.computeHour(timeInHour);
		// The name is a plain string concatenation, so basePath must already end with a separator.
		return new File(basePath + hour + ".sac");
	}

	public static SourceHourSegment open(long timeInHour, String basePath, ISourceProperties properties) {
		File f = getFile(timeInHour, basePath);
		// Always opens writable, which creates the file if it is missing.
		return new SourceHourSegment(timeInHour, basePath, properties, false, f);
	}

	public static Segment open(long timeInHour, String basePath, ISourceProperties properties, boolean readOnlyFlag) {
		File f = getFile(timeInHour, basePath);
		
		// Read-only with no file returns the shared empty segment, so nothing is created on disk.
		if ( !f.exists() && readOnlyFlag) {
			// optimization, return empty instead file to increase performance
			return Segment.getEmpty();
		}
		
		return new SourceHourSegment(timeInHour, basePath, properties, readOnlyFlag, f);
	}
	
	/** Timestamp of the first possible sample in the hour file */
	private final long hourStartTime;

	/** Timestamp of the last possible sample in the hour file */
	private final long hourEndTime;

	private boolean isOnline;
	private int numPoints;
	
	/** Pre-allocated array of SAC samples. */
	private float[] samples;

	/** Whether the pre-allocated sample array is full. */
	private boolean samplesFullFlag;
		
	private long startTime;
	
	private final SacFile sacFile;
	
	
	/**
	 * Opens (or creates, unless read-only) the SAC file for this source and hour of data.
	 * 
	 * @param timeInHour
	 * @param basePath path of SAC file.
	 * @param properties
	 * @param readOnlyFlag
	 * @param file
	 */
	private SourceHourSegment(long timeInHour, String basePath, ISourceProperties properties, 
			boolean readOnlyFlag, File file) {
		
		// Calculate the start time for the hour.
		hourStartTime = JamaseisCalendar.computeStartOfThisHour(timeInHour);

		// Calculate the end time for the hour.
		hourEndTime = hourStartTime + ((long) NUM_SECONDS_IN_HOUR * 1000L) - 1;

		// Calculate the maximum number of samples for an hour (to pre-allocate the buffer).
		int arraySize = 0;
		
		double sampleInterval = properties.getDeviceType().getSampleInterval();
		if (sampleInterval > 0) {
			// Example: a 0.01 s interval gives 3600 * 1.1 / 0.01 = 396000 slots. A zero or
			// negative interval leaves the size at 0, and the minimum below then applies.
			arraySize = (int) (NUM_SECONDS_IN_HOUR * ARRAY_OVERSHOOT / sampleInterval);
		}
		
		if (arraySize < MIN_NUM_POINTS) arraySize = MIN_NUM_POINTS;

		// Pre-allocate the buffer for the samples
		samples = new float[arraySize];
		
		
		SacFile sacFile = null;
		
		boolean fileExists = file.exists();
		
		if (fileExists) {
			// existing SAC file open path
			try {
				String mode = "rw";
				
				// A read-only open still uses "rw" when the file is writable.
				if ( readOnlyFlag && !file.canWrite() ) { 
					mode = "r";
				}
				
				sacFile = SacFile.openExistingFile(file, mode);
				logger.debug("opened exiting SAC file: {}", file);

				// check if station name is correct
				if ( !sacFile.getStationCode().equalsIgnoreCase( properties.getStationCode() ) ) {
					logger.warn("Station code in SAC is {} but should be {}: {}", 
							sacFile.getStationCode(), properties.getStationCode(), file);
					// A station mismatch makes the file count as bad. It is then backed up below
					// and, unless read-only, replaced.
					UtilFns.closeQuietly(sacFile);
					sacFile = null; // treat as bad file
				} else {
					// is time OK? On the right hour?
					long fileStartTime = sacFile.getStartTime();
					// A zero start time skips the hour check. A wrong hour is only logged, and the
					// file is still used.
					if (fileStartTime != 0) {
						long fileHourStartTime = JamaseisCalendar.computeStartOfThisHour(fileStartTime);
						if ( fileHourStartTime != hourStartTime ) {
							// wrong hour, only reported
							logger.info("Start time in SAC is {} but should be {}: {}", 
									fileStartTime, fileHourStartTime, file);
						}
					}
					
					// Check for bad location in SAC header
					if ( !UtilFns.isAlmostEqual(sacFile.getLatitude(), properties.getLatitude() ) ) {
						logger.info("Latitude in SAC is {} but should be {}: {}", 
								sacFile.getLatitude(), properties.getLatitude(), file);
						// The header location is corrected only when not read-only.
						if ( !readOnlyFlag ) {
							// Caution!, changing might not be desired, what to do?
							sacFile.setLatitude(properties.getLatitude());
						}
					}
					if ( !UtilFns.isAlmostEqual(sacFile.getLongitude(), properties.getLongitude() ) ) {
						logger.info("Longitude in SAC is {} but should be {}: {}", 
								sacFile.getLongitude(), properties.getLongitude(), file);
						if ( !readOnlyFlag ) {
							// Caution!, changing might not be desired, what to do?
							sacFile.setLongitude(properties.getLongitude());
						}
					}
				}
					
				if ( sacFile != null ) { // if this is a valid file, then read current samples, etc.
					if (sacFile.getNumPoints() > samples.length) {
						// reallocate sample buffer if needed
						arraySize = (int) (sacFile.getNumPoints() * ARRAY_OVERSHOOT);

						samples = new float[arraySize];
					}

					// Copy existing SAC samples into buffer.
					System.arraycopy(sacFile.getSamples(), 0, 
							samples, 0, sacFile.getNumPoints());

					long startTime = sacFile.getStartTime();
					int numPoints = sacFile.getNumPoints();
					long endTime = sacFile.getEndTime(startTime);
					this.startTime = startTime;
					this.numPoints = numPoints;
					setLastTimeStamp(endTime);
					
					isOnline = true; // file is good
					logger.debug("online SAC file ({})", sacFile);
				}
			
			} catch (SacFileFormatException ex) {
				logger.warn("invalid SAC file ({}): {}", file, ex.getMessage());
				UtilFns.closeQuietly(sacFile);
				sacFile = null;
			} catch (Exception ex) {
				// Any failure while reading falls through to the bad-file path below.
				logger.warn("error reading SAC file (" + file + ")", ex);
				UtilFns.closeQuietly(sacFile);
				sacFile = null;
			}
		}
		
		if (sacFile == null) {
			// existing bad file or no existing SAC file open path
			
			try {
				// This runs even in read-only mode. The bad file is renamed to a uniquely named
				// .bak file in the same directory.
				if ( fileExists) {
					// backup the old file with sample data (don't delete in case it's not bad)
					File backupFile = File.createTempFile(file.getName(), ".bak", file.getParentFile());
					
					if ( !file.renameTo(backupFile) ) {
						throw new IOException("could not rename bad existing SAC file: " + file );
					}
					
					logger.info("backed up bad existing SAC file: {}", backupFile);
				}
				
				// Read-only never creates a file. sacFile then stays null and isOnline false, so
				// samples live only in memory.
				if ( !readOnlyFlag ) {
					if (!fileExists) {
						// create directory if needed
						File dir = new File(basePath);
						if ( !dir.exists() ) {
							dir.mkdirs();
						}
					}
					// create new file using header constants 
					sacFile = SacFile.createNewFile(file, properties);
					isOnline = true;
					
					logger.debug("online new SAC file ({})", file);
				}
			} catch (Exception e) {
				// A creation failure leaves the segment offline with no SAC file.
				logger.warn("error creating new SAC file ({}): {}", file, e.getMessage());
				sacFile = null;
			}
		}
		
		this.sacFile = sacFile;
		
	}
	
	public synchronized boolean addSample(long time, float sample) {
		// Once the limit is hit, every later sample is rejected.
		if (samplesFullFlag) return false; // if full already, then it's an error to try to add more samples
		
		if (numPoints == samples.length) {
			if (numPoints >= MAX_NUM_POINTS) {
				samplesFullFlag = true;
				logger.warn("sample buffer limit exceeded ({}): {}", sacFile, samples.length);
				return false;
			}
			// Create a new arrays with double the size.
			int arraySize = (samples.length + 1) * 2;
			
			if (arraySize < 0 || arraySize > MAX_NUM_POINTS) {
				arraySize = MAX_NUM_POINTS;
			}
							
			float[] newSamples = new float[arraySize];
			logger.info("Increasing sample buffer size ({}): {}", sacFile, newSamples.length);

			System.arraycopy(samples, 0, newSamples, 0, numPoints);

			samples = newSamples;
		}
		
		// The sample is kept in memory even when the file write below fails or the segment is
		// offline. In those cases the method returns false.
		samples[numPoints] = sample;
		
		if (numPoints == 0) {
			// Only the first sample sets the start time. Later times only move the last time
			// stamp.
			startTime = time;
		}
		numPoints++;
		setLastTimeStamp(time);
		
		if (isOnline) {
			try {
				sacFile.addSample(sample);
				return true;
			} catch (IOException ex) {
				// A write failure takes the segment offline for good, and later samples stay in
				// memory only.
				isOnline = false;
				logger.warn("error updating SAC file ({}): {}", sacFile, ex.getMessage());
				UtilFns.closeQuietly(sacFile);
			}
		} 

		return false;
	}
	
	@Override
	public synchronized Segment clone() {
		return super.clone();
	}
	
	@Override
	public synchronized void close() {
		// Only the first call closes the file; later calls do nothing.
		if (isOnline) {
			isOnline = false;
			try {
				sacFile.close();
				logger.debug("closed SAC file ({})", sacFile);
			} catch (IOException ex) {
				logger.warn("error closing SAC file ({}): {}", sacFile, ex.getMessage());
			}
		}
	}
	
	public boolean contains(long time) {
		// Both hour bounds are inclusive. hourEndTime is 1 ms before the next hour.
		if ( time >= hourStartTime && time <= hourEndTime ) return true;
		return false;
	}
	
	
	
	/**
	 * Closes this object and then deletes its backing file. 
	 */
	@Override
	public void delete() {
		// Closes first so the file handle is released before the file is deleted.
		UtilFns.closeQuietly(this);
		File file = sacFile.delete();
		FileUtilFns.deleteDirectories(file);
	}

	@Override
	public synchronized long getFirstTimeStamp() {
		return startTime;
	}

	/**
	 * Returns the expected end time of recording for this source segment
	 * (punctual with regard to hour boundary).
	 */
	public long getHourEndTime() {
		return hourEndTime;
	}
	
	public long getHourStartTime() {
		return hourStartTime;
	}
	
	@Override
	public synchronized int getNumSamples() {
		return numPoints;
	}
	
	@Override
	public synchronized float getSample(int index) {
		return samples[index];
	}

	public synchronized boolean isOnline() {
		return isOnline;
	}

	/**
	 * Rewrites the SAC header from the current start time, last time stamp and count. Returns
	 * false when offline or when the write fails, which also takes the segment offline.
	 */
	public synchronized boolean updateNumSamples() {
		if (isOnline) {
			try {
				long time = getLastTimeStamp();
				int numPoints = getNumSamples();
				sacFile.setHeader(startTime, time, numPoints);
				return true;
			} catch (IOException ex) {
				isOnline = false;
				logger.warn("error updating SAC file ({}): {}", sacFile, ex.getMessage());
				UtilFns.closeQuietly(sacFile);
			}
		} 
		
		return false;
	}
	
}
