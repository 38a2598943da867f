package edu.valrotra.epo.jamaseis.amaseis;

import com.fendalia.slinkutil.IDataInfo;
import com.fendalia.slinkutil.ISamples;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;
import edu.valrotra.epo.jamaseis.sacfile.SacFileFormatException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.apache.logging.log4j.Logger;

/**
 * Represents an AmaSeis data file. Each file holds one hour block of seismic
 * data.
 */
public class AmaSeisFile implements AmaSeisConst, IDataInfo, ISamples {

	private static final Logger logger = JamaseisLog
			.getLogger(AmaSeisFile.class);

	/**
	 * Never null: setData maps null or empty input to the shared EMPTY_DATA.
	 */
	private short[] data = EMPTY_DATA;

	private long startTime;

	/**
	 * Calculates the number of samples given the total number of bytes. The
	 * number of bytes includes samples and the stored number of samples.
	 * 
	 * @param numBytes
	 *            the number of bytes.
	 * @return the number of samples or an negative value if the samples is
	 *         invalid.
	 */
	private int calculateNumSamples(int numBytes) {
		// The count word comes first, e.g. 204 bytes gives (204 - 4) / 2 = 100 samples. An odd
		// trailing byte is dropped. Fewer than 4 bytes gives zero or less.
		return (numBytes - NUM_BYTES_IN_A_WORD) / NUM_BYTES_IN_A_SAMPLE;
	}

	/**
	 * Widens each short to an int. The ranges are not checked here, so an out-of-range argument
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void copy(int srcPos, int[] dest, int destPos, int length) {
		for (int index = 0; index < length; index++) {
			dest[destPos + index] = data[srcPos + index];
		}
	}

	private ByteBuffer createByteBuffer(int numBytes) {
		ByteBuffer buf = ByteBuffer.allocate(numBytes);
		// The file layout is little-endian: a 4-byte sample count followed by 16-bit samples.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf;
	}

	/**
	 * Returns the seismic data.
	 * 
	 * @return the seismic data.
	 */
	public short[] getData() {
		return data;
	}

	/**
	 * Returns the AmaSeis file that contains this AmaSeis data.
	 * 
	 * @param parent
	 *            the directory file.
	 * @return the AmaSeis file that contains this AmaSeis data.
	 * @see AmaSeisData#getFile(long, File, String)
	 * @see AmaSeisConst#DEF_FILE_EXT
	 */
	public File getFile(File parent) {
		return AmaSeisData.getFile(startTime, parent, DEF_FILE_EXT);
	}

	public long getFirstTimeStamp() {
		return startTime;
	}

	/**
	 * Always one hour, whatever the sample count.
	 */
	public long getLastTimeStamp() {
		// one hour after the start time
		return getFirstTimeStamp() + 3600000L;
	}

	public int getNumSamples() {
		return data.length;
	}

	public float getSample(int i) {
		return data[i];
	}

	public ISamples getSamples() {
		return this;
	}

