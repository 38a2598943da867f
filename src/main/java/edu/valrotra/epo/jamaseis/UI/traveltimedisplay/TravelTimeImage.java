/*
 * Renders one ARGB travel-time plot for an event record. The constructor fixes a time-to-x scale
 * and a degree-to-y scale from the display range and panel size, builds a processed data range and
 * a seismogram image sized to that same scale, then paints once. makeBufferedImage fills the
 * background, places the seismogram at the record's time location and degree distance, then layers
 * curves, arrow, picks and info box in that order, so later layers draw over earlier ones.
 * remakeImage repaints into the same image from the record's current state, while size and scales
 * stay fixed. isOnSeis repeats the seismogram placement math for hit testing.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import edu.valrotra.epo.jamaseis.UI.seismicdisplay.DoublePixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.IntegerPixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.SeismogramImage;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * 
 * Draws the displayed travel times:
 * 
 * The seismogram of the event record is drawn at its epicentral distance,
 * together with the travel-time curves of the enabled wave types, an arrow
 * marking the distance, the picks and, optionally, an info box showing the
 * distance in degrees and kilometers.
 *
 */
public final class TravelTimeImage {

	/**
	 * Converts degrees of arc to kilometers; the info box truncates the product to an int.
	 */
	private static final double KILOMETERS_PER_DEGREE = 111.195;
	private static final float SEVENTY_PERCENT = 0.7f;
	private static final Color PURPLE = Color.getHSBColor(0.7f, 0.4f, 1.0f);
	private static final int FONT_SIZE = 10;
	private static final int TRIANGLEWIDTH = 20;
	private static final int PICKBOXHEIGHT = 6;
	private static final int BOXFROMEDGE = 15;
	private static final int BOXBUFFER = 10;

	private final SeismogramImage theSeisImage;
	private final EventRecord record;
	private final DataRange data;

	private final int width;
	private final int height;
	private final int seisBiWidth;
	private final int seisBiHeight;
	private final IntegerPixelCoordinateTranslator transX;
	private final DoublePixelCoordinateTranslator transY;
	private final BufferedImage bi;
	private final TravelTimeCurves ttCurves;
	
	private final boolean infoBox;
	private final boolean displayDistanceInfo;

	public TravelTimeImage(long displayTimeRange, double highestDegree, int width, int height, EventRecord record, boolean infoBox, boolean displayDistanceInfo) {
		this.record = record;
		this.data = DataRangeUtils
		.createProcessedDataRange(record.getSelectedDataRange(), record.getDataForm());
		this.width = width;
		this.height = height;
		this.infoBox = infoBox;
		this.displayDistanceInfo = displayDistanceInfo;

		this.ttCurves = new TravelTimeCurves();

		transX = IntegerPixelCoordinateTranslator.makeXTranslator(0L,
				displayTimeRange, width);
		transY = DoublePixelCoordinateTranslator.makeYTranslator(0.0,
				highestDegree, height);

		long seisRange = data.getLastTimeStamp() - data.getFirstTimeStamp();
		
			
		// Time covered by one horizontal pixel, so the seismogram strip matches the plot's x
		// scale; e.g. a range of 1,200,000 over 600 pixels gives 2000 per pixel, and a record
		// spanning 300,000 becomes a 150-pixel-wide strip.
		double timePerPix = (double) displayTimeRange / (double) width;
			
		seisBiWidth = (int) Math.ceil((double)seisRange / timePerPix);
		// The strip is a quarter of the panel height, rounded up; e.g. a height of 401 gives 101.
		seisBiHeight = (int) Math.ceil((double) height / (double) 4);

		Dimension dim = new Dimension(seisBiWidth, seisBiHeight);

		theSeisImage = new SeismogramImage(dim, data.getFirstTimeStamp(), data.getLastTimeStamp(), 
				data, (int)data.maxAmplitude(), 0);

		bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		// Painted here so getImage returns a finished image right after construction.
		makeBufferedImage();
	}

