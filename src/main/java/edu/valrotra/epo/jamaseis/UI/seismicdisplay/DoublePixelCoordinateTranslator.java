/*
 * Maps linearly between a double interval and a pixel count, where lower maps to pixel 0 and upper
 * maps to numPixels. The Y factory swaps the bounds, so larger values land on smaller pixel rows,
 * as screen y grows downward.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay;

/*
 * Translate between pixels and doubles.
 */

public final class DoublePixelCoordinateTranslator
{
	private double lower;
	private double upper;
	private int numPixels;

	public static DoublePixelCoordinateTranslator 
	makeXTranslator(double lower, double upper, int numPixels)
	{
		return new DoublePixelCoordinateTranslator(lower, upper, numPixels);
	}
	
	public static DoublePixelCoordinateTranslator 
	makeYTranslator(double lower, double upper, int numPixels)
	{
		return new DoublePixelCoordinateTranslator(upper, lower, numPixels);
	}
	
	private DoublePixelCoordinateTranslator(double lower, double upper, int numPixels)
	{
		this.lower = lower;
		this.upper = upper;
		this.numPixels = numPixels;
	}

	public int doubleToPixel(double value)
	{
		double range = upper - lower;
		double offset = value - lower;

		// For example, with range 0..10 over 100 pixels, 2.5 gives 25 and 2.51 gives
		// ceil(25.1)=26. With the swapped Y range 10..0, 2.5 gives ceil(-7.5/-10*100)=75.
		return (int) Math.ceil(offset / range * numPixels);
	}

	public double pixelToDouble(int coordinate)
	{
		// Only values above numPixels are rejected; negative coordinates pass and extrapolate
		// below lower.
		if (coordinate > numPixels)
		{
			throw new IllegalArgumentException("coordinate is off of the screen. coordinate: " + coordinate);
		}

		double percentage = (double) coordinate / (double) numPixels;
		return lower + percentage * (upper - lower);
	}
}
