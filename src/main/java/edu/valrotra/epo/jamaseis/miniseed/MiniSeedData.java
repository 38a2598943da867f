package edu.valrotra.epo.jamaseis.miniseed;

import com.fendalia.slinkutil.IDataInfo;
import com.fendalia.slinkutil.ILogger;
import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.ISamples;
import com.fendalia.slinkutil.IStaChaNetLoc;
import com.fendalia.slinkutil.SLinkUtilFns;
import com.fendalia.slinkutil.SamplesFactory;
import com.fendalia.slinkutil.SeedTime;
import com.fendalia.slinkutil.seedcodec.Codec;
import com.fendalia.slinkutil.seisFile.mseed.DataHeader;
import com.fendalia.slinkutil.seisFile.mseed.DataRecord;
import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;
import com.fendalia.slinkutil.seisFile.mseed.SeedRecord;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.Fissures.seed.container.Btime;
import edu.valrotra.Fissures.seed.exception.SeedException;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.ISegment;
import edu.valrotra.epo.jamaseis.datamanager.SegmentUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Data extracted from a <code>MiniSeedRead</code> data message.<br>
 * See {@link #getMiniSeedData(MiniSeedRead)} where a <code>MiniSeedData</code>
 * object can be instantiated from a <code>MiniSeedRead</code> object.<br>
 * See {@link #getNumSamples()}, {@link #getSamples()},
 * {@link #copy(int, int[], int, int)}, and {@link #getSample(int)} for access
 * to the "samples" in the waveform.
 */
public class MiniSeedData implements IDataInfo, IDataMessage, ISamples, ISegment, IStaChaNetLoc, IMiniSeedMsg {

	/**
	 * Shared by all callers; btimeToDate synchronizes on it because Calendar is not thread-safe.
	 */
	private static final Calendar CAL = TimeUtilFns.createGregorianCalendar();

	/**
	 * A <code>DateFormat</code> instance that formats a <code>Date</code> with the
	 * SeedLink data time format followed by the time in milliseconds in parentheses.
	 */
	private static DateFormat DEFAULT_DATE_FORMAT = new DateFormat() {
		private static final long serialVersionUID = 1L;
		private final DateFormat df;
		{
			// The wrapped format is not thread-safe, so format and parse below are synchronized on
			// the wrapper.
			df = TimeUtilFns.createSeedLinkDataTimeFormat();  // DateFormat not synchronized
		}
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
			df.format(date, toAppendTo, fieldPosition);
			toAppendTo.append(" (");
			toAppendTo.append(date.getTime());
			toAppendTo.append(")");
			return toAppendTo;
		}
		@Override
		public synchronized Date parse(String source, ParsePosition pos) {
			return df.parse(source, pos);
		}
	};

	/**
	 * Fields are interpreted in the time zone of CAL. Setting the time to 0 first clears values
	 * left over from the previous call. Precision is reduced to milliseconds.
	 */
	public static Date btimeToDate(Btime bt) {
		// uses the tenths of milliseconds of the Btime
		Date d;
		synchronized(CAL) {
			CAL.setTimeInMillis(0);  // does not reset the time zone
			CAL.set(Calendar.YEAR, bt.getYear());
			CAL.set(Calendar.DAY_OF_YEAR, bt.getDayOfYear());
			CAL.set(Calendar.HOUR_OF_DAY, bt.getHour());
			CAL.set(Calendar.MINUTE, bt.getMinute());
			CAL.set(Calendar.SECOND, bt.getSecond());
			CAL.set(Calendar.MILLISECOND, SeedTime.tenthMilliToMilli(bt.getTenthMill()));
			d = CAL.getTime();
		}
		return d;
	}

	/**
	 * @param file the miniSEED file
	 * @return a <code>MiniSeedRead</code> object or null if the file could not be opened for reading
	 */
	public static MiniSeedRead createMiniSeedRead(File file) {
		MiniSeedRead miniSeedRead;
		try {
			// The stream opened here belongs to the returned reader and is not closed by this
			// method.
			miniSeedRead = new MiniSeedRead(new byte[512], new FileInputStream(file));
		} catch (FileNotFoundException e) {
			miniSeedRead = null;
		}
		return miniSeedRead;
	}

	private static Btime getBtime(Blockette blockette, int fieldNum) throws SeedException {
		Object obj = blockette.getFieldVal(fieldNum);
		// The field value may already be a Btime; any other value is parsed from its string form.
		return (obj instanceof Btime ? (Btime)obj : new Btime(obj.toString()));
	}

	/**
	 * @return a DateFormat that formats a <code>Date</code> with the SeedLink data time
	 * format followed by the time in milliseconds in parentheses
	 */
	public static DateFormat getDefaultDateFormat() {
		return DEFAULT_DATE_FORMAT;
	}

	private static double getDouble(Blockette blockette, int fieldNum) throws SeedException {
		Object obj = blockette.getFieldVal(fieldNum);
		return UtilFns.getNumber(obj).doubleValue();
	}

	private static int getInt(Blockette blockette, int fieldNum) throws SeedException {
		Object obj = blockette.getFieldVal(fieldNum);
		return UtilFns.getNumber(obj).intValue();
	}

	/**
	 * @param messageDataArray the message data array (may be null)
	 * @param blockette the data message blockette
	 * @return a <code>MiniSeedData</code> object or null if the blockette type is not 999
	 * and does not contain Waveform data
	 */
	public static MiniSeedData getMiniSeedData(byte[] messageDataArray, Blockette blockette) {
		MiniSeedData miniSeedData;
		try {
			// Any construction failure yields null plus a warning rather than an exception.
			if (isData(blockette)) {
				miniSeedData = new MiniSeedData(messageDataArray, blockette);
			} else {
				miniSeedData = null;
			}
		} catch (Exception e) {
			miniSeedData = null;
			logger.usrMsgWarning("could not create MiniSeedData: " + e.toString());
		}
		return miniSeedData;
	}

	/**
	 * @param miniSeedRead contains a record (hopefully with data) to use
	 * to create a <code>MiniSeedData</code> object
	 * @return a <code>MiniSeedData</code> object or null if the <code>DataRecord</code>
	 * extracted from the <code>MiniSeedRead</code> object is not a data record or if an
	 * EOFException was thrown at the end of the file read by <code>MiniSeedRead</code>
	 */
	public static MiniSeedData getMiniSeedData(MiniSeedRead miniSeedRead) {
		MiniSeedData miniSeedData;
		try {
			SeedRecord seedRecord = miniSeedRead.getNextRecord();
			if (seedRecord instanceof DataRecord) {
				DataRecord dataRecord = (DataRecord)seedRecord;
				miniSeedData = new MiniSeedData(miniSeedRead.getMessageDataArray(), dataRecord);
			} else {
				miniSeedData = null;
			}
		} catch (EOFException e) {
			// Reaching end of file is a normal end of input, so no warning is logged.
			miniSeedData = null;
		} catch (Exception e) {
			miniSeedData = null;
			logger.usrMsgWarning("Could not create MiniSeedData: " + e.toString());
		}
		return miniSeedData;
	}

	/**
	 * A positive value is used as is and a negative one as 1/|value|, because f/|f| is ±1. For
	 * example, f1=20, f2=1 gives 20 Hz, and f1=-10, f2=1 gives 0.1 Hz. If either value is zero,
	 * the result is 10000.
	 */
	private static float getSampleRate(double f1, double f2) {
		float sampleRate1 = 10000f;  // 10000 Hz fallback default
		if (f1 * f2 != 0) {
			sampleRate1 = (float)(Math.pow(Math.abs(f1), f1 / Math.abs(f1)) * Math.pow(Math.abs(f2), f2 / Math.abs(f2)));
		}
		return sampleRate1;
	}

	/**
	 * Returns a description of the specified message.
	 * @param miniSeedData {@link MiniSeedData} object
	 * @param dateFormat override the default {@link DateFormat DateFormat} when not null
	 * @return a description of the specified message.
	 */
	public static String getText(MiniSeedData miniSeedData, DateFormat dateFormat) {
		if (dateFormat == null) {
			dateFormat = getDefaultDateFormat();
		}
		// Fixed widths keep columns aligned: at least 4 digits for the count, and the rate with 3
		// decimals in 8 characters.
		return String.format("%s,%4d samples,%8.3f Hz, %s %s",
				SLinkUtilFns.getStreamName(miniSeedData.getNetworkCode(), miniSeedData.getStationCode(), miniSeedData.getLocationCode(), miniSeedData.getChannelCode()),
				miniSeedData.getNumSamples(),
				miniSeedData.getSampleRate(),
				dateFormat.format(miniSeedData.getStartTime()),
				dateFormat.format(miniSeedData.getEndTime()));
	}

	/**
	 * @param blockette
	 * @return true if the blockette is of type 999 and contains Waveform data
	 * @see Blockette#getWaveform()
	 */
	public static boolean isData(Blockette blockette) {
		return (blockette.getType() == 999 && blockette.getWaveform() != null);
	}

	private final Blockette blockette;
	private final int numSamples;
	private final String stationCode;
	private final String locationCode;
	private final String channelCode;
	private final String networkCode;
	private final long startTime;
	private final double sampleRate;
	private final double delta;
	private final long endTime;
	private final byte[] waveData;
	private final byte[] messageDataArray;  // from MiniSeedRead.getMessageDataArray()
	private final byte encodingFormat;
	private boolean swapBytes;  // little-endian data words (blockette 1000 word order 0)
	/**
	 * Lazily decoded cache. Concurrent first calls may each decode, and the last write is the one
	 * kept.
	 */
	private volatile ISamples samples;

	private static final ILogger logger = MiniSeedLogger.getLogger();

	/**
	 * Constructor.
	 * @param messageDataArray the message data array (may be null)
	 * @param blockette a data message blockette (type 999) with embedded miniSEED waveform data
	 * @throws SeedException
	 */
	public MiniSeedData(byte[] messageDataArray, Blockette blockette) throws SeedException {
		this.messageDataArray = messageDataArray;
		this.blockette = blockette;
		
		stationCode = blockette.toString(4);
		
		locationCode = blockette.toString(5);
		channelCode = blockette.toString(6);
		networkCode = blockette.toString(7);

		Date d = btimeToDate(getBtime(blockette, 8));
		startTime = d.getTime();

		numSamples = getInt(blockette, 9);
		double f1 = getDouble(blockette, 10);
		double f2 = getDouble(blockette, 11);

		// delta and endTime are derived from sampleRate, so any change in how the rate is parsed
		// also shifts endTime.
		sampleRate = getSampleRate(f1, f2);
		delta = SegmentUtils.getDelta(sampleRate);
		long dt = SegmentUtils.getLastTimeStamp(startTime, numSamples, delta);
		endTime = SegmentUtils.getEndTime(startTime, dt);

		waveData = blockette.getWaveform().getEncodedBytes();

		String codec = blockette.getWaveform().getEncoding();
		// Names are matched case-insensitively. getSamples decodes blockette-based objects through
		// SamplesFactory, so this code is not used for their decoding.
		if ("Steim1".equalsIgnoreCase(codec)) {
			encodingFormat = 10;  // Steim1
		} else if ("Steim2".equalsIgnoreCase(codec)) {
			encodingFormat = 11;  // Steim2
		} else {
			encodingFormat = 0;
		}
	}

	/**
	 * Constructor.
	 * @param messageDataArray the message data array (may be null)
	 * @param dataRec the data record
	 * @throws SeedException
	 */
	public MiniSeedData(byte[] messageDataArray, DataRecord dataRec) throws SeedException {
		this.messageDataArray = messageDataArray;
		blockette = null;

		DataHeader dataHeader = dataRec.getHeader();
		stationCode = dataHeader.getStationIdentifier();
		locationCode = dataHeader.getLocationIdentifier();
		channelCode = dataHeader.getChannelIdentifier();
		networkCode = dataHeader.getNetworkCode();
		startTime = SeedTime.getTime(dataHeader.getStartBtime());
		numSamples = dataHeader.getNumSamples();
		sampleRate = dataHeader.getSampleRate();
		delta = SegmentUtils.getDelta(sampleRate);
		long dt = SegmentUtils.getLastTimeStamp(startTime, numSamples, delta);
		endTime = SegmentUtils.getEndTime(startTime, dt);
		waveData = dataRec.getData();

		try {
			// Wrapped so that the constructor only declares SeedException.
			encodingFormat = dataRec.getEncodingFormat();
			swapBytes = dataRec.isSwapBytes();
		} catch (Exception e) {
			// getEncodingFormat throws Exception
			throw new SeedException(e.getMessage());
		}
	}

	/**
	 * Transfers {@code length} samples from the internal array
	 * to the specified array {@code dest}.
	 * @param srcPos the start location in the internal array
	 * @param dest the destination array
	 * @param destPos the start location in the destination array
	 * @param length the number of array elements to be copied
	 * @see ISamples#copy(int, int[], int, int)
	 */
	@Override
	public void copy(int srcPos, int[] dest, int destPos, int length) {
		getSamples().copy(srcPos, dest, destPos, length);
	}

	@Override
	public byte getBitWidth() {
		return 0;
	}

	@Override
	public String getChannelCode() {
		return channelCode;
	}

	@Override
	public double getDelta() {
		return delta;
	}

	/**
	 * @return the ending time of the data sample in the message
	 * @see ISamples#getNumSamples()
	 */
	public Date getEndTime() {
		// A new Date is returned each time, so callers cannot change the stored time.
		return new Date(endTime);
	}

	@Override
	public long getFirstTimeStamp() {
		return startTime;
	}

	@Override
	public long getLastTimeStamp() {
		return endTime;
	}

	@Override
	public String getLocationCode() {
		return locationCode;
	}

	@Override
	public byte[] getMessageDataArray() {
		return messageDataArray;
	}

	@Override
	public String getNetworkCode() {
		return networkCode;
	}

	@Override
	public int getNumSamples() {
		return numSamples;
	}

	@Override
	public float getSample(int index) {
		return getSamples().getSample(index);
	}

	/**
	 * @return the sample rate of the data sample in the message
	 */
	public double getSampleRate() {
		return sampleRate;
	}

	/**
	 * Returns the samples; retrieves samples if necessary and caches them in
	 * an instance variable.<br>
	 * @return the samples; never null
	 * @see ISamples
	 */
	@Override
	public ISamples getSamples() {
		// A decode failure or a null result is cached as ZERO_SAMPLES, so a failing decode is not
		// retried and this never returns null.
		ISamples samples1 = samples;
		if (samples1 == null) {
			try {
				if (blockette != null) {
					samples1 = SamplesFactory.makeSamples(blockette);
				} else {
					samples1 = Codec.decode(encodingFormat, waveData, numSamples, swapBytes);
				}
			} catch (Exception e) {
				logger.usrMsgWarning("Could not decode MiniSeedData: " + e.toString());
			}
			if (samples1 == null) {
				samples1 = ISamples.ZERO_SAMPLES;
			}
			samples = samples1;
		}
		return samples1;
	}

	/**
	 * @see IStaChaNetLoc#getStaChaNetLoc()
	 */
	@Override
	public IStaChaNetLoc getStaChaNetLoc() {
		// This object holds the station, channel, network and location codes itself.
		return this;
	}

	/**
	 * @return the starting time of the data sample in the message
	 * @see ISamples#getNumSamples()
	 */
	public Date getStartTime() {
		return new Date(startTime);
	}

	@Override
	public String getStationCode() {
		return stationCode;
	}

	@Override
	public long getTimeStamp(int index) {
		return SegmentUtils.getTimeStamp(this, index);
	}

	/**
	 * @return a string describing the network, station, location, and channel
	 */
	@Override
	public String getUniqueId() {
		return StaChaNetLoc.getUniqueId(getNetworkCode(), getStationCode(), getLocationCode(), getChannelCode());
	}

	/**
	 * Returns a description of this message.
	 * @return a description of this message.
	 * @see #getText(MiniSeedData, DateFormat)
	 */
	@Override
	public String toString() {
		return getText(this, null);
	}

}
