package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.logging.log4j.Logger;

/**
 * The <b>NetworkOutput</b> class implements the methods defined by the <b>ProtocolOutput</b> interface.
 */
public final class NetworkOutput implements ProtocolOutput
{
	/**
	 * Stores the options, used to decide whether network activity is logged.
	 * */
	private final Options options;

	/**
	 * Stores the raw net output. All of the actual data information is appended to these.
	 * */
	private final ProtocolOutput out;

	private static final Logger logger = JamaseisLog.getLogger(NetworkOutput.class);

	/**
	 * The raw stream is first wrapped in a NetworkOutputStream, and this class then adds optional
	 * logging on top of it.
	 */
	public NetworkOutput(OutputStream out, Options options)
	{
		// / Wrap the output stream in a network output stream
		this(new NetworkOutputStream(out), options);
	}

	public NetworkOutput(ProtocolOutput out, Options options)
	{
		this.out = out;
		this.options = options;
	}

	@Override
	public void check() throws ConnectionClosedException
	{
		out.check();
	}

	@Override
	public void close() throws IOException
	{

		// The stream is closed before anything is logged, so a close that throws leaves no log
		// entry.
		out.close();

		if (options.isLogNetwork()) {
			logger.debug("Closed the output stream");

		}
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void writeBoolean(boolean value) throws IOException
	{
		// Send out the boolean
		out.writeBoolean(value);

		// Every write goes to the delegate before the option is checked, so a failed write throws
		// without logging. Logging never changes what is sent.
		if (options.isLogNetwork()) {
			logger.debug("Wrote out a boolean with a value of {}", value);
		}
	}

	@Override
	public void writeByte(byte value) throws IOException
	{
		// / Send out the byte to an output stream
		out.writeByte(value);

		if (options.isLogNetwork()) {
			logger.debug("Wrote out a byte with a value of {}", value);
		}
	}

	@Override
	public int writeBytes(byte[] values, int length) throws IOException
	{

		// / Send out the bytes to an output stream
		out.writeBytes(values, length);

		// Only the count is logged, not the byte contents.
		if (options.isLogNetwork()) {
			logger.debug("Wrote out {} bytes", length);
		}

		// Returns the requested length, not the value returned by the delegate.
		return length;
	}

	@Override
	public void writeDouble(double value) throws IOException
	{

		// / Send out the double data to an output stream
		out.writeDouble(value);

		if (options.isLogNetwork()) {
			logger.debug("Wrote out a double with a value of {}", value);
		}
	}

	@Override
	public void writeFloat(float value) throws IOException
	{
		out.writeFloat(value);

		if (options.isLogNetwork()) {
			logger.debug("Wrote out a float with a value of {}", value);
		}
	}

	@Override
	public void writeInt(int value) throws IOException
	{

		// / Send out the integer data to an output stream
		out.writeInt(value);

		if (options.isLogNetwork()) {
			logger.debug("Wrote out an int with a value of {}", value);
		}
	}

	@Override
	public void writeLong(long value) throws IOException
	{

		// / Send out the long data to an output stream
		out.writeLong(value);

		if (options.isLogNetwork()) {
			logger.debug("Wrote out a long with a value of {}", value);
		}
	}

	@Override
	public void writeSamples(byte[] contiguousSamples) throws IOException
	{
		out.writeSamples(contiguousSamples);

		if (options.isLogNetwork()) {
			// Samples are logged by byte count only, because the contents may be large.
			logger.debug("Wrote out {} bytes worth of samples", contiguousSamples.length);
		}
	}

	@Override
	public void writeShort(short value) throws IOException
	{

		// / Send the short data to an output stream
		out.writeShort(value);

		if (options.isLogNetwork()) {
			logger.debug("Wrote out a short with a value of {}", value);
		}

	}

	@Override
	public void writeString(String value) throws IOException
	{
		out.writeString(value);

		if (options.isLogNetwork()) {
			// The full string value is written to the log whenever network logging is enabled.
			logger.debug("Wrote out a string with a value of {}", value);
		}
	}
}
