package edu.valrotra.epo.jamaseis.UI.seismicdisplay.filter;

import edu.valrotra.epo.jamaseis.UI.seismicdisplay.SeismogramImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisRelativeTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YAmpAxisImageSmall;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Combines the X Axis, Y Axis, and the seismogram image into one component.
 * This Panel recieves and stores its data, then passes it to its specific Axis or image. This
 * class does not require all the options to be passed in, instead it looks to a single instance of the
 * <code>JamaseisOptions</code> class to get what it needs.
 * @see edu.valrotra.epo.jamaseis.options.JamaseisOptions JamaseisOptions
 */
public final class FilterSeismogramPanel extends JPanel implements ComponentListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * 3,600,000 ms is one hour, the span of the fallback image that ends at the current time.
	 */
	private static final int MILLISINANHOUR = 3600000;
	private static final int DEFAULTMAXAMP  = 100;
	/**
	 * Replaces a zero maximum amplitude, so a flat record still gets a ±50 axis instead of ±0.
	 */
	private static final int DEFAULTAMP     = 50;
	private XAxisRelativeTimeImage xAxisTime;
	private YAmpAxisImageSmall yAxisAmp;
	private SeismogramImage simg;
	private EventRecord record = null;
	private int tickSize;
	private Color axesBGColor;
	private Color axesFontColor;
	/**
	 * Extra pixels added to both the X axis height and the Y axis width.
	 */
	private static final int AXISGAP = 12;

	/**
	 * Creates the panel, getting the needed data from the <code>JamaseisOptions</code> class.
	 */
	public FilterSeismogramPanel()
	{
		JamaseisOptions options = JamaseisOptions.getInstance();
		
		tickSize = options.getTickLength();
		axesBGColor = options.getAxisBGColor();
		axesFontColor = options.getAxisColor();
		
		xAxisTime = null;
		yAxisAmp = null;
		simg = null;

		// The panel listens to itself, so every resize rebuilds all three images.
		addComponentListener(this);
	}

	/*
	 * This method is inherited but not used.
	 */
	public void componentHidden(ComponentEvent e) {}

	/*
	 * This method is inherited but not used.
	 */
	public void componentMoved(ComponentEvent e) {}

	/**
	 * Makes a new Image when the component is resized.
	 * @see #makeImage makeImage
	 */
	public void componentResized(ComponentEvent e)
	{
		makeImage();
	}

	/*
	 * This method is inherited but not used.
	 */
	public void componentShown(ComponentEvent e) {}

	/**
	 * Makes the X Axis, Y Axis, and seismogram image according to the length of the seismogram given by the <code>EventRecord</code>
	 * if the data exists.
	 * @see edu.valrotra.epo.jamaseis.options.JamaseisOptions JamaseisOptions
	 */
	public void makeImage()
	{
		// getGraphics returns null until the component is displayable. The font metrics below need
		// it, so no images are built before then.
		Graphics probe = getGraphics();
		if (probe == null)
			return;
		FontRenderContext frc = ((Graphics2D)probe).getFontRenderContext();
		probe.dispose();
		
		JamaseisOptions options = JamaseisOptions.getInstance();
		
		// Options are re-read on every rebuild, so changed tick length or colours take effect on
		// the next resize.
		tickSize = options.getTickLength();
		axesBGColor = options.getAxisBGColor();
		axesFontColor = options.getAxisColor();

		if (getSize().width <= 0 || getSize().height <= 0)
			return;

		// setEventRecord does not rebuild. Images appear only on the next resize or an explicit
		// makeImage call.
		if (record == null)
			return;

		DataRange selectedDataRange = record.getSelectedDataRange();
		long seisLength = selectedDataRange.getRangeEndTime() - selectedDataRange.getRangeStartTime();

		Font f = options.getFont();

		// The bounds of these sample texts size both axes and are passed to the axis images as
		// label sizes.
		TextLayout xLabel = new TextLayout("888m", f, frc);
		TextLayout yLabel = new TextLayout("-8888", f, frc);
		
		Rectangle2D xbounds = xLabel.getBounds();
		Rectangle2D ybounds = yLabel.getBounds();

		int xlabelHeight = (int)Math.ceil(xbounds.getHeight());
		int ylabelWidth = (int)Math.ceil(ybounds.getWidth());
		int ylabelHeight = (int)Math.ceil(ybounds.getHeight());
		
		// Two label heights, one for the tick labels and one for the unit row, plus tick and gap.
		// For example, a label height of 11 and a tick of 5 give 11 + 11 + 5 + 12 = 39.
		int xAxisHeight = xlabelHeight + xlabelHeight + tickSize + AXISGAP;
		int yAxisWidth = ylabelWidth + ylabelHeight + tickSize + AXISGAP;
		
		Dimension panelSize = getSize();
		
		// The Y axis sits left of the seismogram and the X axis below it, both sharing the width
		// left of the Y axis. If the panel is not wider than yAxisWidth, no images are built.
		if (panelSize.width <= yAxisWidth)
			return;
		Dimension xAxisSize = new Dimension(panelSize.width - yAxisWidth, xAxisHeight);
		Dimension yAxisSize = new Dimension(yAxisWidth, panelSize.height - xAxisHeight);
		Dimension seisSize = new Dimension(panelSize.width - yAxisWidth, panelSize.height - xAxisHeight);

		xAxisTime = new XAxisRelativeTimeImage(xAxisSize, xbounds, 0, seisLength,
				tickSize, axesBGColor, axesFontColor, f, UnitLocation.AXIS);

		if (record != null)
		{
			// The amplitude is truncated to int, and the axis is symmetric from -maxAmp to maxAmp.
			// The same value is given to SeismogramImage.
			int maxAmp = (int)selectedDataRange.maxAmplitude();
			if (maxAmp == 0)
				maxAmp = DEFAULTAMP;
						
			yAxisAmp = new YAmpAxisImageSmall(yAxisSize, ybounds,
					-maxAmp, maxAmp, tickSize, axesBGColor, axesFontColor, f, UnitLocation.AXIS);

			simg = new SeismogramImage(seisSize, selectedDataRange.getFirstTimeStamp(),    selectedDataRange.getLastTimeStamp(),
					selectedDataRange, maxAmp, 0);
		}
		else
		{
			yAxisAmp = new YAmpAxisImageSmall(yAxisSize, ybounds,
					-DEFAULTMAXAMP, DEFAULTMAXAMP, tickSize, axesBGColor, axesFontColor, f, UnitLocation.AXIS);
			
			long	currentTime = System.currentTimeMillis();
			
			simg = new SeismogramImage(seisSize, currentTime - MILLISINANHOUR,
					currentTime, DEFAULTMAXAMP, 0);
		}

		validate();
		repaint();
	}

	/**
	 * Paints the X Axis, Y Axis, and seismogram image.
	 */
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		g2d.setColor(axesBGColor);
		g2d.fillRect(0,0, getSize().width, getSize().height);

		// All three images are null until the first successful makeImage, so the panel shows only
		// the background.
		if (xAxisTime == null && yAxisAmp == null && simg == null)
			return;
		
		BufferedImage bi1 = xAxisTime.getImage();
		// Offsets come from the built images' sizes: the X axis goes right of the Y axis and under
		// the seismogram.
		g2d.drawImage(bi1, yAxisAmp.getImage().getWidth(), simg.getImage().getHeight(), null);

		BufferedImage bi2 = yAxisAmp.getImage();
		g2d.drawImage(bi2, 0, 0, null);

		BufferedImage sbi = simg.getImage();
		g2d.drawImage(sbi, yAxisAmp.getImage().getWidth(), 0, null);
	}

	/**
	 * Sets an <code>EventRecord</code> to a member varaible so that this panel can get the
	 * needed seismic data in order to draw the seismogram image.
	 * @see edu.valrotra.epo.jamaseis.eventview.EventRecord EventRecord
	 */
	public void setEventRecord(EventRecord record)
	{
		// No rebuild happens here; call makeImage or resize to show the new record.
		this.record = record;
	}
}
