package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.JamaseisByteArrayOutputStream;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.exceptions.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

/**
 * The <b>ProtocolInput</b> interface is implemented by classes such as <b>NetworkInputStream</b> and <b>TextProtocolInput</b>. It defines methods for reading the protocol objects and data streams.
 */
public interface ProtocolInput extends Closeable
{
	/**
	 * Checks if input is open, and throws an exception if not.
	 * 
	 * @throws ConnectionClosedException if input is closed for any reason
	 */
	void check() throws ConnectionClosedException;

	@Override
	void close() throws IOException;

	/**
	 * Creates a ByteArrayOutputStream that provides direct access to the byte array.
	 * 
	 * @return The new JamaseisByteArrayOutputStream
	 */
	default JamaseisByteArrayOutputStream createByteArrayOutputStream()
	{
		return UtilFns.createByteArrayOutputStream();
	}

	/**
	 * Reads in an boolean value in from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	boolean readBoolean() throws ConnectionClosedException, IOException;

	/**
	 * Reads in a byte value from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	byte readByte() throws ConnectionClosedException, IOException;

	/**
	 * Reads in a length followed by that many byte values from the input stream.
	 * 
	 * @param outputStream the stream into which the data is written.
	 * @throws IOException If non-EOF and non-connection based IO exception occurs
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 * @return Number of bytes read.
	 */
	default int readBytes(ByteArrayOutputStream outputStream) throws IOException, ConnectionClosedException
	{

		// Wire format: an int count, then that many bytes. A negative count makes the loop run
		// zero times, and that count is returned unchanged.
		int size = readInt();

		// Bytes are read one call at a time, so for text inputs each byte occupies its own line.
		for (int i = 0; i < size; ++i)
			outputStream.write(readByte());

		return size;
	}

	/**
	 * Reads in a double value from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	double readDouble() throws ConnectionClosedException, IOException;

	/**
	 * Reads in an float value in from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	float readFloat() throws ConnectionClosedException, IOException;

	/**
	 * Reads in an integer value in from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	int readInt() throws ConnectionClosedException, IOException;

	/**
	 * Reads in a long value in from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	long readLong() throws ConnectionClosedException, IOException;

	/**
	 * Reads in the data, in bytes, and returns it as a new array.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 * @throws IOException Non-EOF IO error occurs
	 */
	default byte[] readSamples() throws ConnectionClosedException, IOException
	{

		// / Get the length of the byte array
		final int size = readInt();

		// A negative length is rejected as a protocol error. A zero length returns an empty array.
		if (size < 0)
			throw new ProtocolException("invalid sample length " + size);

		// / Read each byte of the array, growing the buffer as the data arrives
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// A large declared size uses memory only as bytes actually arrive. If input ends early,
		// readByte throws and the partial data is discarded.
		for (int i = 0; i < size; i++) {
			outputStream.write(readByte());
		}

		// Returns a fresh array that the caller owns.
		return outputStream.toByteArray();
	}

	/**
	 * Reads in an short value in from the input stream.
	 * 
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	short readShort() throws ConnectionClosedException, IOException;

	/**
	 * Reads in a String from the input stream.
	 * 
	 * @return The String being read
	 * @throws ConnectionClosedException Thrown when the socket has been closed
	 */
	String readString() throws ConnectionClosedException, IOException;
}
