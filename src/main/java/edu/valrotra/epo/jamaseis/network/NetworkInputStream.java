/*
 * Decodes protocol values from a raw byte stream by handing each read to a DataInputStream.
 * Numbers arrive big-endian in their fixed Java widths, and strings arrive as a two-byte length
 * followed by modified UTF-8. Reads block until enough bytes arrive, and a stream that ends
 * mid-value surfaces as the DataInputStream's EOFException rather than as a
 * ConnectionClosedException.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>NetworkInputStream</code> class wraps around an <code>InputStream</code> object and implements the <code>ProtocolInput</code> interface. Values are read in binary form through a
 * <code>DataInputStream</code>, and strings are read in modified UTF-8 format.
 */
public class NetworkInputStream implements ProtocolInput
{

	private final DataInputStream in;

	private static final byte[] empty = new byte[0];

	public NetworkInputStream(InputStream in)
	{
		this.in = new DataInputStream(in);
	}

	@Override
	public void check() throws ConnectionClosedException
	{
		try {

			// A zero-length read consumes nothing, so the probe leaves the stream position
			// untouched; only a -1 result is reported as end of stream.
			if (in.read(empty) == -1)
				throw new ConnectionClosedException("EOF detected");

		}
		catch (IOException ex) {
			// Any IOException from the probe is rethrown as ConnectionClosedException, so callers
			// of check handle a single failure type.
			throw new ConnectionClosedException(ex);
		}

	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}

	@Override
	public boolean readBoolean() throws ConnectionClosedException, IOException
	{
		return in.readBoolean();
	}

	@Override
	public byte readByte() throws ConnectionClosedException, IOException
	{
		return in.readByte();
	}

	@Override
	public double readDouble() throws ConnectionClosedException, IOException
	{
		return in.readDouble();
	}

	@Override
	public float readFloat() throws ConnectionClosedException, IOException
	{
		return in.readFloat();
	}

	@Override
	public int readInt() throws ConnectionClosedException, IOException
	{
		return in.readInt();
	}

	@Override
	public long readLong() throws ConnectionClosedException, IOException
	{
		return in.readLong();
	}

	@Override
	public short readShort() throws ConnectionClosedException, IOException
	{
		return in.readShort();
	}

	@Override
	public String readString() throws ConnectionClosedException, IOException
	{
		return in.readUTF();
	}
}
