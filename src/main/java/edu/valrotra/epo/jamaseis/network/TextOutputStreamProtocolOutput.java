/*
 * Writes protocol text to a byte stream in the given charset through a buffered PrintWriter
 * without auto-flush, so output stays buffered until flush or close.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * A <code>TextOutputStreamProtocolOutput</code> writes text lines to an OutputStream.
 */
public class TextOutputStreamProtocolOutput extends TextProtocolOutput
{
	private final PrintWriter writer;

	public TextOutputStreamProtocolOutput(OutputStream out, Charset charset)
	{
		writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, charset)), false);
	}

	@Override
	public void check() throws ConnectionClosedException
	{
		// PrintWriter swallows IOExceptions and only sets an error flag. checkError flushes and
		// reports that flag, which is the only way a write failure shows up here.
		if (writer.checkError())
			throw new ConnectionClosedException("output stream error detected");
	}

	@Override
	public void close() throws IOException
	{
		writer.checkError();
		writer.close();
	}

	@Override
	public void flush() throws IOException
	{
		writer.flush();
	}

	@Override
	protected void write(String value) throws IOException
	{
		writer.write(value);
	}
}
