package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.Closeable;
import java.io.IOException;

/**
 * The <b>ProtocolOutput</b> interface is implemented by classes such as <b>NetworkOutput</b>. It defines methods for writing the protocol objects and data streams.
 */
public interface ProtocolOutput extends Closeable
{
	/**
	 * Checks if output is open, and throws an exception if not.
	 * 
	 * @throws ConnectionClosedException if output is closed for any reason
	 */
	void check() throws ConnectionClosedException;

	@Override
	void close() throws IOException;

	void flush() throws IOException;

	void writeBoolean(boolean value) throws IOException;

	void writeByte(byte value) throws IOException;

	/**
	 * Writes the length followed by the first length bytes of the array.
	 * 
	 */
	default int writeBytes(byte[] values, int length) throws IOException
	{
		// The length prefix matches ProtocolInput.readBytes and readSamples. For example,
		// writeBytes({1,2,3}, 2) sends 2, then 1, then 2. If length exceeds values.length, the
		// prefix is already sent before ArrayIndexOutOfBoundsException is thrown.
		writeInt(length);

		for (int index = 0; index < length; index++)
			writeByte(values[index]);

		return length;
	}

	void writeDouble(double value) throws IOException;

	void writeFloat(float value) throws IOException;

	void writeInt(int value) throws IOException;

	void writeLong(long value) throws IOException;

	default void writeSamples(byte[] contiguousSamples) throws IOException
	{
		// Sends the whole array with its length prefix, which readSamples reads back. A null array
		// throws NullPointerException.
		writeBytes(contiguousSamples, contiguousSamples.length);
	}

	void writeShort(short value) throws IOException;

	void writeString(String value) throws IOException;
}