	private void drawCurves(final Graphics2D g2d) {
		if (!displayDistanceInfo) {
			return;
		}
		
		g2d.setColor(Color.BLACK);
		BasicStroke dottedLine = new BasicStroke(1,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {2},0);
		BasicStroke normal = new BasicStroke();

		WaveDepth theDepth = record.getTheDepth();
		for (WaveType wave : WaveType.values()) {
			// The curve is fetched for every wave type, but only enabled types are drawn.
			ArrayList<CurvePoint> curves = ttCurves.getWaveCurve(wave, theDepth);
			if (record.isWaveOn(wave)) {
				int xPoints[] = new int[curves.size()]; // = Pixel it would occupy on the graph
				int yPoints[] = new int[curves.size()];

				// Anchors the label at the last point that lies left of the right edge and below
				// the top row; it stays 0 if no point qualifies.
				int maxOnScreenIndex = 0;
				for (int i = 0; i < curves.size(); i++) {
					CurvePoint point = curves.get(i);
					// Points with a negative coordinate are not translated and keep the array's
					// initial 0.
					if ((point.getX() >= 0) && (point.getY() >= 0)) {
						xPoints[i] = transX.integerToPixel((int) point.getX());
						yPoints[i] = transY.doubleToPixel(point.getY());
					} 
					if ((xPoints[i] < this.bi.getWidth()) && (yPoints[i] > 0)) {
						maxOnScreenIndex = i;
					}
				}

				// The P shadow curve uses a 2-on, 2-off dash pattern; every other wave uses a
				// plain one-pixel line.
				if (wave.equals(WaveType.PSHADOWWAVE)) {
					g2d.setStroke(dottedLine);
				} else {
					g2d.setStroke(normal);
				}

				g2d.drawPolyline(xPoints, yPoints, curves.size());

				g2d.setFont(new Font("Lucida Grande", Font.PLAIN, FONT_SIZE));
				String label = wave.getLabel();
				if (label != null) {
					// The label sits at the anchor point shifted by the wave's own offsets.
					g2d.drawString(label, xPoints[maxOnScreenIndex] + wave.getXoff(),
							yPoints[maxOnScreenIndex] + wave.getYoff());
				}
			}
		}
	}

	public BufferedImage getImage() {
		return bi;
	}

	public int getSeisBIHeight() {
		return seisBiHeight;
	}

	public int getSeisBIWidth() {
		return seisBiWidth;
	} 
	
	/**
	 * Tests a point against the rectangle makeBufferedImage uses to draw the seismogram, with all
	 * four edges inclusive.
	 */
	public boolean isOnSeis(final Point p) {
		int leftBoarder = transX.integerToPixel(record.getSeismogramTimeLocation());
		int rightBoarder = leftBoarder + seisBiWidth;
		// Uses the same vertical centering as the drawing code, so hit tests follow where the
		// strip appears.
		int bottomBoarder = (int) (transY.doubleToPixel(record.getDegreeDistance()) - (0.5 * seisBiHeight));
		int topBoarder = bottomBoarder + seisBiHeight - 1;
		return ((p.x >= leftBoarder && p.x <= rightBoarder) && (p.y <= topBoarder && p.y >= bottomBoarder));
	}

	private void makeBufferedImage() {
				
		JamaseisOptions options = JamaseisOptions.getInstance();

		final Graphics2D g2d = (Graphics2D) bi.getGraphics();
		g2d.setColor(options.getPlotBGColor());
		g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g2d.setColor(options.getPlotColor());
		BufferedImage theSeis = theSeisImage.getImage();
		// Centers the strip vertically on the distance row; e.g. a distance mapped to pixel 200
		// with a 100-pixel strip gives a top edge at 150.
		int absSeisDegLoc = (int) (transY.doubleToPixel(record.getDegreeDistance()) - ( 0.5 * seisBiHeight));
		g2d.drawImage(theSeis,transX.integerToPixel(record.getSeismogramTimeLocation()), absSeisDegLoc , null);
		// Order matters: each later layer paints over the seismogram and the layers before it.
		drawCurves(g2d);
		drawArrow(g2d);
		drawPicks(g2d);
		drawInfoBox(g2d);
		g2d.dispose();
	}

	private void drawArrow(final Graphics2D g2d) {
		if (!displayDistanceInfo) {
			return;
		}
		
		g2d.setColor(Color.blue);
		Polygon tri = new Polygon();
		// Despite its name, this holds the y pixel of the distance row; the triangle points left
		// at the panel's edge and is 20 pixels wide and 20 tall.
		int trianglePointX = transY.doubleToPixel(record.getDegreeDistance());
		tri.addPoint(0, trianglePointX);
		tri.addPoint(TRIANGLEWIDTH, trianglePointX + 10);
		tri.addPoint(TRIANGLEWIDTH, trianglePointX - 10);
		g2d.fillPolygon(tri);

		// The line spans the full panel width at the distance row.
		g2d.drawLine(0, trianglePointX, width, trianglePointX);
	}

