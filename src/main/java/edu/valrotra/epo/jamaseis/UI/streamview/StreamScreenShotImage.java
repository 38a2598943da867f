/*
 * Renders, in the constructor, one day of a source's data as a fixed-size helicorder-style
 * PNG-ready image. The composed image stacks a header text line, the helicorder traces with a
 * time-of-day y axis and a relative-time x axis, a date label, and a bottom strip holding the IRIS
 * logo and the station id. The time span is 24 lines of one hour each, ending at a start time
 * computed from the current clock. After construction the image does not change. The save, send
 * and write methods only encode it as PNG to a file, an FTP server or a caller's stream.
 * createImage returns null for a source with no data yet, and the static send method ignores a
 * null image.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.FTPClientConnection;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisRelativeTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YTimeAxisImage;
import edu.valrotra.epo.jamaseis.UI.settings.FTPServerStatus;
import edu.valrotra.epo.jamaseis.common.FileConstants;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.time.TimeCalculator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.Logger;

/**
 * This class creates a full day "helicorder style" screen shot.
 *
 */
public final class StreamScreenShotImage implements FileConstants, TimeConstants {

    private static final int AXISGAP = 4;

    private static final int BORDERTHICKNESS = 4;

    private static final int DEFAIULT_GAP = 4;

    private static final int DEFAULT_FONT_SIZE = 16;

    /**
     * Number of lines scanned when looking for midnight; it equals LINES_IN_IMAGE.
     */
    private static final int DEFAULTNUMLINES = 24;

    private static final int DEFAULTTIMEPERLINE = 60;

    /**
     * Returns null when the source's last time stamp is 0, so callers must handle a missing image.
     */
    public static StreamScreenShotImage createImage(final DataSource theSource) {
        if (theSource.getLastTimeStamp() != 0) {
            return new StreamScreenShotImage(theSource, GuiUtilFns.getIrisImage());
        }
        return null;
    }

    /**
     * Does nothing for a null image or when FTP posting is disabled in the options; the boolean
     * result of the instance method is discarded.
     */
    public static void sendScreenshotToIRIS(final StreamScreenShotImage theImage) {
        if (theImage != null && JamaseisOptions.getInstance().getFTPServerEnable()) {
            theImage.sendScreenshotToIRIS();
        }
    }

    private static final int LABELTHICKNESS = 20;

    private static final int LEFT_RIGHT_MARGIN = 2;

    /**
     * Used together with TIME_PER_LINE, so the image covers 24 × 1 hour = 86,400,000 ms, the same
     * span added to startTime for endTime.
     */
    private static final int LINES_IN_IMAGE = 24;

    private static final Logger logger = JamaseisLog.getLogger(StreamScreenShotImage.class);

    private static final int SCREENSHOTHEIGHT = 600;

    private static final int SCREENSHOTWIDTH = 1200;

    private static final int TICK_MARK_LENGTH = 3;

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long TIME_PER_LINE = 60 * 60 * 1000;

    private static final int TOP_BOTTOM_MARGIN = 3;

    private Color axisBackColor = Color.LIGHT_GRAY;

    private Color axisColor = Color.BLACK;

    private final long endTime;

    private final int gain;

    private Color plotBackColor = Color.WHITE;

    private Color plotColor = Color.BLACK;

    private Color plotDateTextColor = Color.BLUE;

    private Color plotZeroColor = Color.BLUE;

    private final long startTime;

    private final BufferedImage theImage;

    private final DataSource theSource;

