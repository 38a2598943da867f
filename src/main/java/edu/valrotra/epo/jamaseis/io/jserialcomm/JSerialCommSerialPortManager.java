/*
 * Serial port manager backed by jSerialComm. It lists system ports, adding a /dev/ prefix except
 * on Windows and dropping names excluded by the shared exclusion rule. It wraps a named port in
 * JSerialCommSerialPort without opening it. Each getSerialPortManager call makes a new manager,
 * and SerialPortFactory keeps the one it chose.
 */
package edu.valrotra.epo.jamaseis.io.jserialcomm;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.SerialReaderConst;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.SerialPortManager;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.util.List;

import org.apache.logging.log4j.Logger;

public class JSerialCommSerialPortManager implements SerialPortManager, SerialReaderConst {

	private static final Logger logger = JamaseisLog.getLogger(JSerialCommSerialPortManager.class);
	
	// static fields
	
	private static volatile String portNamePrefix;

	// static initializer
	static {
		// Any os.name containing win in any letter case counts as Windows, where port names are
		// used without a prefix.
		String OS = System.getProperty("os.name").toLowerCase();
	    if (OS.indexOf("win") >= 0) {
	    	// don't prefix com ports
	    	portNamePrefix = "";
	    } else {
        	// do prefix ttyusb ports with /dev/
	    	portNamePrefix = "/dev/";
	    }
	}

	public static SerialPortManager getSerialPortManager() {
       return new JSerialCommSerialPortManager();
    }
	
	public static void main(String[] args) {
		SerialPortFactory.listPorts(getSerialPortManager(), System.out);
	}

	// constructors
	
	private JSerialCommSerialPortManager() {
	}
	
	/* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPortManager#createSerialPort(java.lang.String, java.lang.Appendable)
     */
    @Override
    public SerialPort createSerialPort(String portName, Appendable message) {
        SerialPort serialPort = null;
        try {
            // Creating the library port object does not open it; the wrapper opens it on the first
            // stream request. Any exception is recorded in message and null is returned, so
            // callers check both the result and message.
            serialPort = JSerialCommSerialPort.createSerialPort(com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
        } catch (Exception ex) {
        	UtilFns.closeQuietly(serialPort);
            UtilFns.append(message, new Object[]{ex});
        }
        return serialPort;
    }
    
    private String getSerialPortName(com.fazecast.jSerialComm.SerialPort serialPort) {
    	// hook to change /dev/xxx names below (normally just use the jSerialComm name
    	String serialPortName = portNamePrefix + serialPort.getSystemPortName();
		// Exclusion is checked against the prefixed name, such as /dev/ttyS0, not the bare system
		// name.
		if (isExcludedSerialPort(serialPortName)){
			serialPortName = null;
		}
		return serialPortName;
	}

	@Override
	public void getSerialPorts(List<String> serialPorts){
    	
    	com.fazecast.jSerialComm.SerialPort[] comPorts = com.fazecast.jSerialComm.SerialPort.getCommPorts();

    	for(com.fazecast.jSerialComm.SerialPort serialPort:comPorts){
    		String serialPortName = getSerialPortName(serialPort);
			// Names already in the caller's list before this call also count as duplicates. At
			// most 1024 names are kept, and each extra one logs a warning.
			if (serialPortName == null) {
				//ignore
			} else if (serialPorts.contains(serialPortName)) {
				// already exists
			} else if (serialPorts.size() < 1024) {
				serialPorts.add(serialPortName);
			} else {
				logger.warn("Too many serial ports ({})", serialPortName);
			}
    	}
    }
    
    @Override
    public String getVersion(){
		return "jSerialComm version "+com.fazecast.jSerialComm.SerialPort.getVersion();
    }
    
    @Override
    public void listPorts() {
        // Prints raw system names, with no prefix and no exclusion filter, unlike getSerialPorts.
        com.fazecast.jSerialComm.SerialPort[] comPorts = com.fazecast.jSerialComm.SerialPort.getCommPorts();
        for(com.fazecast.jSerialComm.SerialPort serialPort:comPorts){
        	System.out.println(serialPort.getSystemPortName());
        }
    }
   
}
