/*
 * Periodically builds a screenshot image of one data source and sends it through
 * StreamScreenShotImage, for as long as the source is wanted. The pause between shots is the
 * source's screenshot interval, used as milliseconds by Thread.sleep.
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.streamview.StreamScreenShotImage;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import org.apache.logging.log4j.Logger;

public final class ScreenShotThread implements Runnable {

    private static final Logger logger = JamaseisLog.getLogger(ScreenShotThread.class);

    private final DataSource theSource;

    public ScreenShotThread(DataSource theSource) {
        this.theSource = theSource;
    }

    @Override
    public void run() {
        try {
            final int timeInterval = theSource.getSourceProperties().getScreenShotInterval();
            // A zero or negative interval logs a warning and ends the thread without sending
            // anything.
            if (timeInterval <= 0) {
                logger.warn("invalid screen shot thread interval ({}): {}", theSource.getUniqueId(), timeInterval);
                return;
            }

            logger.info("running screen shot thread ({}, {})", theSource.getUniqueId(), timeInterval);
            while (theSource.isWanted()) {
                // Create the image and send it to IRIS, then wait for the configured interval.
                StreamScreenShotImage.sendScreenshotToIRIS(StreamScreenShotImage.createImage(theSource));

                // Sleeping after each send means the first screenshot goes out immediately. An
                // interrupt here throws, and is handled below.
                Thread.sleep(timeInterval);
            }
            logger.info("screen shot thread finished ({})", theSource.getUniqueId());
        } catch (Exception ex) {
            logger.warn("Exception in screen shot thread (" + theSource.getUniqueId() + ")", ex);
        }
    }
}