    private StreamScreenShotImage(final DataSource theSource, final BufferedImage irisImage) {
        this.theSource = theSource;
        // The computed start time depends on the current clock, so two images built at different
        // times can cover different spans.
        startTime = TimeCalculator.calculateStartTime(LINES_IN_IMAGE, DEFAULTTIMEPERLINE, System.currentTimeMillis());
        endTime = startTime + 86400000L; // one day
        gain = theSource.getDataForm().getMagnification();
        final int bottomHeight = irisImage.getHeight();
        // The extra height below SCREENSHOTHEIGHT is exactly the logo's height, forming the bottom
        // strip for the logo and station id.
        theImage = new BufferedImage(SCREENSHOTWIDTH, SCREENSHOTHEIGHT + bottomHeight, BufferedImage.TYPE_3BYTE_BGR);

        final JamaseisOptions options = JamaseisOptions.getInstance();

        // from jamaseis option pane or test to true to use colored plots
        // or false for standard black on white plots
        if (options.getPlotColorScreenshots()) {
            axisBackColor = options.getAxisBGColor();
            axisColor = options.getAxisColor();
            final int helicorderIndex = theSource.getSourceIndex();
            plotColor = options.getPlotColor(helicorderIndex);
            plotBackColor = options.getPlotBGColor();
            plotDateTextColor = options.getPlotDateTextColor();
            plotZeroColor = options.getPlotZeroLineColor();
        }

        final Font defaultFont = options.getSystemDefaultFont();

        final Graphics2D g = theImage.createGraphics();
        final FontRenderContext frc = g.getFontRenderContext();

        final Font font = defaultFont;
        g.setFont(font);

        // Sample labels measured to size the axes: "88m" for the height of x labels and "88:88"
        // for the width of y labels.
        final TextLayout xLabel = new TextLayout("88m", font, frc);

        final TextLayout yLabel = new TextLayout("88:88", font, frc);

        final Rectangle2D xbounds = xLabel.getBounds();
        final Rectangle2D ybounds = yLabel.getBounds();

        final int ylabelWidth = (int) Math.ceil(ybounds.getWidth());
        final int xlabelHeight = (int) Math.ceil(xbounds.getHeight());

        // Each axis reserves room for its label, tick and gap. For example, a 40-px-wide y label
        // gives 40 + 3 + 4 = 47.
        final int yAxisWidth = ylabelWidth + TICK_MARK_LENGTH + AXISGAP;
        final int xAxisHeight = xlabelHeight + TICK_MARK_LENGTH + AXISGAP;

        // For example, with yAxisWidth 47 and xAxisHeight 19, the helicorder is 1200 − 4 − 4 − 47
        // = 1145 wide and 600 − 4 − 4 − 20 − 19 = 553 high.
        final Dimension helicorderSize = new Dimension(SCREENSHOTWIDTH - BORDERTHICKNESS - DEFAIULT_GAP - yAxisWidth,
                SCREENSHOTHEIGHT - BORDERTHICKNESS - DEFAIULT_GAP - LABELTHICKNESS - xAxisHeight);
        final Dimension xAxisSize = new Dimension(helicorderSize.width, xAxisHeight);
        final Dimension yAxisSize = new Dimension(yAxisWidth, helicorderSize.height);

        DataRange dataRange = theSource.getRange(startTime, endTime);
        // The raw range is replaced by one processed through the source's data form; the title
        // line, the date and the time box all use this processed range.
        dataRange = DataRangeUtils.createProcessedDataRange(dataRange, theSource.getDataForm());
        final float maxValue = theSource.getSourceProperties().getDeviceType().getMaxValue();
        final HelicorderImage helicorderImage = new HelicorderImage(helicorderSize, options, startTime, gain, plotColor,
                plotBackColor, plotZeroColor, dataRange, LINES_IN_IMAGE, DEFAULTTIMEPERLINE, maxValue);

        final XAxisRelativeTimeImage xAxisImage = new XAxisRelativeTimeImage(xAxisSize, xbounds, 0, TIME_PER_LINE,
                TICK_MARK_LENGTH, axisBackColor, axisColor, font, UnitLocation.NONE);

        final YTimeAxisImage yAxisImage = new YTimeAxisImage(yAxisSize, ybounds, startTime, LINES_IN_IMAGE,
                TIME_PER_LINE, TICK_MARK_LENGTH, axisBackColor, axisColor, font, UnitLocation.NONE);

        // fill area under plot in case it isn't filled by the images
        g.setColor(axisBackColor);
        // Fills the full height, including the bottom strip, which no sub-image covers.
        g.fillRect(0, 0, SCREENSHOTWIDTH, SCREENSHOTHEIGHT + bottomHeight);

        g.setColor(axisColor);
        // The border box covers only the top SCREENSHOTHEIGHT part, not the logo strip.
        g.drawRect(0, 0, SCREENSHOTWIDTH, SCREENSHOTHEIGHT); // plot border box

        // The helicorder sits right of the y axis and below the LABELTHICKNESS band reserved for
        // the title. The x axis goes directly under it, because the y axis image is as tall as the
        // helicorder.
        g.drawImage(helicorderImage.getImage(), yAxisImage.getImage().getWidth() + BORDERTHICKNESS,
                BORDERTHICKNESS + LABELTHICKNESS, null);
        g.drawImage(yAxisImage.getImage(), BORDERTHICKNESS, BORDERTHICKNESS + LABELTHICKNESS, null);
        g.drawImage(xAxisImage.getImage(), yAxisImage.getImage().getWidth() + BORDERTHICKNESS,
                yAxisImage.getImage().getHeight() + BORDERTHICKNESS + LABELTHICKNESS, null);

        //
        // put station info at top of image
        //
        final ISourceProperties tempSrcProps = theSource.getSourceProperties();
        final DataForm dataForm = theSource.getDataForm();
        // gather the component strings
        final String stationID = tempSrcProps.getUniqueId();
        final String sourceName = tempSrcProps.getName() + " (" + stationID + ")";
        final String location = tempSrcProps.getLocation() + " (" + tempSrcProps.getLatitude() + ", " + tempSrcProps.getLongitude() + ")"
                + "     ";

        final TextLayout timeLayout = new TextLayout(tempSrcProps.getDeviceType().getName() + " " + sourceName + ":   " + location + "     Magnification: " + dataForm.getMagnification()
                + "     Offset: " + dataForm.getOffset() + "     Filter: " + dataForm.getFilterDescriptor().toString(), defaultFont, frc);

        g.setColor(axisColor);
        // Drawn at baseline 14 inside the 20-px label band, left-aligned with the helicorder.
        timeLayout.draw(g, BORDERTHICKNESS + yAxisWidth, 14.0f);
        //
        // put date box on plot image center
        //
        // we use the last date on plot as the date of the plot
        final DateFormat timeDateFormat = TimeUtilFns.createDateFormat("EEE MMM dd, yyyy");
        // Formats the day of the processed range's last time stamp shifted forward by one line, so
        // the label names the calendar day of that moment.
        final String date = timeDateFormat.format(TimeUtilFns.computeDate(dataRange.getLastTimeStamp() + TIME_PER_LINE));

        final Font dateFont = new Font(options.getFontName(), Font.BOLD, DEFAULT_FONT_SIZE);
        final TextLayout dateLayout = new TextLayout(date, dateFont, frc);

        // set the default time text box position in plot image

        // first find the line containing the time box
        final int zeroZeroLine = getTimeBoxLocation(dataRange);

        // Integer division: for example, 553 / 24 gives 23 px per line, with any remainder
        // ignored.
        final int lineSpace = helicorderImage.getImage().getHeight() / LINES_IN_IMAGE;
        final int dateBoxXpos = yAxisImage.getImage().getWidth() + BORDERTHICKNESS;
        final int dateBoxYpos = (lineSpace / 2) + (lineSpace * zeroZeroLine) - (int) dateLayout.getBounds().getHeight() / 2;

        final int timeTextXpos = dateBoxXpos + LEFT_RIGHT_MARGIN; // x position of time
        // Converts the box top into a text baseline by adding the top margin and the text height,
        // less 2 px.
        final int timeTextYpos = dateBoxYpos + TOP_BOTTOM_MARGIN + (int) dateLayout.getBounds().getHeight() - 2;
        g.setColor(plotDateTextColor);
        dateLayout.draw(g, timeTextXpos, timeTextYpos);

        final Font stationFont = options.getStationFont();
        g.setFont(stationFont);
        final FontMetrics fm = g.getFontMetrics(stationFont);

        // draw the IRIS image
        int x = SCREENSHOTWIDTH - irisImage.getWidth() - 20;
        int y = SCREENSHOTHEIGHT - 4;

        g.drawImage(irisImage, x, y, null);

        final int strWidth = fm.stringWidth(stationID);
        final int width = 8 + strWidth;
        final int height = fm.getHeight();
        // The station box sits 20 px left of the logo. Its width is the text width plus 8 px,
        // which gives 4 px of padding on each side.
        x -= 20 + width;
        y = SCREENSHOTHEIGHT;

        // refill station background color
        g.setColor(plotBackColor);
        g.fillRect(x, y, width, height);

        // draw station id
        x += 4;
        // drawString takes a baseline, so the ascent is added to move the text down from the box
        // top.
        y += fm.getAscent();
        g.setColor(plotDateTextColor);
        g.drawString(stationID, x, y);
        // Releases the Graphics2D; every drawing step for the image happens above this line.
        g.dispose();
    }

