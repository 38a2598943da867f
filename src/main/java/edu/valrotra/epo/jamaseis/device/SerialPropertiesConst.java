/*
 * Default serial settings shared by the serial property types, with line defaults taken from each
 * setting enum's getDefault, plus an UNKNOWN settings object built from them.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.TextConstants;

public interface SerialPropertiesConst extends TextConstants
{
	public static final int DEFAULT_BAUDRATE = Baudrate.getDefault().getValue();
	public static final int DEFAULT_DATABITS = Databits.getDefault().getValue();
	public static final int DEFAULT_DATA_THRESHOLD = 1;
	public static final boolean DEFAULT_DTR = false;
	public static final int DEFAULT_FLOWCONTROL = Flowcontrol.getDefault().getValue();
	/**
	 * Negative, so validateValues would reject it if a SerialProperties with this key were
	 * deserialized.
	 */
	public static final int DEFAULT_KEY = -1;
	public static final String DEFAULT_NAME = "UNKNOWN";
	public static final int DEFAULT_PARITY = Parity.getDefault().getValue();
	public static final String DEFAULT_SHUTDOWN_STRING = "";
	public static final String DEFAULT_STARTUP_STRING = "";
	public static final int DEFAULT_STOPBITS = Stopbits.getDefault().getValue();
	public static final TranslatorAlgorithm DEFAULT_TRANSLATOR_ALGORITHM = TranslatorAlgorithm.ASCII;
	public static final int DEFAULT_ZERO_VALUE = 0;
	public static final int OPEN_TIMEOUT = 1000;
	
	/**
	 * Anonymous ISerialPropertiesDefaults, so every getter returns the constants above;
	 * SerialPropertiesUtils tests inputs against it for default settings.
	 */
	public static final ISerialProperties UNKNOWN = new ISerialPropertiesDefaults() {};
}
