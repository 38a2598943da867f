/*
 * Renders one seismogram trace into an ARGB image, all at construction. Time maps to x across the
 * width and sample value maps to y, with the amplitude window narrowed by zoomLevel on both sides.
 * Consecutive samples are joined by lines in the plot colour over the background, and a zero line
 * is drawn last. getTimeAtPoint maps an x pixel back to a time with the same x translator.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay;

import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class SeismogramImage
{
	private BufferedImage bi;

	private IntegerPixelCoordinateTranslator xtrans;
	private DoublePixelCoordinateTranslator ytrans;

	public SeismogramImage(
			Dimension dim, 
			long startTime,
			long endTime,
			DataRange dataRange, 
			int maxAmp,
			int zoomLevel)
	{
		xtrans = IntegerPixelCoordinateTranslator.makeXTranslator(startTime, endTime, dim.width);
		// For example, maxAmp 1000 and zoomLevel 200 give a window of -800..800, with 800 on row 0
		// and -800 on the bottom row.
		ytrans = DoublePixelCoordinateTranslator.makeYTranslator(
			-maxAmp + zoomLevel, 
			maxAmp - zoomLevel, 
			dim.height);

		bi = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = (Graphics2D) bi.getGraphics();

		JamaseisOptions options = JamaseisOptions.getInstance();
		
		g2d.setColor(options.getPlotBGColor());
		g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g2d.setColor(options.getPlotColor());
		
		if (dataRange != null)
		{
			long dataPointTime1 = dataRange.getRangeStartTime();
			int dataPointValue1 = 0;
			
			// With no samples, the loop below never runs and only the background and zero line are
			// drawn.
			if (dataRange.getNumSamples() != 0)
			{
				dataPointTime1 = dataRange.getTimeStamp(0);
				dataPointValue1 = (int) dataRange.getSample(0);
			}
			
			// Starting at 1 draws each segment from the previous sample to the current one.
			for (int i = 1; i < dataRange.getNumSamples(); i++)
			{
				long dataPointTime2 = dataRange.getTimeStamp(i);
				int dataPointValue2 = (int) dataRange.getSample(i);
				
				int time1 = xtrans.integerToPixel(dataPointTime1);
				int time2 = xtrans.integerToPixel(dataPointTime2);
				int amp1 = ytrans.doubleToPixel(dataPointValue1);
				int amp2 = ytrans.doubleToPixel(dataPointValue2);
				
				g2d.drawLine(time1, amp1, time2, amp2);
	
				dataPointTime1 = dataPointTime2;
				dataPointValue1 = dataPointValue2;
			}
		}
		
		g2d.setColor(options.getPlotZeroLineColor());
		
		int y;
		
		// This matches where the y translator puts value 0: for height 100 that is ceil(50)=50,
		// and for height 101 it is ceil(50.5)=51.
		if (dim.height % 2 == 0)
		{
			y = dim.height / 2;
		}
		else
		{
			y = dim.height / 2 + 1;
		}
		
		g2d.drawLine(0, y, dim.width, y);
		// Releases the Graphics2D obtained from the image.
		g2d.dispose();
	}

	public SeismogramImage(
			Dimension dim,
			long startTime,
			long endTime,
			int maxAmp,
			int zoomLevel)
	{
		this(dim, startTime, endTime, (DataRange) null, maxAmp, zoomLevel);
	}

	public BufferedImage getImage()
	{
		return bi;
	}
	
	public long getTimeAtPoint(int pixel)
	{
		// A pixel beyond the image width makes the translator throw IllegalArgumentException.
		return xtrans.pixelToInteger(pixel);
	}
}
