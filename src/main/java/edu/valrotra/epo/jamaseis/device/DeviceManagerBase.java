package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for the supported devices.
 */
public abstract class DeviceManagerBase extends DeviceManager {

	private final Map<Integer, IDeviceProperties> supportedDevicePropertiesMap;
	
	public DeviceManagerBase() {
		// A concurrent map, so lookups and additions may come from different threads; it rejects
		// null keys and values.
		supportedDevicePropertiesMap = new ConcurrentHashMap<>( 32 );
		// These three are always registered, before any subclass constructor adds its own.
		addsupportedDeviceProperties( IDeviceProperties.WEBSERVICES );
		addsupportedDeviceProperties( IDeviceProperties.RASPBERRYSHAKE );
		addsupportedDeviceProperties( IDeviceProperties.SEEDLINK );
	}
	
	/**
	 * Passes getSerialPropertiesMap(), which subclasses may override; the base returns null.
	 */
	protected final void addSupported() {
		DeviceUtils.addSupported( supportedDevicePropertiesMap, getSerialPropertiesMap() );
	}
	


	/**
	 * @param deviceProperties data device
	 */
	private void addsupportedDeviceProperties( IDeviceProperties deviceProperties ) {
		Integer key = deviceProperties.getKey(); // re-package
		supportedDevicePropertiesMap.put( key, deviceProperties );
	}

	/**
	 * Get the device properties for the given key, name and sample interval.
	 * If no matching device is known, a new one may be created.
	 * 
	 * @param key device key
	 * @param name device name
	 * @param sampleInterval sample interval
	 * @return device properties
	 */
	public IDeviceProperties getDeviceType( int key, String name, double sampleInterval ) {
		// Key 255 is looked up by name or display name, ignoring case; without a match a new
		// device is made below.
		if( key == 255 ) {
			if(UtilFns.isEmpty(name)) {
				name = "UNKNOWN";
			}
			
			for( IDeviceProperties dpi : supportedDevicePropertiesMap.values() ) {
				if( isMatch( name, dpi ) ) {
					return dpi;
				}
			}
		}
		// DMC
		else if (IDeviceProperties.isDmcDevice(key)) {
			if(UtilFns.isEmpty(name)) {
				name = "UNKNOWN";
			}
		}
		else {
			IDeviceProperties dpi = supportedDevicePropertiesMap.get( key );
			
			// A null name returns the registered entry, or null, without creating anything.
			if( name == null ) {
				return dpi;
			}
			
			if(UtilFns.isEmpty(name)) {
				name = "UNKNOWN";
			}
			
			// a differing sample interval gives a new device properties instance
			if( dpi != null ) {
				// A NaN interval keeps the registered one; a different interval yields a new
				// instance that is not registered.
				if( !Double.isNaN( sampleInterval ) ) {
				    if( dpi.getSampleInterval() != sampleInterval ) {
				    	dpi = new DeviceProperties( key, name, 
						    dpi.getMaxValue(), sampleInterval );
				    }
				}
				return dpi;
			}
		}
		
		// At this point, the deviceProperties is either unknown or 
		// newly created. Check to see if it is unknown first.
		if( key == IDeviceProperties.UNKNOWN.getKey() &&
			name.equalsIgnoreCase( IDeviceProperties.UNKNOWN.getName() ) &&
			sampleInterval == IDeviceProperties.UNKNOWN.getSampleInterval() ) {
			
			return IDeviceProperties.UNKNOWN;
		}
		
		if( !isCreate() ) {
			// this manager is configured not to create devices
			return IDeviceProperties.UNKNOWN;
		}
		
		// New devices get the default maximum of 32767.
		IDeviceProperties dpi = new DeviceProperties( 
				key, name, 32767.0F, sampleInterval );
		
		// only named non-DMC devices below key 255 are added to the supported list
		if( ( key < 255 ) &&
			!IDeviceProperties.UNKNOWN.getName().equals( name ) &&
			!IDeviceProperties.isDmcDevice( key ) ) {
			
			// Registered so that later lookups by this key return it.
			addsupportedDeviceProperties( dpi );
		}

		return dpi;
	}
	
	public Map<Integer, ISerialProperties> getSerialPropertiesMap() {
		return null;
	}

	protected Map<Integer, IDeviceProperties> getSupportedDeviceProperties() {
		return supportedDevicePropertiesMap;
	}
	
	/**
	 * Whether the name matches the device's name or display name, ignoring case.
	 * 
	 * @param name the name
	 * @param deviceProperties the device properties
	 * @return true if the name matches
	 */
	private boolean isMatch( String name, IDeviceProperties deviceProperties ) {
		return (name.equalsIgnoreCase( deviceProperties.getName() ) ||
			    name.equalsIgnoreCase( deviceProperties.getDisplayName() ) ); 
	}
}
