/*
 * Adds a receive delay to the serial defaults for readers.
 */
package edu.valrotra.epo.jamaseis.device;

public interface SerialReaderConst extends SerialPropertiesConst
{
	static final int RECV_DELAY = 2000;
}
