/*
 * Adapts DoublePixelCoordinateTranslator to long values, such as millisecond times, by widening
 * the values to double going in and truncating them back to long coming out.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay;

/*
 * Translate between pixels and long values.
 */
public final class IntegerPixelCoordinateTranslator
{	
	private DoublePixelCoordinateTranslator trans;

	public static IntegerPixelCoordinateTranslator 
	makeXTranslator(long lower, long upper, int numPixels)
	{
		return new IntegerPixelCoordinateTranslator(lower, upper, numPixels);
	}
	
	public static IntegerPixelCoordinateTranslator 
	makeYTranslator(long lower, long upper, int numPixels)
	{
		// The bounds are swapped here, and the constructor then uses the double translator's X
		// factory, so they are swapped only once.
		return new IntegerPixelCoordinateTranslator(upper, lower, numPixels);
	}
	
	private IntegerPixelCoordinateTranslator(long lower, long upper, int numPixels)
	{
		trans = DoublePixelCoordinateTranslator.makeXTranslator(lower, upper, numPixels);
	}

	public int integerToPixel(long value)
	{
		return trans.doubleToPixel(value);
	}

	public long pixelToInteger(int coordinate)
	{
		// The cast truncates toward zero, so 12.9 becomes 12.
		return (long) trans.pixelToDouble(coordinate);
	}
}
