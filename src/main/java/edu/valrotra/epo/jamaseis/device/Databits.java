package edu.valrotra.epo.jamaseis.device;

public enum Databits {
	
	DATABITS_5, 
	DATABITS_6, 
	DATABITS_7, 
	DATABITS_8,
	;
	
	/**
	 * DATABITS_7 gives text "7" and value 7.
	 */
	private final String text = name().substring( "DATABITS_".length() );
	
	private final int value = Integer.parseInt( text ); 

	/**
	 * Gets the default.
	 * 
	 * @return the default
	 */
	public static Databits getDefault() {
		return DATABITS_8;
	}
	

	/**
	 * Parses the given text, falling back to the default.
	 * 
	 * @param s the text
	 * @return the databits
	 */
	public static Databits parse( String s ) {
		// Compares against the digit text, so "8" matches but "DATABITS_8" falls back to 8 bits.
		for( Databits databits: values() ) {
			if( databits.toString().equals( s ) ) {
				return databits;
			}
		}
		
		return getDefault();
	}
	

	/**
	 * Returns the Databits specified by the given value.
	 * 
	 * @param value the value
	 * @return the databits
	 */
	public static Databits valueOf( int value ) {
		// Unsupported values fall back to 8 data bits instead of throwing.
		for( Databits databits: values() ) {
			if( databits.getValue() == value ) {
				return databits;
			}
		}
		
		return getDefault();
	}
	
	private Databits() {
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
