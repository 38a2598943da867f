/*
 * Draws a y-axis into one image that lives as long as the object. Subclasses create the image at a
 * fixed size and then call drawBufferedImage. That method fills the background, draws the axis
 * line at the right edge, and adds a tick and right-aligned text for each AxisLabels entry. For
 * AXIS it also draws a rotated title. getImage returns that same image, which each draw repaints
 * in place.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public abstract class BaseYAxisImage
{
	protected BufferedImage bi;

	//--size buffer between tick marks and their labels, and before the axis label.
	private static final int LABELSBUFFER = 2;

	//--Constructor
	public BaseYAxisImage(final Dimension dim)
	{
		 bi = new BufferedImage((int) dim.getWidth(),
				(int) dim.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
	}
	
	//--worker method
	protected final void drawBufferedImage(final Dimension dim,
			final int tickMarkSize, final Color bgColor, final Color textColor,
			final Font f, final AxisLabels theLabels, final UnitLocation unitLocation)
	{
		final Graphics2D g2d = (Graphics2D) bi.getGraphics();
		g2d.setColor(bgColor);
		g2d.fillRect(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
		g2d.setColor(textColor);
		//--draw the vertical line on the right side of this axis
		g2d.drawLine((int) dim.getWidth() - 1, (int) dim.getHeight(),
				(int) dim.getWidth() - 1, 0);
		//--font stuff
		final FontRenderContext frc = g2d.getFontRenderContext();
		for (final Label tm : theLabels.getTheTickMarks())
		{
			final TextLayout tl = new TextLayout(tm.getText(), f, frc);
			final Rectangle2D bounds = tl.getBounds();
			// Ticks run leftward from the right edge. Each label ends LABELSBUFFER pixels before
			// its tick, and its baseline drops by half the text height so the text centres on the
			// tick.
			final int theCoord = tm.getCoordinate();
			//--draw the tick mark
			g2d.drawLine((int) dim.getWidth(), theCoord, (int) dim.getWidth()
					- tickMarkSize, theCoord);
			//--draw the corresponding tick label
			tl.draw(g2d, (int) dim.getWidth() - tickMarkSize
					- (int) bounds.getWidth() - LABELSBUFFER,
					(float) theCoord + (float) (bounds.getHeight() / 2));
		}
		
		if (unitLocation == UnitLocation.AXIS)
		{
			final String axisLbl = theLabels.getAxisLabel();
			final TextLayout tl = new TextLayout(axisLbl, f, frc);
			final Rectangle2D bounds = tl.getBounds();
			// After rotating by -90 degrees, user x runs up the image and user y runs right.
			// Height 400 and title width 60 give xcoord -230, so the title spans image rows 230 up
			// to 170, centred on 200. It sits LABELSBUFFER pixels from the left edge.
			g2d.rotate(-Math.PI / 2.);
			final int xcoord = -1 * (dim.height / 2 + (int) (bounds.getWidth() / 2));
			final int ycoord = LABELSBUFFER + (int) Math.ceil(bounds.getHeight());
			tl.draw(g2d, xcoord, ycoord);
		}
		// Releases this graphics context; its rotation does not carry over to the next draw.
		g2d.dispose();
	}

	//--get the image
	public final BufferedImage getImage()
	{
		return bi;
	}
}
