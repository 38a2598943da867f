package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import org.apache.logging.log4j.Logger;

/**
 * This class contains only public static methods for obtaining a
 * <code>SerialReader</code> instance.
 */
public class SerialReaderFactory implements SerialReaderConst
{
	static private final Logger logger = JamaseisLog.getLogger( SerialReaderFactory.class );

	/**
	 * Returns null when the port or the reader cannot be created; the port is not left open then.
	 */
	public static SerialReader createSerialReader
	(
		String portName,
		double sampleInterval,
		Appendable message
	)
	{
		SerialReader serialReader = null;

		SerialPort serialPort = SerialPortFactory.getSerialPortManager()
			.createSerialPort( portName, message );
		
		if ( serialPort != null )
		{
			// One attempt, because the reader's init closes this port and opens the port again.
			serialReader = createSerialReader
			(
				portName,
				sampleInterval,
				serialPort, 
				1
			);
			
			// No reader owns the port we just opened, so it is closed here.
			if ( serialReader == null )
			{
				UtilFns.closeQuietly( serialPort );
				serialPort = null;
			}
		}
		
		return serialReader;
	}

	/**
	 * Creates a serial reader for the given port. A reader is only created
	 * if a serial port is given or the number of attempts to create the
	 * serial port is not zero.
	 *
	 * @param portName the port name
	 * @param sampleInterval the sample interval
	 * @param serialPort the serial port or null if none
	 * @param createSerialPortAttempts the number of attempts to create the serial port
	 * @return the serial reader or null if none was created
	 */
	public static SerialReader createSerialReader
	(
		String portName,
		double sampleInterval,
		SerialPort serialPort,
		int createSerialPortAttempts
	)
	{
		SerialReaderImp serialReader = null;
		
		try
		{
			// With no port and zero attempts there is nothing to read from, and null is returned.
			if ( ( serialPort != null ) || ( createSerialPortAttempts != 0 ) )
			{
				serialReader = new SerialReaderImp
				(
					portName,
					sampleInterval,
					serialPort
				);
	
				serialReader.setCreateSerialPortAttempts( createSerialPortAttempts );
			}
		}
		catch ( Exception ex )
		{
			// Any exception is logged and gives null. A port passed in is not closed here; the
			// caller still owns it.
			logger.warn( "Error creating the serial reader (" 
				+ String.valueOf( portName ) + ")", ex );
		}

		return serialReader;
	}
}