	/**
	 * Loads the AmaSeis data.
	 * 
	 * @param file
	 *            an AmaSeis file.
	 * @throws AmaSeisDataException
	 *             if the start time could not be determined, the file size is
	 *             zero or too big, the number of bytes read is less than the
	 *             file size, or the samples are invalid.
	 * @throws IOException
	 *             if the file could not be read.
	 * @see AmaSeisData#getStartTime(File)
	 */
	public void load(File file) throws AmaSeisDataException, IOException {
		startTime = AmaSeisData.getStartTime(file);
		if (startTime <= 0L) {
			throw new AmaSeisDataException("could not determine start time: "
					+ file);
		}
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
		try {
			FileChannel fileChannel = randomAccessFile.getChannel();
			ByteBuffer buf;
			int numBytesRead, numSamplesStored, numSamplesActual;
			long fileSize;
			fileSize = fileChannel.size();
			// The whole file is read into one int-sized buffer, so larger files cannot be loaded.
			// Empty files are rejected here too.
			if (fileSize <= 0L || fileSize > Integer.MAX_VALUE) {
				throw new AmaSeisDataException(
						"file size exceeds maximum size (" + fileSize + "): "
								+ file);
			}
			buf = createByteBuffer((int) fileSize);
			numBytesRead = fileChannel.read(buf);
			// Only one read call is made; a short read is an error and is not retried.
			if (numBytesRead != fileSize) {
				throw new AmaSeisDataException(
						"number of bytes read is less than file size (" + numBytesRead
								+ "): " + file);
			}
			// The read left the position at the end; rewind so the count word is read first.
			buf.rewind();
			numSamplesActual = calculateNumSamples(numBytesRead);
			numSamplesStored = buf.getInt();
			if (numSamplesStored <= 0) {
				throw new AmaSeisDataException("file contains no samples: "
						+ file);
			}
			// More stated samples than present is fatal. Fewer stated samples is only logged, and
			// the extra trailing samples are not stored.
			if (numSamplesStored != numSamplesActual) {
				String message = "number of samples does not match the file size ("
					+ numSamplesStored
					+ " stated but the file contains "
					+ numSamplesActual
					+ "): "
					+ file;
				if (numSamplesStored > numSamplesActual) {
					throw new AmaSeisDataException(message);
				}
				logger.debug(message);
			}
			data = new short[numSamplesStored];
			// Without debug logging, only the stated count is read. With debug logging, every
			// sample present is read and nonzero extras are logged.
			if (!logger.isDebugEnabled()) {
				for (int i = 0; i < numSamplesStored; i++) {
					data[i] = buf.getShort();
				}
				return;
			}
			for (int i = 0; i < numSamplesActual; i++) {
				short value = buf.getShort();
				if (i < data.length) {
					data[i] = value;
					continue;
				}
				if (value != 0) {
					logger.debug("data[{}]={}", i, value);
				}
			}
		} finally {
			// Closing in finally releases the file even when validation throws.
			randomAccessFile.close();
		}
	}

	/**
	 * Opens/creates a SAC file based on the specified source properties and the
	 * AmaSeis file.
	 * 
	 * @param sourceProperties
	 *            the source properties.
	 * @param skipExisting
	 *            <code>true</code> to skip SAC files that already exist for
	 *            the current data.
	 * @return the SAC file.
	 * @throws FileNotFoundException
	 *             if the file could not be opened or created.
	 * @throws SacFileFormatException
	 *             if the SAC file format is invalid.
	 * @throws IOException
	 *             if the file could not be read or written.
	 */
	public SacFile openFile(ISourceProperties sourceProperties,
			boolean skipExisting) throws FileNotFoundException,
			SacFileFormatException, IOException {
		return SacFile.openFile(sourceProperties, this, skipExisting, "r");
	}

	/**
	 * Sets the seismic data.
	 * 
	 * @param data
	 *            the seismic data.
	 */
	public void setData(short[] data) {
		if (data == null || data.length == 0) {
			data = EMPTY_DATA;
		}
		this.data = data;
	}

	/**
	 * Sets the time stamp represented in milliseconds since January 1, 1970,
	 * 00:00:00.000 GMT.
	 * 
	 * @param firstTimeStamp
	 *            the time stamp represented in milliseconds since January 1,
	 *            1970, 00:00:00.000 GMT.
	 */
	public void setFirstTimeStamp(long firstTimeStamp) {
		startTime = firstTimeStamp;
	}

	/**
	 * Saves the seismic data.
	 * 
	 * @param file
	 *            the file where the data is saved.
	 * @throws AmaSeisDataException
	 *             if an unexpected number of bytes was written.
	 * @throws IOException
	 *             if the file could not be written.
	 */
	public void write(File file) throws AmaSeisDataException, IOException {
		// If the parent directories cannot be created, opening the file below throws.
		file.getParentFile().mkdirs();
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
		try {
			FileChannel fileChannel = randomAccessFile.getChannel();
			ByteBuffer buf;
			int numBytes, numBytesWritten, numSamples;
			numSamples = getNumSamples();
			// For example, 100 samples gives 4 + 100 * 2 = 204 bytes.
			numBytes = NUM_BYTES_IN_A_WORD + numSamples
					* NUM_BYTES_IN_A_SAMPLE;
			buf = createByteBuffer(numBytes);
			buf.putInt(getNumSamples());
			for (int i = 0; i < numSamples; i++) {
				buf.putShort(data[i]);
			}
			// Rewind so the write starts at the count word.
			buf.rewind();
			numBytesWritten = fileChannel.write(buf);
			// Only one write call is made; a partial write is reported as an error.
			if (numBytes != numBytesWritten) {
				throw new AmaSeisDataException(
						"unexpected number of bytes written ("
								+ numBytesWritten + " expected " + numBytes
								+ ")");
			}
		} finally {
			randomAccessFile.close();
		}

	}
}
