/*
 * Contract for a serial backend, plus default port exclusion driven by the excluded-serial-ports
 * property.
 */
package edu.valrotra.epo.jamaseis.io;

import edu.valrotra.epo.jamaseis.common.JamaseisProperties;

import java.util.List;

public interface SerialPortManager {

	default String[] getExcludedSerialPorts(){
		return JamaseisProperties.getPropertyArray(JamaseisProperties.Key.JAMASEIS_EXCLUDED_SERIAL_PORTS);
	}

    /**
     * A null or empty name is always excluded. Otherwise the name is excluded if it contains any
     * configured entry as a substring, so an entry ttyS excludes both /dev/ttyS0 and /dev/ttyS1.
     */
    default boolean isExcludedSerialPort(String serialPort) {
        boolean result = true;
        if (serialPort != null && !serialPort.isEmpty()) {
            result = false;
            for (String s : getExcludedSerialPorts()) {
                if (serialPort.contains(s)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    SerialPort createSerialPort(String portName, Appendable message);
    void getSerialPorts(List<String> serialPorts);
	String getVersion();
	void listPorts();
}
