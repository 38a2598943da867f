/*
 * Gives every ISerialProperties getter a default that returns the matching DEFAULT_ constant. An
 * empty anonymous implementation, as SerialPropertiesConst.UNKNOWN is, therefore forms a complete
 * default configuration, and implementers override only what differs.
 */
package edu.valrotra.epo.jamaseis.device;

public interface ISerialPropertiesDefaults extends ISerialProperties
{
	@Override
	public default int getBaudRate()
	{
		return DEFAULT_BAUDRATE;
	}
	
	@Override
	public default int getDataBits()
	{
		return DEFAULT_DATABITS;
	}
	
	@Override
	public default int getDataThreshold()
	{
		return DEFAULT_DATA_THRESHOLD;
	}
	
	@Override
	public default boolean getDTR()
	{
		return DEFAULT_DTR;
	}
	
	@Override
	public default int getFlowControl()
	{
		return DEFAULT_FLOWCONTROL;
	}
	
	@Override
	public default int getKey()
	{
		return DEFAULT_KEY;
	}
	
	@Override
	public default String getName()
	{
		return DEFAULT_NAME;
	}
	
	/**
	 * Derived rather than constant: it follows getTranslate, so overriding only the translator
	 * also changes the channel count.
	 */
	@Override
	public default int getNumChannels()
	{
		return getTranslate().getNumChannels();
	}
	
	@Override
	public default int getParity()
	{
		return DEFAULT_PARITY;
	}
	
	@Override
	public default String getShutdownString()
	{
		return DEFAULT_SHUTDOWN_STRING;
	}
	
	@Override
	public default String getStartupString()
	{
		return DEFAULT_STARTUP_STRING;
	}
	
	@Override
	public default int getStopBit()
	{
		return DEFAULT_STOPBITS;
	}
	
	@Override
	public default TranslatorAlgorithm getTranslate()
	{
		return DEFAULT_TRANSLATOR_ALGORITHM;
	}
	
	@Override
	public default int getZeroValue()
	{
		return DEFAULT_ZERO_VALUE;
	}
}
