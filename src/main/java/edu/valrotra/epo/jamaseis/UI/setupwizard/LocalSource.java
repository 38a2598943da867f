/*
 * Describes a station wired to a local device, adding a serial port, a device password, send flags
 * and serial properties to the common Source fields. clone relies on the copy chain, which copies
 * the base fields first and then the local ones. convert turns the description into
 * LocalSourceProperties. When no serial properties are supplied, it takes the defaults that
 * DeviceManager keeps for the device type.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard;

import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;

/** A description of a station. */
public final class LocalSource extends Source implements Cloneable {

	// The screenshot delay
	private static final int SCREENSHOTDELAY = 600000;

	@Override
	public LocalSource clone() {
		// The clone shares the same serialProps object as the original, because copy only assigns
		// the reference.
		LocalSource s = new LocalSource();
		copy(s);
		return s;
	}

	@Override
	public LocalSourceProperties convert() {
		// Always passes null, so this form uses the device-type defaults even when serialProps is
		// set; callers that want the stored properties must use the one-argument form.
		return convert(null);
	}

	public LocalSourceProperties convert(ISerialProperties serialProperties) {
		// The fallback dereferences getDeviceType(), so a device type must be set before
		// converting with null.
		if (serialProperties == null)
			serialProperties = getDefaultSerialProperties();
		
		return new LocalSourceProperties(getName(), getStationID(),
				getLocation(), getLatitude(), getLongitude(), getDeviceType(),
				serialProperties, sendData, sendScreenshots, SCREENSHOTDELAY,
				password, commPort, getElevation());
	}

	protected void copy(LocalSource s) {
		// Runs first so the name, location, coordinates and cached text are copied along with the
		// local fields.
		super.copy(s);
		s.sendData = sendData;
		s.sendScreenshots = sendScreenshots;
		s.commPort = commPort;
		s.password = password;
		s.serialProps = serialProps;
	}

	public String getCommPort() {
		return commPort;
	}

	public ISerialProperties getDefaultSerialProperties() {
		return DeviceManager.getInstance().getSerialProperties(getDeviceType().getKey());
	}

	public int getNumChannels() {
	  // With no serial properties set, one channel is reported; a source whose properties report 3
	  // channels returns 3.
	  ISerialProperties serialProps = this.serialProps;
		return serialProps != null ? serialProps.getNumChannels() : 1;
	}

	public String getPassword() {
		return password;
	}

	public ISerialProperties getSerialProperties() {
		return serialProps;
	}

	public void setCommPort(String commPort) {
		this.commPort = commPort;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSendData(boolean sendData) {
		this.sendData = sendData;
	}

	public void setSendScreenshots(boolean sendScreenshots) {
		this.sendScreenshots = sendScreenshots;
	}

	public void setSerialProperties(ISerialProperties serialProps) {
		this.serialProps = serialProps;
	}

	// whether to send data by default
	private boolean sendData = false;

	// whether to send screenshots by default
	private boolean sendScreenshots = false;

	// serial port to be used to communicate with the local device
	private String commPort;

	// password for the local device
	private String password;

	// serial device properties
	private ISerialProperties serialProps;

	{
		// A new source starts with no port chosen and an empty, not null, password.
		commPort = null;
		password = "";
		serialProps = null;
	}
}
