/*
 * Renders an off-screen image of a range of seismic data, with an amplitude axis on the left, a
 * relative-time axis below and the trace in the remaining area, and writes it to a file on
 * request. The constructor allocates the image and draws it at once through makeImage, so
 * saveImage only writes pixels that are already drawn. Axis sizes come from measuring sample label
 * text in the requested font.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.LabeledBufferedImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.SeismogramImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisRelativeTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YAmpAxisImage;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPanel;

/**
 * A class used to create an image of a selection of a seismogram for saving, not for displaying.
 */
public final class SelectionImage extends JPanel
{
	/**
	 * The gap, in pixels, between the axes and the axis labels.
	 */
	private static final int AXISGAP = 4;
	private static final int DEFAULTMAXAMP = 100;
	private static final long MILLISINANHOUR = 3600000;
	private static final long serialVersionUID = 1L;

	private final DataRange data;
	private final Dimension dim;
	private final long endTime;
	private final int fontSize;
	private final String name;
	private final File saveFile;
	private final long startTime;
	private final BufferedImage theImage;
	public SelectionImage(Dimension dim, DataRange data, int fontSize, File saveFile, String name)
	{
		this.dim = dim;
		this.saveFile = saveFile;
		this.data = data;
		this.fontSize = fontSize;
		// The first and last time stamps give the duration shown on the time axis.
		this.startTime = data.getFirstTimeStamp();
		this.endTime = data.getLastTimeStamp();
		this.name = name;
		this.theImage = LabeledBufferedImage.createBufferedImage(dim.width, dim.height, BufferedImage.TYPE_3BYTE_BGR, name);
		makeImage();
	}

	/**
	 * Draws the seismogram and its axes into the image.
	 */
	private BufferedImage makeImage()
	{
		JamaseisOptions options = JamaseisOptions.getInstance();
		int tickSize = options.getTickLength();
		Color axesBGColor = options.getAxisBGColor();
		Color axesFontColor = options.getAxisColor();
		long seisLength = endTime - startTime;
		Font f = options.getFont();
		// Keeps the family and style of the configured font but uses the size chosen for this
		// image.
		f = new Font(f.getFontName(), f.getStyle(), fontSize);
		FontRenderContext frc = ((Graphics2D) theImage.getGraphics()).getFontRenderContext();
		// These sample strings are measured to reserve room for axis labels; their bounds set the
		// axis thickness and are also handed to the axis images.
		TextLayout xLabel = new TextLayout("888m", f, frc);
		TextLayout yLabel = new TextLayout("-8888", f, frc);
		Rectangle2D xbounds = xLabel.getBounds();
		Rectangle2D ybounds = yLabel.getBounds();
		int xlabelHeight = (int) Math.ceil(xbounds.getHeight());
		int ylabelWidth = (int) Math.ceil(ybounds.getWidth());
		// Example: with a y label 30 px wide, a 5 px tick and a 12 px tall x label, the y axis is
		// 30+5+4 = 39 px wide and the x axis 12+5+4 = 21 px tall. On a 1024x768 image the plot
		// gets 985x747.
		int yAxisWidth = ylabelWidth + tickSize + AXISGAP;
		int xAxisHeight = xlabelHeight + tickSize + AXISGAP;
		Dimension xAxisSize = new Dimension(dim.width - yAxisWidth, xAxisHeight);
		Dimension yAxisSize = new Dimension(yAxisWidth, dim.height - xAxisHeight);
		Dimension seisSize = new Dimension(dim.width - yAxisWidth, dim.height - xAxisHeight);

		// The time axis spans 0 to seisLength milliseconds, so labels show elapsed time within the
		// selection rather than clock time.
		XAxisRelativeTimeImage xAxisImage = new XAxisRelativeTimeImage(
				xAxisSize, xbounds, 0, seisLength,
				tickSize, axesBGColor, axesFontColor, f, UnitLocation.AXIS);
		YAmpAxisImage yAxisImage;
		SeismogramImage simg;
		if (data != null)
		{
			// The cast truncates any fraction. The axis runs symmetrically from -maxAmp to maxAmp,
			// and the same maxAmp is passed to the seismogram image.
			int maxAmp = (int) data.maxAmplitude();
			yAxisImage = new YAmpAxisImage(
					yAxisSize, ybounds, -maxAmp, maxAmp,
					tickSize, axesBGColor, axesFontColor, f, UnitLocation.AXIS);
			simg = new SeismogramImage(seisSize, data.getFirstTimeStamp(), data.getLastTimeStamp(), data, maxAmp, 0);
		}
		else
		{
			yAxisImage = new YAmpAxisImage(
					yAxisSize, ybounds, -DEFAULTMAXAMP, DEFAULTMAXAMP,
					tickSize, axesBGColor, axesFontColor, f, UnitLocation.AXIS);
			// Without data, an empty plot covers the hour before now with a fixed ±100 amplitude
			// range.
			long currentTime = System.currentTimeMillis();
			simg = new SeismogramImage(seisSize, currentTime - MILLISINANHOUR, currentTime, DEFAULTMAXAMP, 0);
		}

		Graphics2D g = theImage.createGraphics();
		LabeledBufferedImage.fillImage(g, theImage, Color.LIGHT_GRAY, Color.BLACK);

		// The plot sits right of the y axis at the top, the y axis at the origin, and the x axis
		// below the plot. The lower-left corner, yAxisWidth by xAxisHeight, keeps the fill color.
		g.drawImage(simg.getImage(), yAxisImage.getImage().getWidth(), 0, null);
		g.drawImage(yAxisImage.getImage(), 0, 0, null);
		g.drawImage(xAxisImage.getImage(), yAxisImage.getImage().getWidth(), yAxisImage.getImage().getHeight(), null);
		// The name is drawn last so it lies on top of the plot and axes.
		LabeledBufferedImage.draw(g, dim.width, dim.height, name, options.getStationFont());
		g.dispose();
		return theImage;
	}

	/**
	 * Called to save the created image to a file.
	 */
	public String saveImage() throws Exception
	{
		// Writes the image drawn by the constructor to saveFile and returns whatever writeImage
		// returns.
		return GuiUtilFns.writeImage(theImage, saveFile, this, null);
	}
}
