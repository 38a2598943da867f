package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * SeismometerInfo stores information about a seismometer or set of seismometers
 * and can return information such as the device type or the comm port.
 */
public final class SeismometerInfo {
	/**
	 * Stored as given; toString dereferences it, so a null device type throws there.
	 */
	private IDeviceProperties deviceType;
	private String commPort;

	/**
	 * Creates a new SeismometerInfo Wrapper containing information about a
	 * Local Source, either a sensor or a seismometer.
	 * 
	 * @param deviceType
	 *            The seismometer device type.
	 * @param commPort
	 *            The communications port to which the sensor or seismometer is
	 *            attached.
	 */
	public SeismometerInfo(IDeviceProperties deviceType, String commPort) {
		this.deviceType = deviceType;
		this.commPort = commPort;
	}

	/**
	 * Returns a String representation of the sensor or seismometer.
	 * 
	 * @return String String Wrapper object with device information.
	 */
	public String toString() {
		// Display text for list entries: a device named "Sensor" on "COM1" shows as "Sensor on
		// COM1".
		return deviceType.getName() + " on " + commPort;
	}

	/**
	 * Returns the device type of this seismometer
	 * 
	 * @return IDeviceProperties Device type
	 */
	public IDeviceProperties getDeviceType() {
		return deviceType;
	}

	/**
	 * Returns the COMM port for this seismometer
	 * 
	 * @return String The COMM port ("COM1", "/dev/cu.KeySerial1", "", etc.)
	 */
	public String getCommPort() {
		return commPort;
	}
}
