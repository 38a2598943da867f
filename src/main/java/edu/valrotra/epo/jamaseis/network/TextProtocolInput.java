/*
 * Turns line-based text into protocol values. Each read takes exactly one line from the subclass's
 * readLine and parses it with the matching Java parser. As a result, every value occupies its own
 * line, including each byte read by the inherited readBytes and readSamples defaults. Malformed
 * numbers become ProtocolException carrying the raw text, while end-of-input or closing errors
 * pass through as whatever IOException readLine throws.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.exceptions.ProtocolException;

import java.io.IOException;

/**
 * A <code>TextProtocolInput</code> contains the logic to parse valid input into appropriate java types.
 */
public abstract class TextProtocolInput implements ProtocolConst, ProtocolInput
{
	private static final boolean DEFAULT_BOOLEAN = true;

	public static boolean getBoolean(char c)
	{
		// Only 't', 'f', '0' and '\0' are recognised; any other character, such as '1' or 'x',
		// yields the default of true.
		switch (c) {

			case TRUE:

				return true;

			case FALSE:
			case '0':
			case '\0':

				return false;

			default:

				return DEFAULT_BOOLEAN;
		}
	}

	protected boolean parseBoolean(String s)
	{
		// Words are not parsed, so "false" or an empty line has a length other than one and
		// returns true.
		if (s.length() == 1)
			return getBoolean(s.charAt(0));

		return DEFAULT_BOOLEAN;
	}

	protected byte parseByte(String s)
	{
		// Values outside -128..127, for example "200", throw NumberFormatException and are
		// reported as invalid byte values.
		return Byte.parseByte(s);
	}

	protected double parseDouble(String s)
	{
		return Double.parseDouble(s);
	}

	protected float parseFloat(String s)
	{
		return Float.parseFloat(s);
	}

	protected int parseInt(String s)
	{
		// Integer.parseInt does not trim, so a line such as " 5" fails and becomes a
		// ProtocolException.
		return Integer.parseInt(s);
	}

	protected long parseLong(String s)
	{
		return Long.parseLong(s);
	}

	protected short parseShort(String s)
	{
		return Short.parseShort(s);
	}

	@Override
	public boolean readBoolean() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseBoolean(s);

		}
		catch (Exception ex) {

			throw new ProtocolException("invalid boolean value \"" + s + "\"");

		}
	}

	@Override
	public byte readByte() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseByte(s);

		}
		catch (NumberFormatException ex) {

			throw new ProtocolException("invalid byte value \"" + s + "\"");

		}
	}

	@Override
	public double readDouble() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseDouble(s);

		}
		catch (NumberFormatException ex) {

			throw new ProtocolException("invalid double value \"" + s + "\"");

		}
	}

	@Override
	public float readFloat() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseFloat(s);

		}
		catch (NumberFormatException ex) {

			throw new ProtocolException("invalid float value \"" + s + "\"");

		}
	}

	@Override
	public int readInt() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseInt(s);

		}
		catch (NumberFormatException ex) {

			throw new ProtocolException("invalid integer value \"" + s + "\"");

		}
	}

	protected abstract String readLine() throws IOException;

	@Override
	public long readLong() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseLong(s);

		}
		catch (NumberFormatException ex) {

			throw new ProtocolException("invalid long value \"" + s + "\"");

		}
	}

	@Override
	public short readShort() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		try {

			return parseShort(s);

		}
		catch (NumberFormatException ex) {

			throw new ProtocolException("invalid short value \"" + s + "\"");

		}
	}

	@Override
	public String readString() throws ConnectionClosedException, IOException
	{
		final String s = readLine();

		// The line is returned unchanged, with no trimming or unescaping.
		return s;
	}
}