	private void drawInfoBox(final Graphics2D g2d) {
		if (!infoBox) {
			return;
		}
		
		if (!displayDistanceInfo) {
			return;
		}
		g2d.setColor(PURPLE);

		double distance = record.getDegreeDistance();
		
		String mainText =  "Distance to Epicenter: ";
		// Cuts the text to one digit after the point, truncating rather than rounding; e.g. 45.678
		// gives "45.6" followed by the degree sign.
		String degreesText = distance + " degrees";
		int index = degreesText.indexOf('.');
		degreesText = degreesText.substring(0, index + 2);
		degreesText = degreesText + "\u00b0";
		// Truncated to whole kilometers; e.g. 45.678 degrees gives 5079 km.
		String kmText = " " + (int) (KILOMETERS_PER_DEGREE * distance) + " km";

		JamaseisOptions options = JamaseisOptions.getInstance();
		Font stringFont = options.getFont();
		FontRenderContext frc = g2d.getFontRenderContext();

		TextLayout mainTextLayout = new TextLayout(mainText,stringFont,frc);
		TextLayout firstLine = new TextLayout(mainText + degreesText, stringFont, frc);
		TextLayout secondLine = new TextLayout(kmText,stringFont,frc);

		// used just to get the maximum width
		TextLayout maxWidth = new TextLayout(mainText + "180 degrees", stringFont, frc);
		int maxTextWidth = (int)(maxWidth.getBounds().getWidth());
		int mainTextWidth = (int)(mainTextLayout.getBounds().getWidth());
		int mainTextHeight = (int)(mainTextLayout.getBounds().getHeight());
		
		int boxWidth = BOXBUFFER + maxTextWidth + BOXBUFFER;
		// Holds two text lines, a buffer above, one between and one below.
		int boxHeight = BOXBUFFER + 2 * mainTextHeight + BOXBUFFER + BOXBUFFER;
		// Anchors the box's bottom-right corner 15 pixels from the panel's right and bottom edges.
		int boxLocX = width - (boxWidth + BOXFROMEDGE); //start at the right edge
		int boxLocY = height - (boxHeight + BOXFROMEDGE); //start at the border

		Composite original = g2d.getComposite();
		Composite translucent = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, SEVENTY_PERCENT);
		g2d.setComposite(translucent);
		g2d.setColor(PURPLE);
		g2d.fillRect(boxLocX, boxLocY, boxWidth, boxHeight);

		// Restores the original composite so the text is drawn opaque over the translucent box.
		g2d.setComposite(original);
		
		int textLocFirstLineX = boxLocX + BOXBUFFER;
		int textLocFirstLineY = boxLocY + BOXBUFFER + mainTextHeight;
		// Shifts the kilometer line right by the label's width so it sits under the degree value.
		int textLocSecondLineX = boxLocX + BOXBUFFER + mainTextWidth;
		int textLocSecondLineY = boxLocY + (2 * mainTextHeight) + BOXBUFFER + BOXBUFFER;
		g2d.setColor(Color.BLACK);

		firstLine.draw(g2d,textLocFirstLineX,textLocFirstLineY);
		secondLine.draw(g2d, textLocSecondLineX, textLocSecondLineY);
	}

	private void drawPicks(final Graphics2D g2d) {

		JamaseisOptions options = JamaseisOptions.getInstance();
		g2d.setColor(options.getMarkerColor());
		
		for (Long thePickSeisTime : record.getThePicks()) { 
			// shift the pick from seismogram time to the x-axis time of the plot
			long thePickXAxisTime = thePickSeisTime - (data.getFirstTimeStamp() - record.getSeismogramTimeLocation());
			int thePickLoc =  transX.integerToPixel(thePickXAxisTime);
			// Each pick gets a full-height line and a small square at the bottom, centered on the
			// pick.
			g2d.drawLine(thePickLoc, 0, thePickLoc, height);
			g2d.fillRect(thePickLoc - (PICKBOXHEIGHT/2), height-PICKBOXHEIGHT, PICKBOXHEIGHT, PICKBOXHEIGHT);
		}
	}

	/**
	 * Repaints over the existing image, starting with a full background fill.
	 */
	public final void remakeImage() {
		makeBufferedImage();
	}
}
