/*
 * Reads protocol values as text lines decoded from a byte stream in the given charset, one line
 * per value, for the parsing done in TextProtocolInput.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * A <code>TextInputStreamProtocolInput</code> reads text lines from an InputStream.
 */
public class TextInputStreamProtocolInput extends TextProtocolInput
{
	private static final char[] empty = new char[0];
	private final BufferedReader reader;

	public TextInputStreamProtocolInput(InputStream is, Charset charset)
	{
		reader = new BufferedReader(new InputStreamReader(is, charset));
	}

	@Override
	public void check() throws ConnectionClosedException
	{
		try {

			// A zero-length read takes no characters. A -1 result counts as end of stream, and the
			// IOException a closed reader throws becomes ConnectionClosedException.
			if (reader.read(empty, 0, 0) == -1)
				throw new ConnectionClosedException("EOF detected");

		}
		catch (IOException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	@Override
	public void close() throws IOException
	{
		reader.close();
	}

	@Override
	protected String readLine() throws IOException
	{
		final String s = reader.readLine();

		// End of stream is raised as EOFException rather than returned as null, so callers never
		// try to parse a missing line.
		if (s == null)
			throw new EOFException();

		return s;
	}
}
