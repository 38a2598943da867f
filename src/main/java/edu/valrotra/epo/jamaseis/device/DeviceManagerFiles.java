package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.Filter;
import edu.valrotra.epo.jamaseis.common.FilteredIterable;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.rxtx.TestDataDevice;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManagerFiles extends DeviceManagerBase {

	// device key - serial properties
	private final Map<Integer, ISerialProperties> serialPropertiesMap;
	
	/**
	 * Local devices are those whose key has serial properties; all others are filtered out.
	 */
	private final Filter<IDeviceProperties> localFilter = new Filter<IDeviceProperties>() {

		@Override
		public boolean accept( IDeviceProperties element ) {
			// only devices with known serial properties are accepted
			return getSerialProperties( element.getKey() ) 
					!= SerialPropertiesConst.UNKNOWN ;
		}
	};

	/**
	 * Constructs the manager from the supported devices and those read from
	 * the supported devices directory.
	 */
	public DeviceManagerFiles() {
		// Set here, after the base constructor, which never reads it.
		serialPropertiesMap = new ConcurrentHashMap<Integer, ISerialProperties>();

		Map<Integer, IDeviceProperties> devicePropertiesMap = getSupportedDeviceProperties();
		
		/*
		 * Create the supported deviceProperties objects 
		 * before reading in the user defined ones.
		 */
		DeviceUtils.addSupported( devicePropertiesMap, serialPropertiesMap );

		// Load user defined device properties from the supported devices directory.
		File directory = JamaseisOptions.getInstance().getSupportedDevicesDirectory();
		
		if( directory.exists() ) {
			// Read errors are logged, not thrown, so construction still completes with the
			// built-in devices.
			String error = DeviceUtils.readDeviceProperties( 
					directory, devicePropertiesMap, serialPropertiesMap );

			if (error != null) {
				logger.error("{}{}", supportedBaseLog, error);
				error = null;
			}
		}

		// make sure there were no problems loading the files list
		if (getSupportedDeviceProperties().isEmpty()) {
			logger.error( supportedBaseLog + "no supported devices found ({})", directory );
		}
	}

	@Override
	public Iterable<String> getSerialPorts() {
		List<String> serialPorts = new ArrayList<String>();
		getSerialPorts( serialPorts );
		return serialPorts;
	}

	@Override
	public synchronized void getSerialPorts( List<String> serialPorts ) {
		SerialPortFactory.getSerialPortManager().getSerialPorts( serialPorts );
		// In test mode the built-in test port is offered too.
		if ( JamaseisProperties.isTest() ) serialPorts.add( TestDataDevice.TEST_DATA );
	}
	
	@Override
	public ISerialProperties getSerialProperties( int key ) {
		ISerialProperties value = serialPropertiesMap.get( key );
		// Never returns null; a missing key gives the UNKNOWN sentinel.
		if( value == null ) {
			value = SerialPropertiesConst.UNKNOWN;
		}
		
		return value;
	}

	@Override
	public Map<Integer, ISerialProperties> getSerialPropertiesMap() {
		return serialPropertiesMap;
	}

	/**
	 * The result is a live view of the concurrent map, filtered when local is true.
	 */
	public Iterable<IDeviceProperties> getSupportedDevices( boolean local ) {
		Iterable<IDeviceProperties> iterable 
			= getSupportedDeviceProperties().values();
		
		if( local ) {
			iterable = new FilteredIterable<IDeviceProperties>( iterable, localFilter );
		}
		
		return iterable;
	}
}
