/*
 * Builds and compares ISerialProperties values. The createSerialProperties overloads turn any
 * implementation into a SerialProperties, reuse the shared UNKNOWN for default settings, and
 * derive a new object when startup or shutdown strings, zero value, channel count or baud rate
 * change. When they do, they switch between the DATAQ ascii and binary translators to match the
 * startup string. equals and hashCode check every setting except the channel count and back
 * SerialProperties' own equals and hashCode.
 */
package edu.valrotra.epo.jamaseis.device;

public class SerialPropertiesUtils implements SerialPropertiesConst
{
	/**
	 * Goes straight to the constructor, so a null translator becomes the default one.
	 */
	public static ISerialProperties createSerialProperties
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
		throws NullPointerException
	{
		return new SerialProperties
		(
			key,
			name,
			baudRate,
			dataThreshold,
			dataBits,
			stopBit,
			parity,
			flowControl,
			dtr,
			zeroValue,
			startupString,
			shutdownString,
			translatorAlgorithm,
			numChannels
		);
	}

	public static ISerialProperties createSerialProperties( ISerialProperties serialProperties )
	{
		if ( serialProperties == null )
		{
			serialProperties = UNKNOWN;
		}
		
		// equals ignores the channel count, so it is checked here: a default-equal input with a
		// different count is still copied and keeps that count.
		if ( equals( serialProperties, UNKNOWN )
			&& serialProperties.getNumChannels() == UNKNOWN.getNumChannels() )
		{
			return UNKNOWN;
		}
		
		if ( serialProperties instanceof SerialProperties )
		{
			// Already concrete: returned as is, not copied.
			return (SerialProperties) serialProperties;
		}
		else
		{
			int key = serialProperties.getKey();
			String name = serialProperties.getName();
			int baudRate = serialProperties.getBaudRate();
			int dataThreshold = serialProperties.getDataThreshold();
			int dataBits = serialProperties.getDataBits();
			int stopBit = serialProperties.getStopBit();
			int parity = serialProperties.getParity();
			int flowControl = serialProperties.getFlowControl();
			boolean dtr = serialProperties.getDTR();
			int zeroValue = serialProperties.getZeroValue();
			String startupString = serialProperties.getStartupString();
			String shutdownString = serialProperties.getShutdownString();
			TranslatorAlgorithm translatorAlgorithm = serialProperties.getTranslate();
			// May be the translator's count, which the copy then holds as an explicit count.
			int numChannels = serialProperties.getNumChannels();
			return new SerialProperties
			(
				key,
				name,
				baudRate,
				dataThreshold,
				dataBits,
				stopBit,
				parity,
				flowControl,
				dtr,
				zeroValue,
				startupString,
				shutdownString,
				translatorAlgorithm,
				numChannels
			);
		}
	}
	
	/**
	 * Changes only the channel count; null or 0 keeps the current count.
	 */
	public static ISerialProperties createSerialProperties( ISerialProperties serialProperties, Integer numChannels )
	{
		return createSerialProperties( serialProperties, null, null, null, numChannels, null );
	}

