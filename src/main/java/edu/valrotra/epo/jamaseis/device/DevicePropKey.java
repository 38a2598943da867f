package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.DefaultValue;

/**
 * Device property keys with their default values.
 */
public enum DevicePropKey implements DefaultValue {

	/**
	 * KEY defaults to 255, which getDeviceType resolves by name; SAMPLE_INTERVAL 0.025 s means 40
	 * samples per second.
	 */
	BAUDRATE( SerialPropertiesConst.DEFAULT_BAUDRATE ),
	DATA_THRESHOLD( 1 ),
	DATABITS( SerialPropertiesConst.DEFAULT_DATABITS ),
	/**
	 * Whether the Data Terminal Ready line is asserted.
	 */
	DTR( false ),
	FLOWCONTROL( SerialPropertiesConst.DEFAULT_FLOWCONTROL ),
	/**
	 * The device key.
	 */
	KEY( 255 ),
	/**
	 * The maximum data value.
	 */
	MAX_VALUE( 32767.0F ),
	/**
	 * The name of the device.
	 */
	NAME( "UNKNOWN" ),
	PARITY( SerialPropertiesConst.DEFAULT_PARITY ),
	/**
	 * The number of seconds between samples.
	 */
	SAMPLE_INTERVAL( 0.025 ),
	/**
	 * The character sequence to send over the COM port when shutting down.
	 */
	SHUTDOWN_STRING( "" ),
	/**
	 * The character sequence to send over the COM port when starting up.
	 */
	STARTUP_STRING( "" ),
	STOPBITS( SerialPropertiesConst.DEFAULT_STOPBITS ),
	/**
	 * The algorithm used to translate the device's data.
	 */
	TRANSLATOR_ALGORITHM( SerialPropertiesConst.DEFAULT_TRANSLATOR_ALGORITHM ),
	/**
	 * The zero mean value for the device's data stream.
	 */
	ZERO_VALUE( 0 );
	
	/**
	 * Defaults have mixed types (Integer, Boolean, Float, String, Double), so callers cast to the
	 * type each key holds.
	 */
	private final Object defaultValue;

	
	DevicePropKey( Object defaultValue ) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}
}
