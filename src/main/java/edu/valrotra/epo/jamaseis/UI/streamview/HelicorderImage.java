package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.seismicdisplay.HelicorderCoordinateTranslator;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.seismicdata.DataPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Draws a helicorder trace into one image. Samples are expected in time order, since each is
 * joined to the one before it.
 */
public final class HelicorderImage {
    private final static int NUM_MILLISECONDS_PER_MINUTE = 60000;
    private HelicorderCoordinateTranslator heliCoordTranslator;
    private BufferedImage bufferedImage;
    private Point previousPoint;
    private long previousTimeDisplayed;
    private int numLines;
    private int timePerLine;
    /** The color of data points on this image. */
    private Color pointColor;
    /** The color of the background of this image. */
    private Color backColor;
    /** The color of the zero lines of this image. */
    private Color zeroColor;

	public HelicorderImage(Dimension size, JamaseisOptions options, long startTime, int gain,
                            Color plotColor, Color plotBackColor, Color plotZeroColor, DataRange dataRange,
							float maxValue) {
		this.numLines = options.getNumLines();
		// The line length is in minutes, which the line-index arithmetic below relies on.
		this.timePerLine = options.getTimePerLine();
        setupHelper(size, plotColor, plotBackColor, plotZeroColor, startTime, gain, dataRange, maxValue);
	}

    /**
     * Uses the explicit line count and minutes per line, ignoring those in options.
     */
    public HelicorderImage(Dimension size, JamaseisOptions options, long startTime, int gain,
                            Color plotColor, Color plotBackColor, Color plotZeroColor, DataRange dataRange,
							int numLines, int minutesPerLine, float maxValue) {
		this.numLines = numLines;
		this.timePerLine = minutesPerLine;
		setupHelper(size, plotColor, plotBackColor, plotZeroColor, startTime, gain, dataRange, maxValue);
    }

	private void setupHelper(Dimension size, Color plotColor, Color plotBackColor, Color plotZeroColor,
							long startTime, int gain, DataRange dataRange, float maxValue)
	{
		this.pointColor = plotColor;
		this.backColor = plotBackColor;
		this.zeroColor = plotZeroColor;

        bufferedImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
		heliCoordTranslator = new HelicorderCoordinateTranslator(bufferedImage.getWidth(),
                                                                 bufferedImage.getHeight(),
																 this.numLines,
																 this.timePerLine,
                                                                 startTime, gain,
                                                                 (int) maxValue);
		
		/* Fill in the base rectangle for our background image */
		Graphics graphics = bufferedImage.getGraphics();

		// The background must be filled first and the zero lines drawn next, so the trace lands on
		// top of both.
		graphics.setColor(this.backColor);
		graphics.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
		
		// Draw all of our "zero" lines on the screen.
		drawZeroLines(graphics);

		this.previousPoint = null;
		this.previousTimeDisplayed = startTime;

        // If the range is empty, previousPoint stays null and the image shows only the background
        // and zero lines.
        for (int i = 0; i < dataRange.getNumSamples(); i++) {
            long time = dataRange.getTimeStamp(i);
            float value = dataRange.getSample(i);
            DataPoint dataPoint = new DataPoint(time, value);
            Point currentPoint = heliCoordTranslator.dataPointToScreen(dataPoint);

            // for initial setup, don't try to draw a line (there is no previous point to use).
            if (previousPoint == null) {
                previousPoint = currentPoint;
            } else {
                // make sure that a "helicoderline" hasn't been 'skipped'. we don't want an incorrect
                // line to be drawn.
                long myLine = dataPoint.getTime() / (this.timePerLine * NUM_MILLISECONDS_PER_MINUTE);
                long prevLine = previousTimeDisplayed / (this.timePerLine * NUM_MILLISECONDS_PER_MINUTE);

                if (myLine != prevLine)
                    previousPoint = null;
                // only connect points that lie on the same helicorder line
                if (previousPoint != null) {
                    // set the color of the point of interest.
                    graphics.setColor(this.pointColor);
                    graphics.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y);
                }

            }
            // This is set after the line check, so a point that starts a new line becomes the
            // anchor for the next segment even though nothing was drawn to it.
            previousPoint = currentPoint;
            previousTimeDisplayed = dataPoint.getTime();
        }
        graphics.dispose();
    }
	
	/**
	 * Continues from the last point drawn by the constructor or an earlier call, so the first
	 * sample here joins onto the previous batch if both are on the same line. An empty range draws
	 * nothing and leaves that state unchanged.
	 */
	public void addPoints(DataRange dataRange) {
		// get the graphic context of the image
        Graphics graphics = bufferedImage.getGraphics();

		// set the color of the point of interest.
        graphics.setColor(this.pointColor);

        for (int i = 0; i < dataRange.getNumSamples(); i++) {
            long time = dataRange.getTimeStamp(i);
            float value = dataRange.getSample(i);
            DataPoint dataPoint = new DataPoint(time, value);
            Point currentPoint = heliCoordTranslator.dataPointToScreen(dataPoint);

            // for initial setup, don't try to draw a line (there is no previous point to use).
            if (previousPoint == null) {
                // instead, just use it as the previous point
                previousPoint = currentPoint;
            } else {
                // make sure that a "helicoderline" hasn't been 'skipped'. we don't want an incorrect
                // line to be drawn.
                int myLine = (int) (dataPoint.getTime() / (this.timePerLine * NUM_MILLISECONDS_PER_MINUTE));
                int prevLine = (int) (previousTimeDisplayed / (this.timePerLine * NUM_MILLISECONDS_PER_MINUTE));

                if (myLine != prevLine)
                    previousPoint = null;
                // only connect points that lie on the same helicorder line
                if (previousPoint != null) {
                    // set the color of the point of interest.
                    graphics.setColor(this.pointColor);
                    graphics.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y);
                }

            }
            previousPoint = currentPoint;
            previousTimeDisplayed = dataPoint.getTime();
        }
        graphics.dispose();
	}
	
	private void drawZeroLines(Graphics g) {
		g.setColor(this.zeroColor);
		
		for (int i : heliCoordTranslator.getZeros()) {
			g.drawLine(0, i, bufferedImage.getWidth(), i);
		}

		// reset the color
		g.setColor(this.pointColor);
	}

	/**
	 * Returns the live image, so later addPoints calls change what the caller holds.
	 */
	public BufferedImage getImage() {
		return bufferedImage;
	}
	
	public HelicorderCoordinateTranslator getTranslator() {
		return heliCoordTranslator;
	}
}
