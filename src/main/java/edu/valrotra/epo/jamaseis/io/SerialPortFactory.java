/*
 * Chooses the serial port backend the rest of the program uses and offers a helper that prints the
 * ports a manager sees. getSerialPortManager tries jSerialComm and then RXTX. Each is tried only
 * if the configured factory name is unset or names that class. If both are skipped or fail, it
 * falls back to the do-nothing manager and turns the disable-serial option on. The choice is
 * cached in a static field under the class lock, so later changes to options or properties have no
 * effect on it.
 */
package edu.valrotra.epo.jamaseis.io;

import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.io.jserialcomm.JSerialCommSerialPortManager;
import edu.valrotra.epo.jamaseis.io.rxtx.RXTXSerialPortManager;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class SerialPortFactory {

	// static fields

    private static final Logger logger = JamaseisLog.getLogger(SerialPortFactory.class);
    /**
     * Result of the first getSerialPortManager call; it stays null until then.
     */
    private static SerialPortManager serialPorts;

	public static synchronized SerialPortManager getSerialPortManager() {
		if (serialPorts == null) {
			JamaseisOptions options = JamaseisOptions.getInstance();
			if (options.isDisableSerial()) {
				serialPorts = NullSerialPortManager.getInstance();
			} else {
				String factoryName = JamaseisProperties.getProperty(JamaseisProperties.Key.JAMASEIS_SERIAL_PORT_FACTORY);
				if (factoryName == null || matches(factoryName, JSerialCommSerialPortManager.class)) {
					try {
						serialPorts = JSerialCommSerialPortManager.getSerialPortManager();
		              	serialPorts.getVersion(); // check we can call 
					} catch (UnsatisfiedLinkError ex) {
						// A native-link failure logs only its message, while any other failure
						// logs the full stack trace; either way the next backend may be tried.
						serialPorts = null;
						logger.warn("could not create jSerialComm Serial Port Manager ({})", ex.getMessage());
					} catch(Throwable t) {
						serialPorts = null;
						logger.warn("could not create jSerialComm Serial Port Manager", t);
					}
				}
				// RXTX is tried only when jSerialComm was skipped or failed. A factory name that
				// matches neither class leaves both untried and ends in the do-nothing manager.
				if (serialPorts == null && (factoryName == null || matches(factoryName, RXTXSerialPortManager.class))) {
					try {
						serialPorts = RXTXSerialPortManager.getSerialPortManager();
		              	serialPorts.getVersion(); // check we can call 
					} catch (UnsatisfiedLinkError ex) {
						serialPorts = null;
						logger.warn("could not create RXTX Serial Port Manager ({})", ex.getMessage());
					} catch(Throwable t) {
						serialPorts = null;
						logger.warn("could not create RXTX Serial Port Manager", t);
					}
				}
			}
			if (serialPorts == null) {
				options.setDisableSerial(true);
				serialPorts = NullSerialPortManager.getInstance();
			}
		}
       return serialPorts;
    }

	public static void listPorts(SerialPortManager serialPortManager, PrintStream out) {
		out.println(serialPortManager.getVersion());
		List<String> serialPorts = new ArrayList<String>();
		serialPortManager.getSerialPorts(serialPorts);
		// Sorted so the printed order does not depend on how the backend enumerates ports.
		Collections.sort(serialPorts);
		for (String serialPort:serialPorts) {
			out.println(serialPort);
		}
	}
	
	public static void main(String[] args) {
		listPorts(getSerialPortManager(), System.out);
	}

	/**
	 * Case-sensitive exact match on either the simple or the fully qualified class name. For
	 * example, RXTXSerialPortManager and edu.valrotra.epo.jamaseis.io.rxtx.RXTXSerialPortManager
	 * both match, but rxtxserialportmanager does not.
	 */
	@SuppressWarnings("rawtypes")
	private static boolean matches(String s, Class clazz) {
		if (s.equals(clazz.getSimpleName())) {
			return true;
		}
		if (s.equals(clazz.getName())) {
			return true;
		}
		return false;
	}
}
