package edu.valrotra.epo.jamaseis.sacfile;

import com.fendalia.slinkutil.IDataInfo;
import com.fendalia.slinkutil.ISamples;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.FileNameGenerator;
import edu.valrotra.epo.jamaseis.datamanager.MemorySegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;

/**
 * Provides access to and modification of SAC files.
 */
public final class SacFile implements Closeable, IStaChaNetLoc, TextConstants, TimeConstants {

	public static final String MODE_READ_ONLY = "r";
	public static final String MODE_READ_WRITE = "rw";

	private static final int NUM_ALPHANUMERIC_VALUES_IN_HEADER = 24;
	private static final int NUM_BOOLEANS_IN_SAC_HEADER = 5;
	private static final int NUM_BYTES_IN_A_POINT = 4;
	private static final int NUM_BYTES_IN_A_WORD = 4;
	private static final int NUM_BYTES_IN_CHANNEL_CODE = 8;
	private static final int NUM_BYTES_IN_CHANNEL_NAME = 8;
	private static final int NUM_BYTES_IN_EVENT_NAME = 16;
	public static final int NUM_BYTES_IN_INSTRUMENT_NAME = 8;
	private static final int NUM_BYTES_IN_KUSER = 24;
	private static final int NUM_BYTES_IN_LOCATION_CODE = 2;
	private static final int NUM_BYTES_IN_NETWORK_CODE = 8;
	private static final int NUM_BYTES_IN_START_TIME = 6 * NUM_BYTES_IN_A_WORD;
	private static final int NUM_BYTES_IN_STATION_CODE = 8;
	private static final int NUM_FLOAT_VALUES_IN_SAC_HEADER = 70;
	private static final int NUM_INT_VALUES_IN_SAC_HEADER = 35;
	private static final int SAC_HEADER_VERSION_NUMBER = 6;
	/**
	 * 70 floats, 5 booleans and 35 ints of 4 bytes each, plus 24 text slots of 8 bytes: 280 + 20 +
	 * 140 + 192 = 632 bytes. Samples start at this offset.
	 */
	private static final int SIZE_OF_HEADER_IN_BYTES = NUM_FLOAT_VALUES_IN_SAC_HEADER * NUM_BYTES_IN_A_WORD
					+ NUM_BOOLEANS_IN_SAC_HEADER * NUM_BYTES_IN_A_WORD + NUM_INT_VALUES_IN_SAC_HEADER
					* NUM_BYTES_IN_A_WORD + NUM_ALPHANUMERIC_VALUES_IN_HEADER * 2 * NUM_BYTES_IN_A_WORD;
	/**
	 * One 8-byte text slot. Longer text fields span several slots, so they are filled with several
	 * copies.
	 */
	private static final byte[] UNDEFINED_BYTES = { 0x2D, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37 };
	private static final float UNDEFINED_FLOAT = -12345f;

	private static final int UNDEFINED_INT = -12345;
	private static final String UNDEFINED_TEXT = new String(UNDEFINED_BYTES, ASCII_CHARSET);

	/**
	 * Creates a new SAC file on the disk. All values in the SAC file are
	 * initialized to default values. IStaChaNetLoc values are initialized to the
	 * coresponding values in the properties object. There is no promise that the
	 * number of points and the header matches when the constructor completes. If
	 * they do not match, the header is not updated to match the object or vice
	 * versa. The new file is flagged as modified.
	 * 
	 * @param file
	 *          The name of the file to create
	 * @param properties
	 *          The ISourceProperties object that will be used to initialize the
	 *          values of this new file.
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SacFileFormatException
	 * @see ISourceProperties
	 */
	public final static SacFile createNewFile(File file, ISourceProperties properties) throws FileNotFoundException, IOException,
					SacFileFormatException {
		SacFile s = new SacFile(file, properties, MODE_READ_WRITE);

		// new files are flagged as modified
		s.modified = true;

		return s;
	}

	/**
	 * endSeconds is seconds after beginningTime, converted to milliseconds and truncated. For
	 * example, 12.5 s after 1000 gives 13500.
	 */
	public final static long getEndTime(long beginningTime, float endSeconds) {
		return beginningTime + (long) (endSeconds * 1000f);
	}

