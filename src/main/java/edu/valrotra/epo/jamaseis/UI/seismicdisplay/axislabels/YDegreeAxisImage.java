package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

/**
 * Class for making the seismic displays Y Axis in Degree Values.
 * @see BaseYAxisImage BaseYAxisImage
 */
public final class YDegreeAxisImage extends BaseYAxisImage
{
	/**
	 * Creates a YDegreeAxisImage with size, degree bounds, tickMark size, colors, and font of the image.
	 * @param dim size of the image.
	 * @param labelSize Size of the labels.
	 * @param lowerBound lower degree value of the Y Axis.
	 * @param upperBound upper degree value of the Y Axis.
	 * @param tickMarkWidth width of the tickmarks.
	 * @param bgColor background color of the image.
	 * @param textColor font color.
	 * @param f font of the labels.
	 * @param unitLocation location of the units of the Y Axis. (LABELS or AXIS)
	 */
	public YDegreeAxisImage(Dimension dim, Rectangle2D labelSize, int lowerBound, int upperBound, int tickMarkWidth,
			Color bgColor, Color textColor, Font f, UnitLocation unitLocation)
	{
		// The bounds must be strictly increasing, so equal bounds throw here, while the amplitude
		// axes accept them.
		super(dim);

		// make sure the arguments are valid
		if (upperBound <= lowerBound)
			throw new IllegalArgumentException("end time is before start time. endTime: " + upperBound +
					"startTime: " + lowerBound);
		
		// A tick exactly as wide as the image is accepted. Only a wider one throws.
		if (tickMarkWidth > dim.getWidth())
			throw new IllegalArgumentException("tickMark is wider than the width. width: " + dim.getWidth() +
					" tickMarWidth: " + tickMarkWidth);

		/* make all the labels for the Y Axis */
		AxisLabels theLabels = AxisLabels.makeYDegreeAxisLabels((int)labelSize.getHeight(), (int)dim.getHeight(), lowerBound, upperBound, unitLocation);

		// The unit location goes to both the label maker and the drawing step, unlike the
		// amplitude axes.
		drawBufferedImage(dim, tickMarkWidth, bgColor, textColor, f, theLabels, unitLocation);
	}
}
