/*
 * Probes serial ports for supported devices through a short text exchange. getDeviceProperties
 * opens a port through the factory's manager at 115200 baud and sends info 0. If the reply ends
 * with DATAQ, it sends info 1 and looks up the returned model name among the supported devices.
 * Replies are read only from bytes already buffered, which is why each command is followed by a
 * one-second pause.
 */
package edu.valrotra.epo.jamaseis.io;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class SerialPortUtils {

	private static final Logger logger = JamaseisLog.getLogger(SerialPortUtils.class);
	private static final String logPrefixText = SerialPortUtils.class.getSimpleName()+": ";

	
	/**
	 * Adds the DI prefix when it is missing, so a reply of ABC is looked up as DIABC. Returns the
	 * first supported device whose name matches exactly, or null.
	 */
	private static IDeviceProperties findDeviceProperties(String name) {
		if (!name.startsWith("DI")){
			name = "DI" + name;
		}
		for (IDeviceProperties device : DeviceManager.getInstance().getSupportedDevices(true)){
			if (device.getName().equals(name)){
				return device;
			}
		}
		return null;
	}
	
	/**
	 * Attempts to open and read the device properties on the given serial port
	 *
	 * @param portName
	 * @return device properties or null if serial port could not be opened or no supported device responded
	 */
	public static IDeviceProperties getDeviceProperties(String portName) {
		SerialPort serialPort = null;
		// Only the baud rate is forced; data bits, stop bits and parity are read back from the
		// port and reapplied unchanged.
		int baudrate = 115200;
		InputStream is = null;
        OutputStream os = null;
        IDeviceProperties result = null;
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
		try {
			serialPort = SerialPortFactory.getSerialPortManager().createSerialPort(portName, sb);
			// The manager writes any creation error into sb, so a non-empty sb here means failure,
			// and its text is logged below as the reason.
			if (serialPort != null && sb.length() == 0) {
				int databits = serialPort.getDataBits();
				int stopbits = serialPort.getStopBits();
				int parity = serialPort.getParity();
				serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
				is = serialPort.getInputStream();
				os = serialPort.getOutputStream();
				serialPort.clear();
				String command = "info 0";
				writeCommand(os, command);
				Thread.sleep(1000L);
				readResponse(sb, is);
				// If the device echoes the command, the first line is that echo and the real reply
				// is the next line.
				if (UtilFns.equals(sb,command)) {
					// echo of command
					// read response
					readResponse(sb, is);
				}
				if (UtilFns.endsWith(sb, "DATAQ")){
					// dataq device
					//
					command = "info 1";
					writeCommand(os, command);
					Thread.sleep(1000L);
					readResponse(sb, is);
					// Echo and reply can arrive on one line. For example, "info 1 ABC" leaves "
					// ABC", and the next loop strips the leading space.
					if (UtilFns.startsWith(sb, command)){
						// echo of command
						sb.delete(0, command.length());
					}
					while (sb.length() > 0 && sb.charAt(0) == ' ') {
						sb.deleteCharAt(0);
					}
					if (sb.length() == 0){
						readResponse(sb, is);
					}
					if (sb.length() != 0){
						String name = sb.toString();
						sb.setLength(0);
						logger.info("{}{} {} model {}", logPrefixText, portName, "DATAQ",name);
						result = findDeviceProperties(name);
					} else {
						logger.debug("{}{} no {} model", logPrefixText, portName, "DATAQ");
					}
				} else {
					logger.debug("{}{} not {}", logPrefixText, portName, "DATAQ");
				}
			} else {
				logger.info("{}{} {}", logPrefixText, portName, sb.toString());
			}
   		} catch (Exception ex) {
   			// Any failure, including an interrupted sleep or rejected port parameters, ends the
   			// probe with a null result.
   			result = null;
   			UtilFns.closeQuietly(is);
   			UtilFns.closeQuietly(os);
   			UtilFns.closeQuietly(serialPort);
   			is = null;
   			os = null;
   			serialPort = null;
		} finally {
			UtilFns.closeQuietly(is);
			UtilFns.closeQuietly(os);
			UtilFns.closeQuietly(serialPort);
			is = null;
			os = null;
			serialPort = null;
		}
		return result;
	}

	public static void main(String[] args) {
		IDeviceProperties device = null;
		try {
			SerialPortManager serialPortManager = SerialPortFactory.getSerialPortManager();
			List<String> portNames = new ArrayList<String>();
			serialPortManager.getSerialPorts(portNames);
			for (String portName:portNames) {
				device = SerialPortUtils.getDeviceProperties(portName);
				if (device != null){
					System.out.println(device);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears sb, skips leading CR, LF and NUL bytes, and stops at the first CR or LF after text,
	 * so "\r\nDATAQ\r" yields DATAQ. It also stops as soon as no more bytes are available, which
	 * can leave a partial line.
	 */
	private static void readResponse(StringBuilder sb, InputStream is) throws IOException {
		sb.setLength(0);
		// read response
		while (is.available() != 0) {
			int b = is.read();
			if (b < 0) {
				return;
			}
			char c = (char) b;
			switch (c) {
			case '\r':
			case '\n':
				if (sb.length() != 0) {
					return;
				}
				break;
			case '\0':
				break;
			default:
				sb.append(c);
				break;
			}
		}
	}
	
	/**
	 * Each char is written as one byte and followed by a carriage return. The flush pushes the
	 * whole command out before the caller starts its pause.
	 */
	private static void writeCommand(OutputStream os, String command) throws IOException {
		for (int i = 0; i < command.length(); i++) {
			os.write(command.charAt(i));
		}
		os.write('\r');
		os.flush();
	}
}
