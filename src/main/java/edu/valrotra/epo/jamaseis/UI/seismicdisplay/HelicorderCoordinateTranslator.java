package edu.valrotra.epo.jamaseis.UI.seismicdisplay;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.seismicdata.DataPoint;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;

/*
 * Translate between screen coordinates and data set/av. coordinates.
 */

public final class HelicorderCoordinateTranslator implements TimeConstants
{	
	private int imageWidth;
	private int imageHeight;
	private int numLines;
	private int lineLength;
	private long startTime;
	private int halfHeight;
	private int[] zeros;
	private int maxValue;


	/**
	 * lineLength: length of time for each line in minutes
	 * numLines: number of lines
	 * gain: vertical scale factor applied to half the line height
	 * maxValue: sample value drawn at the scaled half line height
	 */
	
	public HelicorderCoordinateTranslator(
			int imageWidth, 
			int imageHeight,
			int numLines, 
			int lineLength, 
			long startTime, 
			int gain,
			int maxValue)
	{
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.numLines = numLines;
		this.lineLength = lineLength;
		this.startTime = startTime;
		this.maxValue = maxValue;

		// Zero lines would divide by zero in the line height and leave no baselines.
		if (numLines == 0)
		{
			throw new IllegalArgumentException("ERROR: numLines is zero.");
		}
		
		zeros = new int[numLines];
		
		// line width in pixels
		double lineHeight = (double) imageHeight / (double) numLines;

		// calculate half line height
		halfHeight = imageHeight / numLines / 2 * gain;

		// Each baseline is the vertical middle of its line. With 600 px and 4 lines: 75, 225, 375,
		// 525.
		for(int i = 0; i < zeros.length; i++)
		{
			zeros[i] = (int) (i * lineHeight + lineHeight / 2d);			
		}
	}
	
	public Point dataPointToScreen(DataPoint d)
	{
		double lineHeight = (double) imageHeight / (double) numLines;

		// line location in visible helicorder
		int lineLoc = (int) ((d.getTime() - startTime) / (lineLength * MILLIS_PER_MINUTE));
		
		// baseline y for the associated line
		int baseY = (int) (lineLoc * lineHeight + lineHeight / 2d);

		// relative y for sample value
		int relativeY = (int) (d.getSample() * halfHeight / maxValue);

		// actual y for pixel
		int y = baseY - relativeY;

		// Time relative to the start of the current line.
		long relativeX = (d.getTime() - startTime) % (lineLength * MILLIS_PER_MINUTE);

		// Relative pixel x-value in the current line.
		long x = relativeX * (long) imageWidth / (lineLength * MILLIS_PER_MINUTE);

		return new Point((int) x, y);
	}
	
	/**
	 * Split a time range into multiple subranges delimited by boundaries
	 * that represent portions of the helicorder drum.
	 * @param begin start of time range (inclusive)
	 * @param end end of time range (exclusive)
	 * @return rectangles representing time range on helicorder drum, with
	 * the range split into multiple lines if neccessary
	 */
	public Iterable<Rectangle> getRectangles(long begin, long end)
	{
		// "line location" in visible helicorder
		int startLineLoc = (int) ((begin - startTime) / (lineLength * MILLIS_PER_MINUTE));
		
		// return empty collection if data point not on this screen
		if (startLineLoc < 0 || startLineLoc >= zeros.length)
		{
			return Collections.emptyList();
		}
		
		ArrayList<Rectangle> rects = new ArrayList<Rectangle>();

		// end is exclusive
		int stopLineLoc = (int) (((end - 1) - startTime) / (lineLength * MILLIS_PER_MINUTE));

		// Time relative to the start of the current line.
		long relativeStartX = (begin - startTime) % (lineLength * MILLIS_PER_MINUTE);
		long relativeStopX = ((end - 1) - startTime) % (lineLength * MILLIS_PER_MINUTE);

		// Relative pixel x-value in the current line.
		long startx = relativeStartX * imageWidth / (lineLength * MILLIS_PER_MINUTE);
		long stopx = relativeStopX * imageWidth / (lineLength * MILLIS_PER_MINUTE);

		// remaining image height
		int heightRemaining = imageHeight;
		
		// corresponding number of lines
		int linesRemaining = numLines;

		// height of successive rectangles (see below)
		int rectangleHeight = 0;
		
		// y pixel location of previous rectangle bottom, starting at
		// the corner for the first line
		int previousRectangleBottom = zeros[startLineLoc] - imageHeight / numLines / 2;
		
		// Full-width rest-of-line rectangles until the stop line; linesRemaining caps this at
		// numLines. Ceiling heights spread the leftover pixels: 500 px over 6 lines gives 84, 84,
		// 83, 83, 83, 83.
		while (linesRemaining > 0 && startLineLoc != stopLineLoc)
		{
			// height still remaining for this line, adjusted for previously
			// drawn rectangles
			rectangleHeight = (int) Math.ceil((double) heightRemaining / (double) linesRemaining);

			rects.add(new Rectangle(
					(int) startx,
					previousRectangleBottom,
					(int) (imageWidth - startx), 
					rectangleHeight));

			// subsequent lines always start at zero
			startx = 0;

			// recalculate values for the line we are about to draw
			startLineLoc++;
			heightRemaining -= rectangleHeight;
			linesRemaining--;
			previousRectangleBottom += rectangleHeight;
		}

		// last (or only) line of the range
		if (startLineLoc == stopLineLoc)
		{
			// clamp to the bottom of the image
			if (previousRectangleBottom + rectangleHeight > imageHeight)
			{
				rects.add(new Rectangle(
						(int) startx,
						previousRectangleBottom, 
						(int) (stopx - startx), 
						imageHeight - previousRectangleBottom));
			}
			// unpadded calculation
			else
			{
				rects.add(new Rectangle(
						(int) startx,
						previousRectangleBottom, 
						(int) (stopx - startx), 
						(int) Math.ceil((double) imageHeight / (double) numLines)));
			}
		}		

		// If end falls past the last visible line, the loop stops at linesRemaining 0 and no final
		// partial rectangle is added.
		return rects;
	}

	/**
	 * Returns the internal array, so caller changes affect this translator.
	 */
	public int[] getZeros()
	{
		return zeros;
	}

	public long screenToTime(Point p)
	{			
		// The row comes from truncating y over the line height, the column from x as a fraction of
		// the width. With 600 px, 4 lines, 15 min, the point (width/2, 160) gives startTime +
		// 900000 + 450000 ms.
		long temp = (startTime + (long) (p.y / ((double) imageHeight / numLines)) *
			(lineLength * MILLIS_PER_MINUTE));
		long x = temp + (long) ((p.x / (float) imageWidth) * (lineLength * MILLIS_PER_MINUTE));
		return x;
	}
}
