/*
 * Adapts an RXTX driver serial port to the program's own SerialPort interface by passing each call
 * through to the wrapped port. The only state it adds is a closed flag. Rejections of flow control
 * or receive threshold are swallowed. Rejected line parameters surface as
 * IllegalArgumentException.
 */
package edu.valrotra.epo.jamaseis.io.rxtx;

import edu.valrotra.epo.jamaseis.io.SerialPort;

import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RXTXSerialPort implements SerialPort
{
	private final gnu.io.SerialPort serialPort;
	/**
	 * Volatile so that a close made on one thread is seen by isClosed on another.
	 */
	private volatile boolean closed = false;

	public RXTXSerialPort(gnu.io.SerialPort serialport)
	{
		serialPort = serialport;
	}

	@Override
	public void close() throws IOException
	{
		// Set before the driver close, so isClosed reports true even if that close throws.
		closed = true;
		serialPort.close();
	}

	@Override
	public void enableReceiveThreshold(int dataThreshold)
	{
		try 
		{
			serialPort.enableReceiveThreshold(dataThreshold);
		} 
		catch (UnsupportedCommOperationException e) 
		{
			//ignore
		}
	}

	@Override
	public int getBaudRate()
	{
		return serialPort.getBaudRate();
	}

	@Override
	public int getDataBits()
	{
		return serialPort.getDataBits();
	}

	@Override
	public int getFlowControlMode()
	{
		return serialPort.getFlowControlMode();
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return serialPort.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return serialPort.getOutputStream();
	}

	@Override
	public int getParity()
	{
		return serialPort.getParity();
	}

	@Override
	public int getReceiveThreshold()
	{
		return serialPort.getReceiveThreshold();
	}

	@Override
	public int getStopBits()
	{
		return serialPort.getStopBits();
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public boolean isDTR()
	{
		return serialPort.isDTR();
	}

	@Override
	public void setDTR(boolean dtr)
	{
		serialPort.setDTR(dtr);
	}

	@Override
	public void setFlowControlMode(int flowControl)
	{
		try 
		{
			serialPort.setFlowControlMode(flowControl);
		} 
		catch (UnsupportedCommOperationException e) 
		{
			//ignore
		}
	}

	@Override
	public void setSerialPortParams(int baudrate, int databits, int stopbits, int parity)
	{
		// If the driver rejects these parameters, an IllegalArgumentException is thrown.
		try 
		{
			serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
		} 
		catch (UnsupportedCommOperationException e) 
		{
			// The driver's message and cause are kept, so callers can report why the settings were
			// refused.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
