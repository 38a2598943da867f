/*
 * Adapts a jSerialComm port to the program's SerialPort interface, translating flow-control and
 * stop-bit settings between the library's constants and the interface's integer codes. The
 * underlying port is opened lazily by the first getInputStream or getOutputStream call. close
 * marks the wrapper closed for good, so neither stream can be obtained again afterwards. Receive
 * thresholds are not supported and report 0.
 */
package edu.valrotra.epo.jamaseis.io.jserialcomm;

import edu.valrotra.epo.jamaseis.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JSerialCommSerialPort implements SerialPort {

	/**
	 * Sets semi-blocking reads and blocking writes with zero timeouts before wrapping. In
	 * jSerialComm a zero timeout means no time limit, so a read waits until at least one byte
	 * arrives.
	 */
	public static SerialPort createSerialPort(com.fazecast.jSerialComm.SerialPort serialPort){
		serialPort.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING | com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
		return new JSerialCommSerialPort(serialPort);
	}

	/**
	 * Volatile so a close on one thread is seen by another thread asking for a stream; it is never
	 * reset to false.
	 */
	private volatile boolean closed;
	private final com.fazecast.jSerialComm.SerialPort serialPort;

    private JSerialCommSerialPort(com.fazecast.jSerialComm.SerialPort serialPort) {
		closed = false;
    	this.serialPort = serialPort;
	}

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#close()
     */
    @Override
    public void close() throws IOException {
		closed = true;
		serialPort.closePort();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#enableReceiveThreshold(int)
     */
    @Override
    public void enableReceiveThreshold(int dataThreshold){
    	// do nothing
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getBaudRate()
     */
    @Override
    public int getBaudRate() {
        return serialPort.getBaudRate();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getDataBits()
     */
    @Override
    public int getDataBits() {
        return serialPort.getNumDataBits();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getFlowControlMode()
     */
    @Override
    public int getFlowControlMode() {
    	final int result;
    	// Only an exact match of one of the three library settings gives a nonzero code. Any other
    	// combination, including disabled, reads as 0, which is also what setFlowControlMode
    	// treats as disabled.
    	switch(serialPort.getFlowControlSettings()){
    	case com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED | com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED:
    		result = 1;
    		break;
    	case com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED:
    		result = 4;
    		break;
    	case com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED:
    		result = 8;
    		break;
    	default:
    		result = 0; 
    	}
    	return result;
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getInputStream()
     */
    @Override
    public InputStream getInputStream() throws IOException {
    	// A closed wrapper never reopens the port. Otherwise the port is opened on first use, and
    	// a failed open is reported as IOException.
    	if (closed){
    		throw new IOException("getInputStream error, port is closed");
    	}
        if (!serialPort.isOpen() && !serialPort.openPort()){
        	throw new IOException("getInputStream error, openPort failed");
        }
    	return serialPort.getInputStream();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getOutputStream()
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
    	// Same open-on-demand rule as getInputStream, so whichever stream is requested first opens
    	// the port.
    	if (closed){
    		throw new IOException("getOutputStream error, port is closed");
    	}
        if (!serialPort.isOpen() && !serialPort.openPort()){
        	throw new IOException("getOutputStream error, openPort failed");
        }
    	return serialPort.getOutputStream();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getParity()
     */
    @Override
    public int getParity() {
        // The library's parity value is passed through unchanged, as in setSerialPortParams, so a
        // value read here can be written back as is.
        return serialPort.getParity();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getReceiveThreshold()
     */
    @Override
    public int getReceiveThreshold(){
    	// to indicate not enabled
    	return 0;
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#getStopBits()
     */
    @Override
    public int getStopBits() {
    	final int result;
    	// Library stop-bit constants map to codes 2 (two) and 3 (one and a half). Anything else,
    	// such as one stop bit, reads as 1.
    	switch(serialPort.getNumStopBits()){
    	case com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS:
    		result = 2;
    		break;
    	case com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS:
    		result = 3;
    		break;
    	default:
    		result = 1;
    	}
        return result;
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#isClosed()
     */
    @Override
    public boolean isClosed(){
    	return closed;
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#isDTR()
     */
    @Override
    public boolean isDTR() {
    	return serialPort.getDTR();
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#setDTR(boolean)
     */
    @Override
    public void setDTR(boolean dtr) {
    	if (dtr){
    		serialPort.setDTR();
    	} else {
    		serialPort.clearDTR();
    	}
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#setFlowControlMode(int)
     */
    @Override
    public void setFlowControlMode(int flowControl){
    	// Codes other than 1, 4 and 8, including 0, disable flow control. The parameter is reused
    	// to hold the library value.
    	switch(flowControl){
    	case 1:
    		flowControl = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED | com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
    		break;
    	case 4:
    		flowControl = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
    		break;
    	case 8:
    		flowControl = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
    		break;
    	default:
    		flowControl = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
    	}
    	serialPort.setFlowControl(flowControl);
    }

    /* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPort#setSerialPortParams(int, int, int, int)
     */
    @Override
    public void setSerialPortParams(int baudrate, int databits, int stopbits, int parity) {
       // The RXTX stop-bit codes 2 (two) and 3 (1.5) are swapped in jSerialComm, as in getStopBits.
       if (!serialPort.setComPortParameters(baudrate, databits, (stopbits == 2) ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
             : (stopbits == 3) ? com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS : stopbits, parity)) {
          // A false result from setComPortParameters becomes an IllegalArgumentException, which
          // the probe in SerialPortUtils turns into a null result.
          throw new IllegalArgumentException("serial port parameters rejected");
       }
    }

}
