/*
 * Serial parity modes, each with the integer code kept in serial settings and display text cut
 * from its constant name.
 */
package edu.valrotra.epo.jamaseis.device;

public enum Parity
{
	PARITY_NONE( 0 ),
	PARITY_ODD( 1 ),
	PARITY_EVEN( 2 ),
	PARITY_MARK( 3 ),
	PARITY_SPACE( 4 );

	public static Parity getDefault()
	{
		return Parity.PARITY_NONE;
	}
	
	/**
	 * Matches the display text, e.g. "ODD", case-sensitively, not "PARITY_ODD"; null or unknown
	 * text yields PARITY_NONE.
	 */
	public static Parity parse( String s )
	{
		for ( Parity parity : values() )
		{
			if ( parity.toString().equals( s ) )
			{
				return parity;
			}
		}
		return Parity.getDefault();
	}
	
	/**
	 * Overloads Enum.valueOf by integer code; an unmatched code such as 7 yields PARITY_NONE
	 * instead of throwing.
	 */
	public static Parity valueOf( int value )
	{
		for ( Parity parity : values() )
		{
			if ( parity.getValue() == value )
			{
				return parity;
			}
		}
		return Parity.getDefault();
	}
	
	private final String text;
	private final int value;
	
	Parity( int value )
	{
		// Strips the prefix, so PARITY_MARK shows as "MARK".
		this.text = name().substring( "PARITY_".length() );
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return text;
	}
}
