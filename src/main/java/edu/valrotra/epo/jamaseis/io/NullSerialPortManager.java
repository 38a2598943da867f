/*
 * Serial port manager that does nothing, shared as one instance: it creates no ports, reports no
 * port names and returns a fixed message where a version would be. SerialPortFactory hands it out
 * when serial access is disabled or no backend could be loaded.
 */
package edu.valrotra.epo.jamaseis.io;

import java.util.List;

public class NullSerialPortManager implements SerialPortManager {

	// =================================================
	// static fields
	private static final String ERROR_MESSAGE = "No Serial Port Manager";

	private static final SerialPortManager NULL_SERIAL_PORT_MANAGER = new NullSerialPortManager();

	public static SerialPortManager getInstance() {
		return NULL_SERIAL_PORT_MANAGER;
	}

	// =================================================
	// constructors

	private NullSerialPortManager() {
	}
	
	// =================================================
	// instance inherited methods	
	

	/* (non-Javadoc)
     * @see edu.valrotra.epo.jamaseis.io.SerialPortManager#createSerialPort(java.lang.String, java.lang.Appendable)
     */
    @Override
    public SerialPort createSerialPort(String portName, Appendable message) {
        // Callers must treat null as "no port"; SerialPortUtils checks for it before using the
        // result.
        return null;
    }
    
    @Override
    public void getSerialPorts(List<String> serialPorts) {
    }
    
    @Override
    public String getVersion(){
		return ERROR_MESSAGE;
    }
    
    @Override
    public void listPorts() {
    }
   
}
