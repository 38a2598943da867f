package edu.valrotra.epo.jamaseis.textvalidator;

/**
 * TextValidatorType lists the various TextValidator definitions usable.
 * 
 *
 */

public enum TextValidatorType {

	/** A class encompassing station, location, channel and other
	 * information. */
	ADDRESS_INFO,
	/** An address and port combination. (alpha, numeric and period)"
	 example: google.com:80, 192.168.1.25:5280 */
	ADDRESS_SOCKET,
	/**
	 * A generic text validator with no length, character or format constraints
	 * applied. Generally used in place of a null.
	 */
	BASIC,
	
	/** A text validator for acceptable channel codes
	 (currently 3 letter codes). */
	CHANNEL_CODE,
	
	/** A text validator for acceptable sets of channel codes
	 (currently 3 letter codes). */
	CHANNEL_CODES,
	
	/** A text validator for the elevation of a sensor. */
	ELEV,
	
	/** A text validator for Filter numbers. */
	FILTER,
	
	/** A text validator for ftp hostnames. */
	HOSTNAME_FTP,
	
	/** A text validator for http hostnames. */
	HOSTNAME_HTTP,

	/** A text validator for the Integer data type. */
	INT,
	
	/** A text validator for Latitude coordinates. */
	LAT,
	
	/** A text validator for Location Codes. */
	LOCATION_CODE,
	
	/** A text validator for longitude coordinates. */
	LON,
	
	/** A text validator for Network Codes. */
	NETWORK_CODE,
	
	/** A text validator for the StaChaNetLoc Class. */
	STA_CHA_NET_LOC,
	
	/** A text validator for StaLoc Objects. */
	STALOC,
	
	/** A text validator for Station and Site Short Names. */
	STANAME,
	
	/** A text validator for Station Codes. */
	STATION_CODE
};
