package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Class for making the seismic displays X Axis.
 * @see XAxisRelativeTimeImage XAxisRelativeTimeImage
 */
public final class XAxisAbsoluteTimeImage
{
	protected BufferedImage bi;
	private static final int LABELSBUFFER = 2;

	/**
	 * Creates XAxisAbsoluteTimeImage setting its size, start / end time, tickMark size, colors, and font.
	 * @param imageSize size of the image.
	 * @param labelSize Size of the labels.
	 * @param startTime start time of the X Axis.
	 * @param endTime end time of the X Axis.
	 * @param tickMarkHeight height of the tickmarks.
	 * @param bgColor background color of the image.
	 * @param textColor font color.
	 * @param f font of the labels.
	 * @param unitLocation location of the units of the X Axis. (LABELS or AXIS).
	 */
	public XAxisAbsoluteTimeImage(Dimension imageSize, Rectangle2D labelSize, long startTime, long endTime,
			int tickMarkHeight, Color bgColor, Color textColor, Font f, UnitLocation unitLocation)
	{
		// make sure the arguments are valid
		if (imageSize.getWidth() <= 0)
			throw new IllegalArgumentException("width cannot be " + 0 + " or negative. width: " + imageSize.getWidth());

		if (imageSize.getHeight() <= 0)
			throw new IllegalArgumentException("height cannot be " + 0 + " or negative. height: " + imageSize.getHeight());

		// The end time must be strictly after the start time. Equal times are rejected here, while
		// XAxisRelativeTimeImage accepts them.
		if (endTime <= startTime)
			throw new IllegalArgumentException("end time is before start time. endTime: " + endTime + "startTime: " +
					startTime);

		// A tick as tall as the image is accepted. Tick labels are drawn below the tick, so with
		// tall ticks they fall outside the image and are clipped.
		if (tickMarkHeight > imageSize.getHeight())
			throw new IllegalArgumentException("tickMark is higher than the height. height: " +
					imageSize.getHeight() + " tickMarkHeight: " + tickMarkHeight);

		// make a new image buffer
		bi = new BufferedImage((int)imageSize.getWidth(), (int)imageSize.getHeight(), BufferedImage.TYPE_3BYTE_BGR);

		/* make all the labels for the X Axis */
		int labelWidth = (int)Math.ceil(labelSize.getWidth());
		AxisLabels theLabels = AxisLabels.makeXAxisAbsoluteTimeLabels(labelWidth, (int)imageSize.getWidth(), startTime, endTime, unitLocation);

		Graphics2D g2d = (Graphics2D)bi.getGraphics();

		/* fill the background */
		g2d.setColor(bgColor);
		// The fill must come before any drawing. A new TYPE_3BYTE_BGR image has no alpha and
		// starts black.
		g2d.fillRect(0,0, (int)imageSize.getWidth(), (int)imageSize.getHeight());

		/* draw the ticks and labels */
		g2d.setColor(textColor);

		// The axis line runs along the top edge, and ticks hang down from y = 0.
		g2d.drawLine(0, 0, (int)imageSize.getWidth(), 0);

		FontRenderContext frc = g2d.getFontRenderContext();
		for (Label tm : theLabels.getTheTickMarks())
		{
			TextLayout tl = new TextLayout(tm.getText(), f, frc);
			Rectangle2D bounds = tl.getBounds();

			int theCoord = tm.getCoordinate();
			g2d.drawLine(theCoord, 0, theCoord, tickMarkHeight);
			// Each label is centred on its tick. Its baseline sits the text height plus
			// LABELSBUFFER below the tick end. For example, a tick of 5 and a text height of 10
			// put the baseline at y = 17.
			tl.draw(g2d, (float)theCoord - (float)(bounds.getWidth() / 2),
					tickMarkHeight + LABELSBUFFER + (int)bounds.getHeight());
		}

		if (unitLocation == UnitLocation.AXIS)
		{
			/* write the unit on the axis */
			String axisLbl = theLabels.getAxisLabel();

			TextLayout tl = new TextLayout(axisLbl, f, frc);
			Rectangle2D bounds = tl.getBounds();

			/* calculate the placement of the label */
			int xcoord = (imageSize.width / 2) - (int)Math.ceil(bounds.getWidth() / 2);
			// The unit label sits under the tick labels, two label heights plus 4 px below the
			// tick. For example, a tick of 5 and a label height of 10.2 give 5 + 11 * 2 + 4 = 31.
			int ycoord = tickMarkHeight + ((int)Math.ceil(labelSize.getHeight()) * 2) + 4;

			tl.draw(g2d, xcoord, ycoord);
		}

		g2d.dispose();
	}

	/**
	 * Gets the buffered image.
	 * @return BufferedImage.
	 */
	public BufferedImage getImage()
	{
		return bi;
	}
}
