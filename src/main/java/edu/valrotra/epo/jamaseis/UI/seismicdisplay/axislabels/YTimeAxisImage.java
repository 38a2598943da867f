/*
 * Builds a Y axis image labelled with times. The label height, image height, start time, line
 * count and time per line go to AxisLabels.makeYTimeAxisLabels, and the inherited
 * drawBufferedImage draws the returned labels into the image.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

public final class YTimeAxisImage extends BaseYAxisImage
{
	public YTimeAxisImage(Dimension dim, Rectangle2D labelSize, long startTime, int numLines, long timePerLine,
		int tickMarkWidth, Color bgColor, Color textColor, Font f, UnitLocation unitLocation)
	{
		super(dim);

		// make sure the arguments are valid
		if (tickMarkWidth > dim.getWidth())
			throw new IllegalArgumentException("tickMark is wider than the width. width: " + dim.getWidth() +
				" tickMarWidth: " + tickMarkWidth);

		/* make all the labels for the Y Axis */
		AxisLabels theLabels = AxisLabels.makeYTimeAxisLabels((int)labelSize.getHeight(), (int)dim.getHeight(),
			startTime, numLines, timePerLine);

		drawBufferedImage(dim, tickMarkWidth, bgColor, textColor, f, theLabels, unitLocation);
	}
}