	/**
	 * Null arguments keep the existing value; for numChannels and baudRate 0 is treated like null,
	 * but a zeroValue of 0 is applied.
	 */
	public static ISerialProperties createSerialProperties
	(
		ISerialProperties serialProperties, 
		String startupString,
		String shutdownString,
		Integer zeroValue,
		Integer numChannels,
		Integer baudRate
	)
	{
		if ( serialProperties == null )
		{
			serialProperties = UNKNOWN;
		}
		
		if ( startupString == null )
		{
			startupString = serialProperties.getStartupString();
		}
		
		if ( shutdownString == null )
		{
			shutdownString = serialProperties.getShutdownString();
		}

		if ( zeroValue == null )
		{
			zeroValue = serialProperties.getZeroValue();
		}

		if ( numChannels == null || numChannels == 0 )
		{
			numChannels = serialProperties.getNumChannels();
		}

		if ( baudRate == null || baudRate == 0 )
		{
			baudRate = serialProperties.getBaudRate();
		}

		// A new object is built only if some value differs; otherwise the input itself comes back,
		// which may be UNKNOWN or a non-SerialProperties implementation.
		if ( ( !serialProperties.getStartupString().equals( startupString ) )
			|| ( !serialProperties.getShutdownString().equals( shutdownString ) )
			|| ( serialProperties.getZeroValue() != zeroValue )
			|| ( serialProperties.getNumChannels() != numChannels )
			|| ( serialProperties.getBaudRate() != baudRate )
		)
		{
			int key = serialProperties.getKey();
			String name = serialProperties.getName();
			int dataThreshold = serialProperties.getDataThreshold();
			int dataBits = serialProperties.getDataBits();
			int stopBit = serialProperties.getStopBit();
			int parity = serialProperties.getParity();
			int flowControl = serialProperties.getFlowControl();
			boolean dtr = serialProperties.getDTR();
			TranslatorAlgorithm translatorAlgorithm = serialProperties.getTranslate();
			// Runs only when something changed. Example: DATAQ_ASCII with a new startup string
			// containing "bin\r" becomes DATAQ_BIN; DATAQ_BIN whose string lacks it becomes
			// DATAQ_ASCII; other translators stay as they are.
			switch ( translatorAlgorithm )
			{
				case DATAQ_ASCII:
					if ( startupString.contains( "bin\r" ) )
					{
						translatorAlgorithm = TranslatorAlgorithm.DATAQ_BIN;
					}
					break;
				case DATAQ_BIN:
					if ( !startupString.contains( "bin\r" ) )
					{
						translatorAlgorithm = TranslatorAlgorithm.DATAQ_ASCII;
					}
					break;
				default:
					break;
			}

			serialProperties = new SerialProperties
			(
				key,
				name,
				baudRate,
				dataThreshold,
				dataBits,
				stopBit,
				parity,
				flowControl,
				dtr,
				zeroValue,
				startupString,
				shutdownString,
				translatorAlgorithm,
				numChannels
			);
		}
		
		return serialProperties;
	}

	public static boolean equals( ISerialProperties sp1, ISerialProperties sp2 )
	{
		// Identity short-cut; otherwise both arguments must be non-null, since sp1 or sp2 being
		// null throws at the first getter call.
		if ( sp1 == sp2 )
		{
			return true;
		}
		
		if ( sp1.getKey() != sp2.getKey() )
		{
			return false;
		}
		
		if ( !sp1.getName().equals( sp2.getName() ) )
		{
			return false;
		}
		
		if ( sp1.getBaudRate() != sp2.getBaudRate() )
		{
			return false;
		}

		if ( sp1.getDataThreshold() != sp2.getDataThreshold() )
		{
			return false;
		}

		if ( sp1.getDataBits() != sp2.getDataBits() )
		{
			return false;
		}

		if ( sp1.getParity() != sp2.getParity() )
		{
			return false;
		}

		if ( sp1.getStopBit() != sp2.getStopBit() )
		{
			return false;
		}

		if ( sp1.getFlowControl() != sp2.getFlowControl() )
		{
			return false;
		}

		if ( sp1.getDTR() != sp2.getDTR() )
		{
			return false;
		}

		if ( sp1.getZeroValue() != sp2.getZeroValue() )
		{
			return false;
		}

		if ( !sp1.getStartupString().equals( sp2.getStartupString() ) )
		{
			return false;
		}

		if ( !sp1.getShutdownString().equals( sp2.getShutdownString() ) )
		{
			return false;
		}

		// Reference comparison suffices because TranslatorAlgorithm is switched on as an enum.
		if ( sp1.getTranslate() != sp2.getTranslate() )
		{
			return false;
		}

		return true;
	}

	/**
	 * Folds the same fields as equals, in the same order, with multiplier 31, so equal settings
	 * always hash alike; the channel count is left out here too, and overflow simply wraps.
	 */
	public static int hashCode( ISerialProperties sp )
	{
		int hash = 7;
		hash = 31 * hash + sp.getKey();
		hash = 31 * hash + sp.getName().hashCode();
		hash = 31 * hash + sp.getBaudRate();
		hash = 31 * hash + sp.getDataThreshold();
		hash = 31 * hash + sp.getDataBits();
		hash = 31 * hash + sp.getParity();
		hash = 31 * hash + sp.getStopBit();
		hash = 31 * hash + sp.getFlowControl();
		hash = 31 * hash + ( sp.getDTR() ? 1 : 0 );
		hash = 31 * hash + sp.getZeroValue();
		hash = 31 * hash + sp.getStartupString().hashCode();
		hash = 31 * hash + sp.getShutdownString().hashCode();
		hash = 31 * hash + sp.getTranslate().hashCode();
		return hash;
	}
}