    /**
     * @return file name without extension
     */
    public String getScreenShotFileName() {
        // Also the base name used by the single-argument saveScreenShot and by
        // sendScreenshotToIRIS.
        return theSource.getSourceProperties().getUniqueId();
    }

    private int getTimeBoxLocation(final DataRange dataRange) {

        int zeroZeroLine = 0;

        //
        // determine best vertical position for time text box on plot image if
        // not within same day (time period lies across 2 days)
        //
        if (!TimeUtilFns.inSameDay(startTime, endTime - TIME_PER_LINE)) {

            // find the line that contains midnight
            long currLineTime = startTime;
            for (int i = 0; i < DEFAULTNUMLINES; ++i) {
                final GregorianCalendar currCal = TimeUtilFns.createGregorianCalendar();
                currCal.setTimeInMillis(currLineTime);
                if (0 == currCal.get(GregorianCalendar.HOUR_OF_DAY)) {
                    zeroZeroLine = i;
                    break;
                }
                currLineTime += TIME_PER_LINE;
            }

        } else {
            zeroZeroLine = 0;
        }

        // adjust to middle of line containing text
        ++zeroZeroLine;

        return zeroZeroLine;
    }

    /**
     * Saves the image
     *
     * @param saveToPath
     *            the directory and file name to be saved to
     */
    public void saveScreenShot(final File saveToPath) {

        // writeImage reports failure as a returned message rather than an exception, so a failed
        // save is only logged and the caller is not told.
        final String error = GuiUtilFns.writeImage(theImage, "png", saveToPath);
        if (error != null) {
            logger.warn("Unable to save screenshot image: {}\n{}", saveToPath, error);
        }
    }

