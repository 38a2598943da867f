/*
 * Holds a fixed palette of twenty named colors, each a java.awt.Color whose toString returns its
 * display name. A static block collects the colors, in a set order, into an array and an
 * unmodifiable list. Every lookup compares only the 24-bit RGB with alpha masked off, so a
 * translucent color still matches its opaque palette entry. Colors with no match fall back to
 * UtilFns.colorToPropertyString, and the combo-box and list models are built from the same array.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

public class IstiColor extends java.awt.Color
{
	public static final IstiColor		AQUAMARINE			= new IstiColor(
																"Aquamarine",
																127, 255, 212 );
	public static final IstiColor		BLACK				= new IstiColor(
																"Black",
																java.awt.Color.black );
	public static final IstiColor		BLUE				= new IstiColor( "Blue",
																java.awt.Color.blue );
	public static final IstiColor		BROWN				= new IstiColor( "Brown",
																139, 69, 19 );
	public static final IstiColor		CYAN				= new IstiColor( "Cyan",
																java.awt.Color.cyan );
	public static final IstiColor		DARKBLUE			= new IstiColor(
																"Dark Blue",
																25, 25, 112 );
	public static final IstiColor		DARKGRAY			= new IstiColor(
																"Dark Gray",
																java.awt.Color.darkGray );
	public static final IstiColor		DEEPRED				= new IstiColor(
																"Deep Red",
																178, 34, 34 );
	public static final IstiColor		FORESTGREEN			= new IstiColor(
																"Forest Green",
																34, 139, 34 );
	public static final IstiColor		GRAY				= new IstiColor(
																"Gray",
																java.awt.Color.gray );
	public static final IstiColor		GREEN				= new IstiColor(
																"Green",
																java.awt.Color.green );
	/**
	 * Shared, read-only view of ISTI_COLORS, handed out by getList.
	 */
	private static final List<IstiColor>ISTI_COLOR_LIST;
	/**
	 * The order here sets the index returned by getColorDisplayNameIndex and the order of entries
	 * in both models.
	 */
	private static final IstiColor[]	ISTI_COLORS;
	public static final IstiColor		LIGHTGRAY			= new IstiColor(
																"Light Gray",
																java.awt.Color.lightGray );
	public static final IstiColor		MAGENTA				= new IstiColor(
																"Magenta",
																java.awt.Color.magenta );
	public static final IstiColor		ORANGE				= new IstiColor(
																"Orange",
																java.awt.Color.orange );
	public static final IstiColor		PINK				= new IstiColor(
																"Pink",
																java.awt.Color.pink );
	public static final IstiColor		PURPLE				= new IstiColor(
																"Purple",
																147, 112, 219 );
	public static final IstiColor		RED					= new IstiColor( "Red",
																java.awt.Color.red );
	private static final long			serialVersionUID	= 1L;
	public static final IstiColor		TURQUOISE			= new IstiColor(
																"Turquoise",
																64, 224, 208 );
	public static final IstiColor		WHITE				= new IstiColor(
																"White",
																java.awt.Color.white );
	public static final IstiColor		YELLOW				= new IstiColor(
																"Yellow",
																java.awt.Color.yellow );

	/**
	 * Static initializers run in textual order, so this block runs after every color field above
	 * has been built and no entry can be null.
	 */
	static
	{
		ISTI_COLORS = new IstiColor[] { AQUAMARINE, BLACK, BLUE, BROWN, CYAN,
			DARKBLUE, DARKGRAY, DEEPRED, FORESTGREEN, GRAY, GREEN, LIGHTGRAY,
			MAGENTA, ORANGE, PINK, PURPLE, RED, TURQUOISE, WHITE, YELLOW };

		ISTI_COLOR_LIST = Collections.unmodifiableList( Arrays
			.asList( ISTI_COLORS ) );
	}

	/**
	 * Returns the name of the first palette entry with the same RGB, ignoring alpha. For example,
	 * new Color(255, 0, 0, 128) matches RED and gives "Red".
	 */
	public static String getColorDisplayName( Color color )
	{
		int rgb = getRGBwithoutAlpha( color );
		for( IstiColor istiColor : ISTI_COLORS )
		{
			if( istiColor.getRGBwithoutAlpha() == rgb ) return istiColor
				.toString();
		}

		return UtilFns.colorToPropertyString( color );
	}

	/**
	 * Returns the position in ISTI_COLORS of the first RGB match, or -1 when nothing matches. The
	 * position lines up with the entries of the models built from the same array.
	 */
	public static int getColorDisplayNameIndex( Color color )
	{
		int rgb = getRGBwithoutAlpha( color );
		for( int indx = 0; indx < ISTI_COLORS.length; ++indx )
		{
			if( ISTI_COLORS[ indx ].getRGBwithoutAlpha() == rgb ) return indx;
		}
		return -1;
	}

	/**
	 * Each call returns a new model over ISTI_COLORS.
	 */
	public static ComboBoxModel getComboBoxModel()
	{
		return new ArrayComboBoxModel<IstiColor>( ISTI_COLORS );
	}

	public static List<IstiColor> getList()
	{
		return ISTI_COLOR_LIST;
	}

	public static ListModel<IstiColor> getListModel()
	{
		return new ArrayComboBoxModel<IstiColor>( ISTI_COLORS );
	}

	/**
	 * Keeps only the low 24 bits: 0x80FF0000 & 0x00FFFFFF gives 0x00FF0000.
	 */
	private static int getRGBwithoutAlpha( Color color )
	{
		return color.getRGB() & 0x00FFFFFF;
	}

	/**
	 * Masked RGB, computed once in the constructor; Color values cannot change, so it stays valid.
	 */
	private final int	rgb;
	private final String	str;

	public IstiColor( String str, Color color )
	{
		// Passing true keeps the alpha of the source color.
		super( color.getRGB(), true );
		this.rgb = getRGBwithoutAlpha( this );
		this.str = str;
	}

	/**
	 * Alpha defaults to 255, fully opaque.
	 */
	public IstiColor( String str, int r, int g, int b )
	{
		this( str, r, g, b, 255 );
	}

	public IstiColor( String str, int r, int g, int b, int a )
	{
		super( r, g, b, a );
		this.rgb = getRGBwithoutAlpha( this );
		this.str = str;
	}

	public int getRGBwithoutAlpha()
	{
		return rgb;
	}

	@Override
	public String toString()
	{
		return str;
	}
}
