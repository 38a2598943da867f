package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

/**
 * Class for drawing the Y Axis in amplitude values with tickmark value being a little smaller.
 */
public final class YAmpAxisImageSmall extends BaseYAxisImage
{
	/**
	 * Creates a YAmpAxisImageSmall with size, amplitude bounds, tickMark size, colors, and font of the image.
	 * @param dim size of the image.
	 * @param labelSize Size of the labels.
	 * @param lowerBound lower amplitude value.
	 * @param upperBound upper amplitude value.
	 * @param tickMarkWidth width of the tick marks.
	 * @param bgColor background color of the image.
	 * @param textColor font color.
	 * @param f font of the labels.
	 * @param unitLocation location of the units of the Y Axis. (LABELS or AXIS)
	 */
	public YAmpAxisImageSmall(Dimension dim, Rectangle2D labelSize, int lowerBound, int upperBound, int tickMarkWidth, 
			Color bgColor, Color textColor, Font f, UnitLocation unitLocation)
	{
		// The bound check below accepts equal bounds and throws only for strictly reversed ones.
		// YAmpAxisImage swaps reversed bounds instead.
		super(dim);

		// make sure the arguments are valid
		if (upperBound < lowerBound)
			throw new IllegalArgumentException("upper bound is less than lower bound. upper: " + upperBound +
					", lower: " + lowerBound);
		
		// A tick exactly as wide as the image is accepted. Only a wider one throws, whereas
		// YAmpAxisImage clamps it to the width.
		if (tickMarkWidth > dim.getWidth())
			throw new IllegalArgumentException("tickMark is wider than the width. width: " + dim.getWidth() +
					", tickMarWidth: " + tickMarkWidth);

		/* make all the labels for the Y Axis */
		AxisLabels theLabels = AxisLabels.makeYAmpAxisLabelsSmall((int)labelSize.getHeight(), (int)dim.getHeight(), lowerBound, upperBound);

		// The small label variant is used here, and label height is truncated to whole pixels.
		drawBufferedImage(dim, tickMarkWidth, bgColor, textColor, f, theLabels, unitLocation);
	}
}