    /**
     * Saves the image with the .png extension added.
     *
     * @param parent
     *            the saved file's parent
     * @param fileName
     *            the file name without extension
     */
    public void saveScreenShot(final File parent, final String fileName) {
        // Each overload builds a File from a parent and a name with ".png" appended, then
        // delegates to the File version.
        saveScreenShot(new File(parent, fileName + ".png"));
    }

    /**
     * Saves the image with the .png extension added.
     *
     * @param parent
     *            the saved file's parent
     */
    public void saveScreenShot(final String parent) {
        // Uses the source's unique id as the file name.
        saveScreenShot(parent, getScreenShotFileName());
    }

    /**
     * Saves the image with the .png extension added.
     *
     * @param parent
     *            the saved file's parent
     * @param fileName
     *            the file name without extension
     */
    public void saveScreenShot(final String parent, final String fileName) {
        saveScreenShot(new File(parent, fileName + ".png"));
    }

    /**
     * Sends the screen shot to the FTP server.
     *
     * @return true if successful and false otherwise
     */
    public boolean sendScreenshotToIRIS() {
        final String filename = theSource.getSourceProperties().getUniqueId() + ".png";
        OutputStream storeFileStream = null;
        // In test mode with the server name "TEST", the image is written to a relative path
        // instead of being uploaded, and no FTP connection is made.
        if (JamaseisProperties.isTest()) {
            // see if the TEST ftp server should be used
            final JamaseisOptions options = JamaseisOptions.getInstance();
            final String ftpServerName = options.getFTPServerName();
            if ("TEST".equalsIgnoreCase(ftpServerName)) {
                final String error = GuiUtilFns.writeImage(theImage, "png", new File(filename));
                if (error != null) {
                    logger.warn("Unable to save screenshot image: {}\n{}", filename, error);
                    return false;
                }
                return true;
            }
        }
        final FTPClientConnection ftp = new FTPClientConnection();

        // Turn off message logging for automatic screen shot posting.
        ftp.setLogMessages(false);
        final String ftpServerName = ftp.getFTPServerName();
        String error;
        try {
            FTPServerStatus status = ftp.connect();
            // Any status other than LOGIN_SUCCESSFUL aborts the upload; the finally block still
            // closes the connection.
            if (status != FTPServerStatus.LOGIN_SUCCESSFUL) {
                ftp.logMessage(logger, status, ftpServerName + " " + filename);
                return false;
            }
            // for image files, we must set the proper file type
            if (!ftp.setBinaryMode()) {
                logger.warn("Failed to set file type to binary on ftp server: {} {}", ftpServerName, filename);
                return false;
            }

            // get the output stream to store the data
            storeFileStream = ftp.storeFileStream(filename);
            if (storeFileStream == null) {
                logger.warn("Failed to create file stream on ftp server: {} {}", ftpServerName, filename);
                return false;
            }

            error = GuiUtilFns.writeImage(theImage, "png", storeFileStream);
        } catch (final Exception ex) {
            // Any exception becomes an error message, so the method reports failure by returning
            // false instead of throwing.
            error = UtilFns.toString(ex);
        } finally {

            // The upload stream is closed before the FTP connection, on both success and early
            // return.
            UtilFns.closeQuietly(storeFileStream);

            // close the ftp connection
            UtilFns.closeQuietly(ftp);
        }

        if (error != null) {
            logger.warn("Failed to send image to: {} {}\n{}", ftpServerName, filename, error);
            return false;
        } else {
            logger.info("Successfully sent image to: {} {}", ftpServerName, filename);
            return true;
        }

    }

    /**
     * This method closes the OutputStream after writing the image to it.
     *
     * @param outputStream
     * @return true if the write command succeeds
     */
    public boolean writeImage(final OutputStream outputStream) {
        // The caller's stream is always closed here, whether or not the write succeeds, so it
        // cannot be reused afterwards.
        String error;
        try {
            error = GuiUtilFns.writeImage(theImage, "png", outputStream);
        } catch (final Exception ex) {
            error = UtilFns.toString(ex);
        } finally {
            UtilFns.closeQuietly(outputStream);
        }

        if (error != null) {
            logger.warn("Failed to create image:{}", error);
            return false;
        } else {
            logger.debug("Successfully created image");
            return true;
        }
    }

}
