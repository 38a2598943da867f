/*
 * Renders one helicorder display into a single image, done entirely in the constructor, with
 * getImage returning the result. It measures sample labels to size the axes, then builds the
 * helicorder plot, a time axis down the left and a relative-minutes axis along the bottom as
 * separate images. These are composited onto a background filled with the axis colour. A box
 * stating the displayed time range is drawn over the plot, and the station name is drawn last.
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.LabeledBufferedImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisRelativeTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YTimeAxisImage;
import edu.valrotra.epo.jamaseis.UI.streamview.HelicorderImage;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;

public final class ImageProvider {
    
    /**
     * Extra pixels of padding added to each axis beyond its label size and tick length.
     */
    private static final int AXISGAP = 4;
    private static final int MSPERMINUTE = 60 * 1000;
    private static final int TIMEBOXBUFFER = 5;
    /**
     * Fraction of the helicorder width used as the time box's left inset from the plot edge.
     */
    private static final double TIMEBOXHORTOFFSETPRECENT = 0.025;
    /**
     * Pixels below the time box's top at which the text baseline is placed.
     */
    private static final int TIMEBOXTEXTVERTOFFSET = 10;
    private static final double TIMEBOXVERTOFFSETPERCENT = 0.05;
    
    private final BufferedImage image;
    private final HelicorderImage helicorderImage;
    private final XAxisRelativeTimeImage xAxisImage;
    private final YTimeAxisImage yAxisImage;
    
    /**
     * Delegates to the private constructor, which does all the rendering before returning.
     */
    public static ImageProvider createImageProvider (Dimension dimension, DisplayOptions displayOps, 
                                                      long startTime, DataRange dataRange, 
                                                      float maxValue, String name) {
        
        return new ImageProvider(dimension, displayOps, startTime, dataRange, maxValue, name);
    } 
    
    private ImageProvider (Dimension dimension, DisplayOptions displayOps, 
                            long startTime, DataRange dataRange, 
                            float maxValue, String name) {
        
        // Read the display settings
        int numLines = displayOps.getNumLines();
        int minsPerLine = displayOps.getMinutesPerLine();
        int magnification = displayOps.getGain();
        int fontSize = displayOps.getFontSize();
        
        // Create the buffered image from the size provided.
        this.image = LabeledBufferedImage.createBufferedImage(dimension.width, dimension.height, 5, name);

        // Get the graphics from the image
        Graphics2D imageGraphics = this.image.createGraphics();
        
        // Get the colors and font from the JamaseisOptions
        JamaseisOptions options = JamaseisOptions.getInstance();
        String fontName = options.getFontName();
        int tickMarkLength = options.getTickLength();
    
        Color plotColor = options.getPlotColor();
        Color plotBackColor = options.getPlotBGColor();
        Color plotZeroColor = options.getPlotZeroLineColor();
    
        Color axisColor = options.getAxisColor();
        Color axisBackColor = options.getAxisBGColor();
        Font font = options.getFont();
        
        // Fill the image.
        LabeledBufferedImage.fillImage(imageGraphics, this.image, axisBackColor);
        
        // Create sample text layouts to measure the axis labels
        Font f = new Font(fontName, Font.PLAIN, fontSize);
        FontRenderContext frc = imageGraphics.getFontRenderContext();
        // These sample strings stand in for the largest expected labels. Their bounds set the axis
        // sizes and are also handed to the axis images.
        TextLayout xLabel = new TextLayout("88m", f, frc);
        TextLayout yLabel = new TextLayout("88:88", f, frc);
        
        Rectangle2D xbounds = xLabel.getBounds(); 
        Rectangle2D ybounds = yLabel.getBounds();
  
        // Compute the widths
        int ylabelWidth = (int) Math.ceil(ybounds.getWidth());
        int xlabelHeight = (int) Math.ceil(xbounds.getHeight());
        
        // For example, a label width of 30, tick length 5 and gap 4 give a y axis 39 pixels wide.
        int yAxisWidth = ylabelWidth + tickMarkLength + AXISGAP;
        int xAxisHeight = xlabelHeight + tickMarkLength + AXISGAP;
        
        Dimension panelSize = dimension;
        
        // The helicorder takes whatever the axes leave. An 800x600 panel with a 39-pixel y axis
        // and a 20-pixel x axis gives a 761x580 plot, a 761x20 x axis and a 39x580 y axis.
        Dimension xAxisSize = new Dimension((panelSize.width - yAxisWidth), xAxisHeight);
        Dimension yAxisSize = new Dimension(yAxisWidth, (panelSize.height - xAxisHeight));
        Dimension helicorderSize = new Dimension((panelSize.width - yAxisWidth), (panelSize.height - xAxisHeight));
        
        long firstTimeDisplayed = startTime;
    
        helicorderImage = new HelicorderImage(helicorderSize, options,
                        firstTimeDisplayed, magnification, plotColor, plotBackColor, plotZeroColor,
                        dataRange, numLines, minsPerLine, maxValue);
        
        // The x axis runs from 0 to the length of one line, for example 15 minutes gives 900000
        // ms.
        xAxisImage = new XAxisRelativeTimeImage(xAxisSize, xbounds, 0, (long) minsPerLine * MSPERMINUTE,
                tickMarkLength, axisBackColor, axisColor, f, UnitLocation.NONE);
      
        // The y axis labels each line from firstTimeDisplayed, stepping by one line's duration in
        // ms.
        yAxisImage = new YTimeAxisImage(yAxisSize, ybounds, firstTimeDisplayed, 
                numLines, (minsPerLine * MSPERMINUTE), 
                tickMarkLength, axisBackColor, axisColor, f, UnitLocation.NONE);
               
        // The plot sits right of the y axis at the top, and the x axis goes under the plot. The
        // bottom-left corner is left showing the axis background from fillImage.
        imageGraphics.drawImage(helicorderImage.getImage(), 
                                yAxisImage.getImage().getWidth(), 
                                0, null);
        
        imageGraphics.drawImage(yAxisImage.getImage(), 0, 0, null);
        
        imageGraphics.drawImage(xAxisImage.getImage(), 
                                yAxisImage.getImage().getWidth(), 
                                helicorderImage.getImage().getHeight(), null);
        
        // Create the time box to draw over the helicorder data image
        DateFormat dateFormat = TimeUtilFns.createDateFormat("EEE MMM dd, yyyy HH:mm zzz");
        String from = dateFormat.format(JamaseisCalendar.computeDate(startTime));
        // The end time is the start plus all lines, for example 24 lines of 60 minutes adds
        // 86400000 ms.
        long endTime = startTime + (numLines * minsPerLine * MSPERMINUTE);
        String to = dateFormat.format(JamaseisCalendar.computeDate(endTime));
        
        FontRenderContext context = imageGraphics.getFontRenderContext();
        // This uses the options font rather than the axis label font f, so the box is sized from
        // that font.
        TextLayout timeLayout = new TextLayout(from + " to " + to, font, context);
        
        imageGraphics.setColor(axisBackColor);
        
        // The box is inset 2.5% of the plot width right of the y axis and 5% of the plot height
        // down. rectsize holds its width (the text width) and rectwidth its height (text height
        // plus TIMEBOXBUFFER).
        int rectxloc = yAxisImage.getImage().getWidth() + (int) (helicorderImage.getImage().getWidth() * TIMEBOXHORTOFFSETPRECENT);
        int rectyloc = (int) (helicorderImage.getImage().getHeight() * TIMEBOXVERTOFFSETPERCENT);
        int rectsize = (int) timeLayout.getBounds().getWidth();
        int rectwidth = ((int) timeLayout.getBounds().getHeight()) + TIMEBOXBUFFER;  
        
        imageGraphics.fillRect(rectxloc, rectyloc, rectsize, rectwidth);
        
        imageGraphics.setColor(axisColor);

        // The text starts at the box's left edge, with its baseline TIMEBOXTEXTVERTOFFSET pixels
        // below the box top.
        timeLayout.draw(imageGraphics, (float) yAxisImage.getImage().getWidth() + 
                (float) (helicorderImage.getImage().getWidth() * TIMEBOXHORTOFFSETPRECENT), 
                (float) (helicorderImage.getImage().getHeight() * TIMEBOXVERTOFFSETPERCENT) + TIMEBOXTEXTVERTOFFSET);
                
        // The name is drawn after everything else so it appears on top.
        if (name != null)
            LabeledBufferedImage.draw(imageGraphics, dimension.width, dimension.height, name,
                    options.getStationFont());
        
        // Releases the graphics context; the finished image stays in the field.
        imageGraphics.dispose();
    }
    
    public BufferedImage getImage () {
        return this.image;
    }
}
