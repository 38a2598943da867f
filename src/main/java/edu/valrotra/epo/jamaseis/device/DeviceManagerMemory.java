/*
 * A device manager without serial ports. It adds the built-in devices when it is constructed,
 * offers no ports, and reports UNKNOWN serial properties for every key.
 */
package edu.valrotra.epo.jamaseis.device;

import java.util.Collections;
import java.util.List;

public class DeviceManagerMemory extends DeviceManagerBase {

	public DeviceManagerMemory() {
		addSupported();
	}

	@Override
	public Iterable<String> getSerialPorts() {
		return Collections.emptyList();
	}

	@Override
	public void getSerialPorts( List<String> serialPorts ) {
	}
	
	@Override
	public ISerialProperties getSerialProperties( int key ) {
		return SerialPropertiesConst.UNKNOWN;
	}

	@Override
	public Iterable<IDeviceProperties> getSupportedDevices( boolean local ) {	
		// No device here has known serial properties, so the local list is always empty.
		if( local ) {
			return Collections.emptyList();
		}
		
		return getSupportedDeviceProperties().values();
	}
}
