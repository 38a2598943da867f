/*
 * Serves protocol input from an in-memory array, one element per line in order, so the text
 * parsing of TextProtocolInput runs without a stream.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.IOException;

/**
 * A <code>TextArrayProtocolInput</code> reads from a string array.
 */
public class TextArrayProtocolInput extends TextProtocolInput
{
	private final String[] textArray;
	private int textArrayIndex;

	public TextArrayProtocolInput(String[] textArray)
	{
		this.textArray = textArray;
	}

	@Override
	public void check() throws ConnectionClosedException
	{
	}

	@Override
	public void close() throws IOException
	{
		//
		// Generate larger than maximum array index to indicate closing
		// status.
		//
		textArrayIndex = Integer.MAX_VALUE;
	}

	@Override
	protected String readLine() throws IOException
	{
		// Closing sets the index to Integer.MAX_VALUE, so this test tells a closed input apart
		// from one that has used up its lines, and reports each with its own message.
		if (textArrayIndex >= textArray.length) {

			if (textArrayIndex == Integer.MAX_VALUE)
				throw new IOException("input was closed");

			throw new IOException("no more input data is available");
		}

		return textArray[textArrayIndex++];
	}
}