	/**
	 * Returns the number of points a file of a given length could contain.
	 * 
	 * @param filesize
	 * @return
	 */
	public final static int getNumPoints(long filesize) {
		// Counts whole 4-byte points after the 632-byte header. For example, a 1032-byte file
		// holds 100 points. A file shorter than the header gives a negative count, which validate
		// rejects.
		long datasize = filesize - (long) SIZE_OF_HEADER_IN_BYTES;
		int numPoints = (int) datasize / NUM_BYTES_IN_A_POINT;
		return numPoints;
	}

	public final static boolean isUndefined(float floatValue) {
		return floatValue == UNDEFINED_FLOAT;
	}

	public final static boolean isUndefined(int intValue) {
		return intValue == UNDEFINED_INT;
	}

	/**
	 * Returns whether or not a given string represents undefined values in the
	 * SAC file.
	 * 
	 * @param value
	 * @param numBytes
	 *          Only the number of bytes to check are considered
	 * @return
	 */
	private final static boolean isUndefined(String value, int numBytes) {
		// Only the first 8 characters at most are compared, so a 16- or 24-byte field counts as
		// undefined when its first slot holds UNDEFINED_BYTES. A value shorter than the compared
		// length is never undefined.
		numBytes = Math.min(numBytes, UNDEFINED_TEXT.length());

		for (int index = 0; index < numBytes; ++index) {
			if ((index >= value.length()) || (value.charAt(index) != UNDEFINED_TEXT.charAt(index))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Opens the SAC file read only.
	 * 
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SacFileFormatException
	 */
	public final static SacFile openExistingFile(File file) throws FileNotFoundException, IOException, SacFileFormatException {
		return openExistingFile(file, MODE_READ_ONLY);
	}

	/**
	 * Opens the SAC file with the given mode.
	 * 
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SacFileFormatException
	 */
	public final static SacFile openExistingFile(File file, String mode) throws FileNotFoundException, IOException,
					SacFileFormatException {
		SacFile s = new SacFile(file, mode);

		// test the validity of the file to see if it is really a sac file
		try {
			s.validate();
		} catch (IOException ex) {
			s.closeQuietly();
			throw ex;
		}

		return s;
	}

	/**
	 * When reuseExisting is true and the file exists, it is opened as is. Otherwise any existing
	 * file at the generated path is replaced by the samples in data.
	 */
	public final static SacFile openFile(ISourceProperties properties, IDataInfo data, boolean reuseExisting, String mode) throws FileNotFoundException, IOException, SacFileFormatException {
		long beginningTime = data.getFirstTimeStamp();
		long endTime = data.getLastTimeStamp();
		int numPoints = data.getNumSamples();

		// get the path for this file from the file name generator
		File file = new File(FileNameGenerator.getSacFilePath(beginningTime, properties.getUniqueId()));

		// if we can reuse the existing file and there is one, then do so
		if (reuseExisting && file.exists()) {
			// The samples and times in data are neither appended nor written to the header of a
			// reused file.
			return openExistingFile(file, mode);
		} else {
			/*
			 * Otherwise prepare the directory and create a new file, overwriting any
			 * existing one.
			 */
			UtilFns.mkParentDirs(file);
			// Creating the file truncates it, so anything already at this path is lost.
			SacFile s = createNewFile(file, properties);

			// add each sample
			Object samplesObj = data.getSamples();

			if (samplesObj instanceof ISamples) {
				ISamples samples = (ISamples) samplesObj;

				for (int i = 0; i < numPoints; ++i) {
					s.addSample(samples.getSample(i));
				}
			} else if (samplesObj instanceof int[]) {
				int[] samples = (int[]) samplesObj;

				for (int i = 0; i < numPoints; ++i) {
					// Each int is appended as a float. Magnitudes above 2^24 may lose precision.
					s.addSample(samples[i]);
				}
			} else {
				// Only ISamples and int[] are supported. At least numPoints samples must be
				// available.
				throw new IllegalArgumentException("invalid samples: " + samplesObj.getClass());
			}

			// set the header to match
			s.setHeader(beginningTime, endTime, numPoints);

			// test the status of the file to see if it is really a sac file
			s.validate();

			return s;
		}
	}

	private final File file;

	/**
	 * Both channels are opened on the same file. The header channel reads and writes at fixed
	 * offsets, and the data channel appends samples and reads them back.
	 */
	private final FileChannel headerChannel;

	private final FileChannel dataChannel;

	/**
	 * The file mode must be SacFile.MODE_READ_ONLY for read only access or
	 * SacFile.MODE_READ_WRITE for read and write access.
	 */
	private final String mode;

	/**
	 * If <code>true</code> the data points and/or the header has been changed
	 */
	private boolean modified;

	/**
	 * Buffer used to append a single sample to the file.
	 */
	private final ByteBuffer sampleBuffer = ByteBuffer.allocate(NUM_BYTES_IN_A_POINT);

	/**
	 * Did the file need byteswapping
	 */
	private boolean swap;

	/**
	 * Cached samples. Null means not loaded; any append resets it so the next read reloads from
	 * the file.
	 */
	private float[] _data;

	/**
	 * Creates a new SAC file on the disk. All values in the SAC file are
	 * initialized to default values. IStaChaNetLoc values are initialized to the
	 * coresponding values in the properties object. There is no promise that the
	 * number of points and the header matches when the constructor completes. If
	 * they do not match, the header is not updated to match the object or vice
	 * versa.
	 * 
	 * @param file
	 *          The name of the file to create
	 * @param properties
	 *          The ISourceProperties object that will be used to initialize the
	 *          values of this new file.
	 * @throws IOException
	 * @see ISourceProperties
	 */
	private SacFile(File file, ISourceProperties properties, String mode) throws IOException {
		this.file = file;
		this.mode = mode;

		try {
			headerChannel = openFileChannel(file, mode);
			// Discards any existing content, so the file holds only the header written below plus
			// later appended samples.
			headerChannel.truncate(0);
			dataChannel = openFileChannel(file, mode);
		} catch (IOException ex) {
			// closeQuietly swallows any exception, including one from a channel that was never
			// assigned.
			closeQuietly();
			throw ex;
		}

		try {
		// write the default header
		writeDefaultHeader();

		// These overwrite the undefined defaults, so a new file starts with zero points, zero
		// delta and a zero start time.
		this.setHeaderDelta(0f);
		this.setHeaderNumPoints(0);
		this.setStartTime(0);
		this.setBeginning(0f);
		this.setAzimuth(0f);
		this.setInclination(0f);
		this.setEnd(0f);

		// get the header values gained from the properties object
		this.setInstrumentName(properties.getDeviceType().getName());
		this.setChannelName(properties.getChannelCode());
		this.setNetworkCode(properties.getNetworkCode());
		this.setLocationCode(properties.getLocationCode());

		// The source's location text is stored in the event name field.
		this.setEventName(properties.getLocation());
		this.setLatitude(properties.getLatitude());
		this.setLongitude(properties.getLongitude());
		// A NaN elevation makes file creation fail with SacFileFormatException.
		this.setElevation((float) properties.getElevation());

		// A null or empty station code makes file creation fail.
		this.setStationCode(properties.getStationCode());
		this.setUser(properties.getName());
		} catch (IOException ex) {
			closeQuietly();
			throw ex;
		}

		// no data loaded yet
		this._data = null;

		// flag this object as not modified
		this.modified = false;
	}

	/**
	 * Opens the existing SAC file for read or read write access.
	 * 
	 * @param file
	 * @param mode
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SacFileFormatException
	 */
	private SacFile(File file, String mode) throws FileNotFoundException, IOException, SacFileFormatException {
		// did the file not exist
		if (!file.exists()) {
			throw new FileNotFoundException("Cannot open file: " + file);
		}

		// Order matters below. The size check runs first, then the byte order is detected from the
		// version number, then loadData runs, so samples are decoded in the file's byte order.
		this.file = file;
		this.mode = mode;

		try {
			headerChannel = openFileChannel(file, mode);
			dataChannel = openFileChannel(file, mode);
		} catch (FileNotFoundException ex) {
			closeQuietly();
			throw ex;
		}

		// is the file at least as big as the header
		if (headerChannel.size() < SIZE_OF_HEADER_IN_BYTES) {
			// Checked before loading, so getNumPoints is never negative when loadData sizes its
			// array.
			closeQuietly();
			throw new SacFileFormatException("file is too short: " + file);
		}

		// read the header version number, detecting the byte order
		getHeaderVersionNumber();

		// load the data
		loadData();

		// there isn't anything to be saved yet
		modified = false;
	}

	/**
	 * Appends a sample to the end of the file.
	 * 
	 * @param value
	 */
	public void addSample(float value) throws IOException {
		// sampleBuffer follows the detected byte order, so appended samples match those already in
		// the file.
		sampleBuffer.clear();
		sampleBuffer.putFloat(value);
		sampleBuffer.rewind();

		// Writing at the current size appends after the last sample. In a new file the first
		// sample lands right after the 632-byte header.
		dataChannel.write(sampleBuffer, dataChannel.size());

		_data = null;
		// data has now been modified
		modified = true;
	}

	/**
	 * New files and big-endian files use the ByteBuffer default big-endian order. Little-endian is
	 * used only after getHeaderVersionNumber has detected a swapped file.
	 */
	private ByteBuffer allocateByteBuffer(int capacity) {
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		if (swap) {
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		return buffer;
	}

	/**
	 * Closes the file channels used by this sac file.
	 * 
	 * @throws IOException
	 */
	public final void close() throws IOException {
		// Both channels are always attempted. If both fail, the data channel's exception is the
		// one thrown.
		IOException exception = null;

		try {
			headerChannel.close();
		} catch (IOException ex) {
			exception = ex;
		}

		try {
			dataChannel.close();
		} catch (IOException ex) {
			exception = ex;
		}

		if (exception != null) {
			throw exception;
		}
	}

	private void closeQuietly() {
		try {
			close();
		} catch (Exception ex) {
			// eat it
		}
	}

	/**
	 * Attempts to close and delete this object from the file system.
	 * 
	 * @return The file that was deleted.
	 */
	public File delete() {
		// close the file channels that are accessing the file
		closeQuietly();

		// get rid of the file
		file.delete();

		return file;
	}

	public float getAzimuth() throws IOException {
		return getFloat(0xE4l);
	}

	public float getBeginning() throws IOException {
		return getFloat(0x14l);
	}

	public String getChannelCode() {
		// Undefined codes fall back to these defaults.
		return getText(0x258, NUM_BYTES_IN_CHANNEL_CODE, "BHZ");
	}

	public String getComparatorObject() {
		return StaChaNetLoc.getComparatorObject(this);
	}

	public float getDelta() throws IOException {
		return getFloat(0x0);
	}

	public IDeviceProperties getDeviceType() throws IOException {
		String instrumentName = this.getInstrumentName();
		return DeviceManager.getInstance().getDeviceType(255, instrumentName,
						this.getDelta());
	}

	public float getElevation() throws IOException {
		return getFloat(0x84);
	}

	public float getEnd() throws IOException {
		return getFloat(0x18);
	}

	/**
	 * returns the end time, given the beginning time.
	 * 
	 * @param beginningTime
	 * @return
	 */
	public long getEndTime(long beginningTime) throws IOException {
		return getEndTime(beginningTime, this.getEnd());
	}

	public String getEventName() {
		return getText(0x1C0l, NUM_BYTES_IN_EVENT_NAME, "");
	}

	public File getFile() {
		return file;
	}

	public int getFileType() throws IOException {
		return getInt(0x154);
	}

	/**
	 * Gets a float value from the specified spot in the sac file header.
	 * 
	 * @param position
	 * @return
	 * @throws IOException
	 */
	public float getFloat(long position) throws IOException {
		// Reads with a relative read, so the header channel's position moves to just past this
		// value.
		headerChannel.position(position);

		ByteBuffer buffer = allocateByteBuffer(NUM_BYTES_IN_A_POINT);
		headerChannel.read(buffer);
		buffer.rewind();

		return buffer.getFloat();
	}

	public int getHeaderNumPoints() throws IOException {
		return getInt(0x13c);
	}

	public int getHeaderVersionNumber() throws IOException {
		int versionNumber = getInt(0x130);

		// If the version number reads byte-swapped, the file is little-endian,
		// so switch the byte order and read it again.
		if (!swap && (versionNumber == Integer.reverseBytes(6))) {
			// swap is only ever set, never cleared, so the check switches order at most once per
			// object.
			swap = true;
			// Appended samples must use the same order as the header and existing data.
			sampleBuffer.order(ByteOrder.LITTLE_ENDIAN);
			versionNumber = getInt(0x130);
		}

		return versionNumber;

	}

	public float getInclination() throws IOException {
		return getFloat(0xE8);
	}

	public String getInstrumentName() {
		return getText(0x270, NUM_BYTES_IN_INSTRUMENT_NAME, "");
	}

	/**
	 * Gets an integer value from the specified spot in the sac file header.
	 * 
	 * @param position
	 * @return
	 * @throws IOException
	 */
	private int getInt(long position) throws IOException {
		headerChannel.position(position);

		ByteBuffer buffer = allocateByteBuffer(NUM_BYTES_IN_A_POINT);
		headerChannel.read(buffer);
		buffer.rewind();

		return buffer.getInt();
	}

	public float getLatitude() throws IOException {
		return getFloat(0x7c);
	}

	public String getLocationCode() {
		// An empty location code is reported as "--". setLocationCode maps "--" back to empty, so
		// the two round-trip.
		String s = getText(0x1d0, NUM_BYTES_IN_LOCATION_CODE, "00");

		if (s.isEmpty()) {
			s = "--";
		}

		return s;
	}

	public float getLongitude() throws IOException {
		return getFloat(0x80);
	}

	public String getNetworkCode() {
		return getText(0x260, NUM_BYTES_IN_NETWORK_CODE, "S");
	}

	/**
	 * Returns the number of points actually in the file.
	 * 
	 * @return
	 * @throws IOException
	 */
	public int getNumPoints() throws IOException {
		// The point count comes from the file size, not from the header's count field.
		long filesize = headerChannel.size();
		return getNumPoints(filesize);
	}

	public float getSample(int index) throws IOException {
		return getSamples()[index];
	}

	public float[] getSamples() throws IOException {
		if (_data == null) {
			loadData();
		}
		return _data;
	}

	/**
	 * Returns the start time of the recording.
	 * 
	 * @return
	 * @throws IOException
	 */
	public long getStartTime() throws IOException {
		/*
		 * The SAC header has year, day, hour, minute, second, millisecond
		 * separated.
		 */
		ByteBuffer buffer = allocateByteBuffer(NUM_BYTES_IN_START_TIME);
		// Six consecutive ints at offset 0x118: year, day of year, hour, minute, second,
		// millisecond.
		headerChannel.read(buffer, 0x118);
		buffer.rewind();

		int year = buffer.getInt();
		int day = buffer.getInt();
		int hour = buffer.getInt();
		int minute = buffer.getInt();
		int second = buffer.getInt();
		int millisecond = buffer.getInt();

		/*
		 * The day is the day of the year, so it is counted from the first month.
		 */
		return JamaseisCalendar.computeTime(year, 0, day, hour, minute, second, millisecond);
	}

	public String getStationCode() {
		return getText(0x1b8, NUM_BYTES_IN_STATION_CODE, "");
	}

	/**
	 * Reads text from the header, stopping at the first zero byte. Returns the
	 * default text if the text is undefined or cannot be read.
	 * 
	 * @param position
	 * @param numBytes
	 * @param defaultText
	 * @return
	 */
	private String getText(long position, int numBytes, String defaultText) {
		try {
			ByteBuffer buffer = allocateByteBuffer(numBytes);
			headerChannel.read(buffer, position);
			buffer.rewind();

			int b;
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < numBytes; ++i) {
				b = buffer.get();
				if (b == 0) {
					break;
				}
				else {
					builder.append((char) b);
				}
			}

			String s = builder.toString();

			// An empty field read from zero bytes is not undefined, so it returns "" rather than
			// the default.
			if (isUndefined(s, numBytes)) {
				return defaultText;
			}

			return s;
		} catch (IOException ex) {
			return defaultText;
		}
	}

	public String getUniqueId() {
		return StaChaNetLoc.getUniqueId(getNetworkCode(), getStationCode(), getLocationCode(), getChannelCode());
	}

	public String getUser() {
		return getText(0x240, NUM_BYTES_IN_KUSER, "");
	}

	/**
	 * Returns whether or not the series in this sac file is currently in memory.
	 * 
	 * @return
	 */
	public boolean isDataLoaded() {
		return _data != null;
	}

	/**
	 * returns whether or not this sac file has been modified since the last save
	 * or if it is a new file.
	 * 
	 * @return
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Loads the series into memory.
	 */
	private final void loadData() throws IOException {
		// Cleared first, so a failed read leaves no stale cache behind.
		_data = null;

		int numPoints = getNumPoints();
		float data[] = new float[numPoints];

		if (numPoints > 0) {
			// read the file into the array.
			ByteBuffer buffer = allocateByteBuffer(numPoints * NUM_BYTES_IN_A_POINT);
			// Samples start right after the 632-byte header. The buffer's byte order follows swap.
			dataChannel.read(buffer, SIZE_OF_HEADER_IN_BYTES);
			buffer.rewind();

			FloatBuffer floatBuffer = buffer.asFloatBuffer();
			floatBuffer.get(data);
		}

		_data = data;
	}

	/**
	 * Creates a memory segment from this sac file
	 * 
	 * @return
	 * @throws IOException
	 * @see MemorySegment
	 */
	public Segment makeSegment() throws IOException {
		long startTime = this.getStartTime();
		long endTime = this.getEndTime(startTime);
		// The header delta is in seconds. The segment takes milliseconds.
		double delta = this.getDelta() * 1000.0;
		float[] samples = this.getSamples();

		return MemorySegment.makeSegment(startTime, endTime, delta, samples);
	}

	private final FileChannel openFileChannel(File file, String mode) throws FileNotFoundException {
		return new RandomAccessFile(file, mode).getChannel();
	}

	private final void setAzimuth(float azimuth) throws IOException {
		writeFloat(0xE4l, azimuth);
	}

	private final void setBeginning(float begin) throws IOException {
		writeFloat(0x14l, begin);
	}

	private final void setChannelName(String channelName) throws IOException {
		writeText(0x258, NUM_BYTES_IN_CHANNEL_NAME, channelName);
	}

	/**
	 * Sets the elevation of the instrument
	 * 
	 * @param elevation
	 * @throws IOException
	 */
	private final void setElevation(float elevation) throws IOException {
		validateElevation(elevation);

		writeFloat(0x84l, elevation);
	}

	/**
	 * Does no verification of parameters
	 * 
	 * @param endTime
	 * @throws IOException
	 */
	public final void setEnd(float endTime) throws IOException {
		writeFloat(0x18l, endTime);
	}

	public void setEventName(String eventName) throws IOException {
		writeText(0x1c0, NUM_BYTES_IN_EVENT_NAME, eventName);
	}

	/**
	 * In the SAC header file, the user must specify the begin time, end time, and
	 * the delta. These parameters are set by calling this function.
	 * 
	 * @param startTime
	 * @param endTime
	 * @throws IOException
	 */
	public final void setHeader(long startTime, long endTime, int numPoints) throws IOException {
		setStartTime(startTime);
		// The header E field holds seconds after the start time.
		setEnd((float) (endTime - startTime) / 1000f);
		setHeaderNumPoints(numPoints);
		float delta;

		if (numPoints > 1) {
			// Spacing is the span divided by intervals. For example, 9000 ms over 10 points gives
			// 9000 / 9 / 1000 = 1.0 s. With 0 or 1 point, delta is 0, which validate allows only
			// in that case.
			delta = ((float) (endTime - startTime) / (numPoints - 1)) / 1000f;
		}
		else {
			delta = 0;
		}

		setHeaderDelta(delta);
	}

	private void setHeaderDelta(float delta) throws IOException {
		writeFloat(0l, delta);
	}

	/**
	 * Writes the number of points to the header.
	 * 
	 * @param headerNumPoints
	 * @throws IOException
	 */
	public final void setHeaderNumPoints(int headerNumPoints) throws IOException {
		writeInt(0x13c, headerNumPoints);
	}

	private final void setInclination(float inclination) throws IOException {
		writeFloat(0xE8l, inclination);
	}

	private final void setInstrumentName(String instrumentName) throws IOException {
		writeText(0x270, NUM_BYTES_IN_INSTRUMENT_NAME, instrumentName);
	}

	/**
	 * Sets the latitude of the instrument
	 * 
	 * @param latitude
	 * @throws IOException
	 */
	public final void setLatitude(float latitude) throws IOException {
		validateLatitude(latitude);

		writeFloat(0x7cl, latitude);
	}

	private void setLocationCode(String locationCode) throws IOException {
		if ("--".equals(locationCode)) {
			// Stored empty so that getLocationCode reads it back as "--".
			locationCode = "";
		}

		writeText(0x1d0, NUM_BYTES_IN_LOCATION_CODE, locationCode);
	}

	/**
	 * Sets the longitude of the instrument
	 * 
	 * @param longitude
	 * @throws IOException
	 */
	public final void setLongitude(float longitude) throws IOException {
		validateLongitude(longitude);

		writeFloat(0x80l, longitude);
	}

	private final void setNetworkCode(String networkCode) throws IOException {
		writeText(0x260, NUM_BYTES_IN_NETWORK_CODE, networkCode);
	}

	/**
	 * Sets the start time of the sac file.
	 * 
	 * @param startTime
	 * @throws IOException
	 */
	private final void setStartTime(long startTime) throws IOException {
		validateStartTime(startTime);
		// The day of year plus the other parts must match the layout getStartTime reads back at
		// 0x118.
		int year = JamaseisCalendar.computeYear(startTime);
		int day = JamaseisCalendar.computeDay(startTime, false);
		int hour = JamaseisCalendar.computeHour(startTime);
		int minute = JamaseisCalendar.computeMinute(startTime);
		int second = JamaseisCalendar.computeSecond(startTime);
		int millisecond = JamaseisCalendar.computeMillisecond(startTime);

		ByteBuffer buffer = allocateByteBuffer(NUM_BYTES_IN_START_TIME);
		buffer.putInt(year);
		buffer.putInt(day);
		buffer.putInt(hour);
		buffer.putInt(minute);
		buffer.putInt(second);
		buffer.putInt(millisecond);
		buffer.rewind();

		headerChannel.write(buffer, 0x118);
	}

	/**
	 * Sets the station code
	 * 
	 * @param stationCode
	 * @throws IOException
	 */
	private final void setStationCode(String stationCode) throws IOException {
		validateStationCode(stationCode);

		writeText(0x1b8, NUM_BYTES_IN_STATION_CODE, stationCode);
	}

	/**
	 * Does no verification of parameters
	 * 
	 * @param user
	 * @throws IOException
	 */
	private void setUser(String user) throws IOException {
		writeText(0x240, NUM_BYTES_IN_KUSER, user);
	}

	/**
	 * The path of this sac file.
	 */
	public String toString() {
		return file.toString();
	}

	/**
	 * Checks the status of the sac file.
	 * 
	 * @throws SacFileFormatException
	 *           if there are inconsistencies in the sac file's header and series
	 */
	public void validate() throws IOException {
		// Test the header version number
		int versionNumber = getHeaderVersionNumber();
		// getHeaderVersionNumber also settles the byte order before any other field is read.
		if (versionNumber != SAC_HEADER_VERSION_NUMBER) {
			throw new SacFileFormatException("Invalid version number: " + versionNumber);
		}

		// Test the validation of the latitude
		validateLatitude(getLatitude());

		// Test the validation of the longitude
		validateLongitude(getLongitude());

		// Test the validation of the start time
		validateStartTime(getStartTime());

		// Test the validation of the station code
		validateStationCode(getStationCode());

		// Test the validation of the elevation
		validateElevation(getElevation());

		int numPoints = getNumPoints();
		if (numPoints < 0) {
			throw new SacFileFormatException("Invalid number of points: " + numPoints);
		}

		// is there an inconsistency between number of points in the header and the
		// number
		// of points actually present?
		int headerNumPoints = getHeaderNumPoints();
		if (numPoints != headerNumPoints) {
			// A read-write file has its header count rewritten to match the file size instead of
			// failing. In read-only mode the mismatch is an error.
			if (!MODE_READ_WRITE.equals(mode)) {
				throw new SacFileFormatException("Number of points ( " + numPoints
								+ ") does not match the value in the header (" + headerNumPoints + ")");
			}
			else {
				// if the file is writable, then update the header number of points
				setHeaderNumPoints(numPoints);
			}
		}

		// delta must be nonzero when there are multiple points
		float delta = getDelta();
		// Loads the whole series into memory if it is not cached.
		float[] samples = getSamples();

		if (numPoints > 1) {
			// Zero spacing is accepted only for files with at most one point.
			if (delta == 0) {
				throw new SacFileFormatException("Delta cannot be zero.");
			}
		}

		// data length == numberOfPoints?
		if (numPoints != samples.length) {
			throw new SacFileFormatException(
							"The number of points in the header () does not match the actual number of points.");
		}

		// e cannot be negative
		if (this.getEnd() < 0) {
			throw new SacFileFormatException("E cannot be negative");
		}
	}

	private void validateElevation(float elevation) throws SacFileFormatException {
		if (Float.isNaN(elevation)) {
			throw new SacFileFormatException("The elevation cannot be NaN");
		}
	}

	private void validateLatitude(float latitude) throws SacFileFormatException {
		if (latitude > 90 || latitude < -90) {
			throw new SacFileFormatException("The latitude must be between -90 and 90 inclusively.\n" + "Invalid latitude: "
							+ latitude + ".");
		}
	}

	private void validateLongitude(float longitude) throws SacFileFormatException {
		if (longitude > 180 || longitude < -180) {
			throw new SacFileFormatException("The longitude must be between -180 and 180 inclusively.\n"
							+ "Invalid longitude: " + longitude + ".");
		}
	}

	private void validateStartTime(long startTime) throws SacFileFormatException {
		if (startTime < 0) {
			throw new SacFileFormatException("Invalid start time: " + startTime);
		}
	}

	private void validateStationCode(String stationCode) throws SacFileFormatException {
		if (stationCode == null || stationCode.length() == 0) {
			throw new SacFileFormatException("Invalid station code:" + stationCode);
		}
	}

	/**
	 * Writes a header filled with the SAC undefined values, apart from a few
	 * fields that need other defaults.
	 * 
	 * @throws IOException
	 */
	private final void writeDefaultHeader() throws IOException {
		// the beginning of the header
		long position = 0L;
		headerChannel.position(position);

		// set the default values
		ByteBuffer buffer = allocateByteBuffer(SIZE_OF_HEADER_IN_BYTES);

		// write the floats
		for (int i = 0; i < NUM_FLOAT_VALUES_IN_SAC_HEADER; ++i) {
			// The header is filled in on-disk order: floats, ints, booleans, then text. Named
			// fields are then set at absolute offsets.
			buffer.putFloat(-12345f);
		}

		// write the ints
		for (int i = 0; i < NUM_INT_VALUES_IN_SAC_HEADER; ++i) {
			buffer.putInt(-12345);
		}

		// boolean values
		for (int i = 0; i < NUM_BOOLEANS_IN_SAC_HEADER; ++i) {
			buffer.putInt(0);
		}

		// write the text
		for (int i = 0; i < NUM_ALPHANUMERIC_VALUES_IN_HEADER; ++i) {
			// Each put fills one 8-byte slot. 24 puts cover all 192 text bytes.
			buffer.put(UNDEFINED_BYTES);
		}

		// the following have non -12345 values
		buffer.putInt(0x130, SAC_HEADER_VERSION_NUMBER); // the header version number
		// Absolute puts do not move the position, which is still at 632 after the fills.
		buffer.putInt(0x154, 1); // type of file
		// An int 0 has the same bit pattern as float 0.0f, so this sets the float field to zero.
		buffer.putInt(0x14, 0); // beginning
		buffer.putInt(0x1a4, 1); // leven set. We claim that we have evenly spaced data

		// Needed because the relative fills left the position at the end of the buffer.
		buffer.rewind();
		headerChannel.write(buffer, 0);
	}

	private void writeFloat(long position, float value) throws IOException {
		ByteBuffer buffer = allocateByteBuffer(NUM_BYTES_IN_A_POINT);

		buffer.putFloat(value);
		buffer.rewind();

		headerChannel.write(buffer, position);
	}

	private void writeInt(long position, int value) throws IOException {
		ByteBuffer buffer = allocateByteBuffer(NUM_BYTES_IN_A_POINT);
		buffer.putInt(value);
		buffer.rewind();
		headerChannel.write(buffer, position);
	}

	/**
	 * Writes text to the header, truncated or zero padded to the given number of
	 * bytes.
	 * 
	 * @param position
	 * @param numBytes
	 * @param text
	 * @throws IOException
	 */
	private void writeText(long position, int numBytes, String text) throws IOException {
		// Null is written as all zero bytes, which getText reads back as an empty string.
		if (text == null) {
			text = "";
		}

		// Longer text is cut to numBytes.
		int len = Math.min(numBytes, text.length());
		ByteBuffer buffer = allocateByteBuffer(numBytes);

		if (len > 0) {
			for (int i = 0; i < len; ++i) {
				// Absolute puts leave the untouched bytes zero, so shorter text is zero padded.
				// Each char keeps only its low 8 bits.
				buffer.put(i, (byte) text.charAt(i));
			}

			buffer.rewind();
		}

		// Always writes exactly numBytes bytes, clearing any previous longer value.
		headerChannel.write(buffer, position);
	}

}
