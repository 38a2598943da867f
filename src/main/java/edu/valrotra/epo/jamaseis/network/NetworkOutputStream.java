package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>NetworkOutputStream</code> class wraps around an <code>OutputStream</code> object and implements the <code>ProtocolOutput</code> interface. Values are written in binary form through a
 * <code>DataOutputStream</code>, and strings are written in modified UTF-8 format, as <code>NetworkInputStream</code> reads them.
 */
public class NetworkOutputStream implements ProtocolOutput
{

	private final DataOutputStream out;

	public NetworkOutputStream(OutputStream out)
	{
		// All numeric writes go through DataOutputStream, so multi-byte values are big-endian.
		this.out = new DataOutputStream(out);
	}

	@Override
	public void check() throws ConnectionClosedException
	{
		try {
			out.flush();
		}
		catch (IOException ex) {
			// Any I/O failure while flushing is reported to callers as a closed connection.
			throw new ConnectionClosedException(ex);
		}
	}

	@Override
	public void close() throws IOException
	{
		out.close();
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void writeBoolean(boolean value) throws IOException
	{
		out.writeBoolean(value);
	}

	@Override
	public void writeByte(byte value) throws IOException
	{
		out.writeByte(value);
	}

	@Override
	public int writeBytes(byte[] values, int length) throws IOException
	{
		// Same bytes as the interface default, written in one call instead of one call per byte.
		out.writeInt(length);
		out.write(values, 0, length);
		return length;
	}

	@Override
	public void writeDouble(double value) throws IOException
	{
		out.writeDouble(value);
	}

	@Override
	public void writeFloat(float value) throws IOException
	{
		out.writeFloat(value);
	}

	@Override
	public void writeInt(int value) throws IOException
	{
		out.writeInt(value);
	}

	@Override
	public void writeLong(long value) throws IOException
	{
		out.writeLong(value);
	}

	@Override
	public void writeShort(short value) throws IOException
	{
		out.writeShort(value);
	}

	@Override
	public void writeString(String value) throws IOException
	{
		// writeUTF writes a two-byte length prefix followed by modified UTF-8 bytes.
		out.writeUTF(value);
	}
}
