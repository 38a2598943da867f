/*
 * Finds and opens serial ports through RXTX's CommPortIdentifier registry, and wraps each opened
 * serial port in RXTXSerialPort for the program. createSerialPort reports any failure into the
 * caller's Appendable instead of throwing, and then returns null. getSerialPorts collects
 * serial-type port names that isExcludedSerialPort does not reject. It skips duplicates and adds
 * at most 1024 names. listPorts prints every identifier with its type name, whatever its type.
 */
package edu.valrotra.epo.jamaseis.io.rxtx;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.SerialReaderConst;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.SerialPortManager;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXVersion;

import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class RXTXSerialPortManager implements SerialPortManager, SerialReaderConst
{
	private static final Logger logger = JamaseisLog.getLogger(RXTXSerialPortManager.class);

	/** Private constructor to prevent instantiation. */
	private RXTXSerialPortManager() {}

	private static String getPortTypeName(int portType)
	{
		switch (portType)
		{
		case CommPortIdentifier.PORT_SERIAL:
			return "Serial";
		case CommPortIdentifier.PORT_PARALLEL:
			return "Parallel";
		case CommPortIdentifier.PORT_I2C:
			return "I2C";
		case CommPortIdentifier.PORT_RS485:
			return "RS485";
		case CommPortIdentifier.PORT_RAW:
			return "Raw";
		default:
			return "unknown type";
		}
	}

	/**
	 * Each call builds a new manager; it holds no state, so instances are interchangeable.
	 */
	public static SerialPortManager getSerialPortManager()
	{
		return new RXTXSerialPortManager();
	}

	public static void main(String[] args)
	{
		SerialPortFactory.listPorts(getSerialPortManager(), System.out); 
	}

	@SuppressWarnings("resource")
	@Override
	public SerialPort createSerialPort(String portName, Appendable message)
	{
		CommPort commPort = null;
		SerialPort serialPort = null;
		try
		{
			CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
			// The revision text names this program as the port's owner. The wait of 1000 ms bounds
			// how long open blocks on a busy port before PortInUseException.
			commPort = portIdentifier.open(VersionManager.getRevisionText(),1000);
			// A port that opens but is not a serial port leaves serialPort null, so the finally
			// block closes it and null is returned.
			if (commPort instanceof gnu.io.SerialPort)
				serialPort = new RXTXSerialPort((gnu.io.SerialPort)commPort);
		}
		catch(NoSuchPortException ex)
		{
			UtilFns.append(message, new Object[] { ex });
		}
		catch(PortInUseException ex)
		{
			UtilFns.append(message, new Object[] { ex });
		}
		catch(Exception ex)
		{
			UtilFns.append(message, new Object[] { ex });
		}
		finally
		{
			// Only a port left unwrapped is closed here; a wrapped port goes to the caller, who
			// owns and must close it.
			if (serialPort == null)
			{
				if (commPort != null)
				{
					try {commPort.close();} catch (Exception ex) {}
					commPort = null;
				}
			}
		}
		return serialPort;
	}

	private String getSerialPort(CommPortIdentifier commPortID)
	{
		// Parallel, I2C, RS485 and raw ports are dropped before the exclusion check.
		if (commPortID.getPortType() != CommPortIdentifier.PORT_SERIAL)
			return null;

		String serialPort = commPortID.getName();
		if (isExcludedSerialPort(serialPort))
			return null;
		return serialPort;
	}

	@Override
	public void getSerialPorts(List<String> serialPorts)
	{
		Enumeration<?> e = CommPortIdentifier.getPortIdentifiers();
		String serialPort = null;
		while(e.hasMoreElements())
		{
			serialPort = getSerialPort((CommPortIdentifier)e.nextElement());
			if (serialPort != null && !serialPorts.contains(serialPort))
			{
				// Past 1024 names, each further new name is only logged, and the scan continues.
				if (serialPorts.size() < 1024)
					serialPorts.add(serialPort);
				else
					logger.warn("Too many serial ports ({})", serialPort);
			}
		}
	}

	@Override
	public String getVersion()
	{
		return RXTXVersion.getVersion();
	}

	/**
	 * Lists all available ports on the system.
	 */
	@Override
	public void listPorts()
	{
		CommPortIdentifier portIdentifier;
		Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();

		while (portEnum.hasMoreElements()) 
		{
			portIdentifier = portEnum.nextElement();
			System.out.println(portIdentifier.getName()  +
					" - " + 
					getPortTypeName(portIdentifier.getPortType()));
		}
	}
}
