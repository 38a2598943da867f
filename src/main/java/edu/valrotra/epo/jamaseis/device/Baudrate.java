package edu.valrotra.epo.jamaseis.device;

/**
 * The Enum Baudrate.
 */
public enum Baudrate {

	BAUDRATE_1200,
	
	BAUDRATE_2400,
	
	BAUDRATE_4800,
	
	BAUDRATE_9600,
	
	BAUDRATE_14400,
	
	BAUDRATE_19200,
	
	BAUDRATE_28800,
	
	BAUDRATE_38400,
	
	BAUDRATE_56000,
	
	BAUDRATE_57600,
	
	BAUDRATE_115200,
	;
	
	/**
	 * Field initializers run per constant: BAUDRATE_9600 gives text "9600" and value 9600.
	 */
	private final String text = name().substring( "BAUDRATE_".length() );
	
	private final int value = Integer.parseInt( text ); 

	/**
	 * Gets the default.
	 * 
	 * @return the default
	 */
	public static Baudrate getDefault() {
		return BAUDRATE_9600;
	}
	

	/**
	 * Parses the given text, falling back to the default.
	 * 
	 * @param s the text
	 * @return the baudrate
	 */
	public static Baudrate parse( String s ) {
		// Matches the numeric text such as "9600", not the constant name; null or no match gives
		// 9600.
		for( Baudrate baudrate: values() ) {
			if( baudrate.toString().equals( s ) ) {
				return baudrate;
			}
		}
		
		return getDefault();
	}
	

	/**
	 * Returns the Baudrate specified by the given value.
	 * 
	 * @param value the value
	 * @return the baudrate
	 */
	public static Baudrate valueOf( int value ) {
		// An unsupported value gives the default rather than an exception.
		for( Baudrate baudrate: values() ) {
			if( ( baudrate.getValue() == value ) ) {
				return baudrate;
			}
		}
		
		return getDefault();
	}
	
	private Baudrate() {
	}
	
	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return text;
	}
	
}
