/*
 * Holds one device's serial settings in final fields and can be serialized. The constructor
 * replaces a null translator with the default. The translator and channel count are transient and
 * only the translator's name is written, so readObject rebuilds the translator by name and then
 * rejects an out-of-range key, data bits, stop bits, parity or flow control. Equality and hashing
 * go to SerialPropertiesUtils, which compares against any ISerialProperties.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
A SerialProperties object provides a structure for storing Device-specific
communication settings. 
 */
public class SerialProperties implements ISerialProperties, Serializable
{
	/**
	 * Adjust SerialVersionUID when the object's serialized form changes.
	 */
	private static final long serialVersionUID = 2016068;

	private final int key;
	private final String name;
	private final int baudRate;
	private final int dataThreshold;
	private final int dataBits;
	private final int stopBit;
	private final int parity;
	private final int flowControl;
	private final boolean dtr;
	private final int zeroValue;
	private final String startupString;
	private final String shutdownString;
	/**
	 * The only serialized form of the translator.
	 */
	private final String translateAlgName;
	/**
	 * Transient, so it reads back as 0 and getNumChannels then falls back to the translator's
	 * count.
	 */
	private transient int numChannels;
	/**
	 * Rebuilt in readObject from translateAlgName.
	 */
	private transient TranslatorAlgorithm translateAlg;

	private static final String errorTag = "Serial Properties read corrupted - ";

	public SerialProperties
	(
		int key, 
		String name,
		int baudRate, 
		int dataThreshold, 
		int dataBits, 
		int stopBit, 
		int parity,
		int flowControl,
		boolean dtr,
		int zeroValue,
		String startupString,
		String shutdownString,
		TranslatorAlgorithm translatorAlgorithm,
		int numChannels
	)
	{
		// Must come before name() is called below, or a null translator would throw there.
		if ( translatorAlgorithm == null )
		{
			translatorAlgorithm = DEFAULT_TRANSLATOR_ALGORITHM;
		}

		this.key = key;
		this.name = UtilFns.getText( name );
		this.baudRate = baudRate;
		this.dataThreshold = dataThreshold;
		this.dataBits = dataBits;
		this.stopBit = stopBit;
		this.parity = parity;
		this.flowControl = flowControl;
		this.dtr = dtr;
		this.zeroValue = zeroValue;
		this.translateAlg = translatorAlgorithm;
		this.translateAlgName = translatorAlgorithm.name();
		this.startupString = UtilFns.getText( startupString );
		this.shutdownString = UtilFns.getText( shutdownString );
		this.numChannels = numChannels;
	}

	@Override
	public boolean equals( Object obj )
	{
		// Any implementation can match, e.g. a SerialProperties holding all defaults equals
		// SerialPropertiesConst.UNKNOWN; the channel count is not compared.
		if ( !( obj instanceof ISerialProperties ) )
		{
			return false;
		}
		
		ISerialProperties other = (ISerialProperties) obj;
		return SerialPropertiesUtils.equals( this, other );
	}

	@Override
	public int getBaudRate()
	{
		return baudRate;
	}

	@Override
	public int getDataBits()
	{
		return dataBits;
	}

	@Override
	public int getDataThreshold()
	{
		return dataThreshold;
	}

	@Override
	public boolean getDTR()
	{
		return dtr;
	}

	@Override
	public int getFlowControl()
	{
		return flowControl;
	}

	@Override
	public int getKey()
	{
		return key;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getNumChannels()
	{
		// A positive explicit count wins; 0 or a negative count falls back to the translator's
		// count, which is what a deserialized object always uses.
		if ( numChannels > 0 )
		{
			return numChannels;
		}
		
		return getTranslate().getNumChannels();
	}

	@Override
	public int getParity()
	{
		return parity;
	}

	@Override
	public String getShutdownString()
	{
		return shutdownString;
	}

	@Override
	public String getStartupString()
	{
		return startupString;
	}

	@Override
	public int getStopBit()
	{
		return stopBit;
	}

	@Override
	public TranslatorAlgorithm getTranslate()
	{
		return translateAlg;
	}

	@Override
	public int getZeroValue()
	{
		return zeroValue;
	}

	@Override
	public int hashCode()
	{
		return SerialPropertiesUtils.hashCode( this );
	}
	
	/**
	  * readObject calls the default ObjectInputStream's readObject() 
	  * method, restores the translator algorithm from its name and validates 
	  * the values read. If there are problems, throw InvalidObjectException.
	  */
	private void readObject( ObjectInputStream anInputStream ) 
		throws ClassNotFoundException, InvalidObjectException, IOException 
	{
		// Must run first, so that translateAlgName and the other fields hold the stream's values
		// before they are used.
		anInputStream.defaultReadObject();

		//restore the transient translator algorithm from its stored name
		translateAlg = DeviceUtils.getTranslatorAlgorithm( translateAlgName );
		
		// Runs after the translator is restored, so a failed check throws InvalidObjectException
		// out of deserialization.
		validateValues();
	}

	/**
	 * Each check scans a list of accepted codes, so the order within a list does not matter; the
	 * first failing setting decides the message.
	 */
	private void validateValues() throws InvalidObjectException 
	{
		//make sure the key is not negative
		if ( key < 0 )
		{
			throw new InvalidObjectException
			(
				errorTag + "Invalid Key. Value must be greater than 0. "
					+ "Found " + key + "."
			);
		}

		// Accepted codes; anything else throws, e.g. dataBits 9 or flowControl 3. The parity list
		// holds the Parity codes 0 to 4.
		int[] knownDataBits = { 5, 6, 7, 8 };
		int[] knownStopBits = { 1, 3, 2 };
		int[] knownParity = { 2, 3, 0, 1, 4 };
		int[] knownFlow = { 0, 1, 2, 4, 8 };

		//make sure dataBits is good
		boolean validFlag = false;
		for( int i : knownDataBits )
		{
			if ( dataBits == i )
			{
				validFlag = true;
			}
		}

		if ( !validFlag )
		{
			throw new InvalidObjectException
			(
				errorTag + "Unknown Data Bits Value Read"
			);
		}

		//make sure stopBits is good
		validFlag = false;
		for( int i : knownStopBits )
		{
			if ( stopBit == i )
			{
				validFlag = true;
			}
		}

		if ( !validFlag )
		{
			throw new InvalidObjectException
			(
				errorTag + "Unknown Stop Bit Value Read"
			);
		}

		//make sure parity is good
		validFlag = false;
		for( int i : knownParity )
		{
			if ( parity == i )
			{
				validFlag = true;
			}
		}

		if ( !validFlag )
		{
			throw new InvalidObjectException
			(
				errorTag + "Unknown Parity Value Read"
			);
		}

		//make sure flow control is good
		validFlag = false;
		for( int i : knownFlow )
		{
			if ( flowControl == i )
			{
				validFlag = true;
			}
		}

		if ( !validFlag )
		{
			throw new InvalidObjectException
			(
				errorTag + "Unknown Flow Control Value Read"
			);
		}
	}
}
