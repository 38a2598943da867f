/*
 * Builds images with an optional footer strip. With a name, createBufferedImage adds room for the
 * IRIS image plus two borders, and draw paints the IRIS image at the bottom right of the strip and
 * the name in blue on a white box at its left. Callers pass the same height to both so the footer
 * starts just below the plotted area. fillImage paints the background and an optional outline.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class LabeledBufferedImage
{
	private static final int	BORDER	= 3;

	public static BufferedImage createBufferedImage( final int width,
		final int height, int imageType, final String name )
	{
		BufferedImage image;
		if( name == null ) image = new BufferedImage( width, height, imageType );
		else
		{
			final BufferedImage irisImage = GuiUtilFns.getIrisImage();
			image =
				new BufferedImage( width, height + irisImage.getHeight() + 2
					* BORDER, imageType );
		}
		return image;
	}

	/**
	 * Draws the IRIS image and the name label below the given height.
	 */
	public static void draw( final Graphics2D g, final int width,
		final int height, final String name, final Font font )
	{
		if( name == null ) return;

		BufferedImage irisImage = GuiUtilFns.getIrisImage();
		// Right-aligned, with a BORDER gap from the right edge.
		g.drawImage( irisImage, width - irisImage.getWidth() - BORDER, height
			+ BORDER, null );

		g.setFont( font );
		FontMetrics fm = g.getFontMetrics();
		int strWidth = fm.stringWidth( name );
		int x = BORDER;
		int y = height + BORDER;
		g.setColor( Color.WHITE );
		// The box starts at BORDER and is 2*BORDER wider than the text. The text starts at
		// 2*BORDER and its baseline sits BORDER plus the ascent below the box top.
		g.fillRect( BORDER, y, strWidth + 2 * BORDER, fm.getHeight() + 2
			* BORDER );
		g.setColor( Color.BLUE );
		g.drawString( name, 2 * BORDER, y + BORDER + fm.getAscent() );
	}

	public static void fillImage( final Graphics2D g,
		final BufferedImage image, final Color fillColor )
	{
		fillImage( g, image, fillColor, null );
	}

	public static void fillImage( final Graphics2D g,
		final BufferedImage image, final Color fillColor,
		final Color borderColor )
	{
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		if( fillColor != null )
		{
			g.setColor( fillColor );
			g.fillRect( 0, 0, imageWidth, imageHeight );
		}
		if( borderColor != null )
		{
			g.setColor( borderColor );
			// Uses width-1 and height-1 so the right and bottom edges fall inside the image.
			g.drawRect( 0, 0, imageWidth - 1, imageHeight - 1 );
		}
	}
}
