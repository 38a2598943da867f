package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

/**
 * Class for drawing the Y axis in amplitude values.
 */
public final class YAmpAxisImage extends BaseYAxisImage
{
	/**
	 * Creates a YAmpAxisImage with size, amplitude bounds, tickMark size, colors, and font of the image.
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
	public YAmpAxisImage(Dimension dim, Rectangle2D labelSize, int lowerBound, int upperBound, int tickMarkWidth, Color bgColor,
			Color textColor, Font f, UnitLocation unitLocation)
	{
		super(dim);

		// swap reversed bounds and clamp the tick marks to the image width
		if (upperBound < lowerBound)
		{
			// Unlike YAmpAxisImageSmall, this constructor never throws for reversed bounds or a
			// too-wide tick. Equal bounds pass through unchanged.
			int t = upperBound;
			upperBound = lowerBound;
			lowerBound = t;
		}

		if (tickMarkWidth > dim.getWidth())
		{
			tickMarkWidth = (int)dim.getWidth();
		}

		/* make all the labels for the Y Axis */
		AxisLabels theLabels = AxisLabels.makeYAmpAxisLabels((int)labelSize.getHeight(), (int)dim.getHeight(), lowerBound, upperBound);

		// Label height is truncated to whole pixels. The unit location goes only to the drawing
		// step, not to the label maker.
		drawBufferedImage(dim, tickMarkWidth, bgColor, textColor, f, theLabels, unitLocation);
	}
}
