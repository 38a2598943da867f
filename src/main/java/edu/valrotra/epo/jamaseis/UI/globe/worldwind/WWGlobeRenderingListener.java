package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.globe.ImageCreator;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import gov.nasa.worldwind.event.RenderingEvent;
import gov.nasa.worldwind.event.RenderingListener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.Closeable;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Extracts a Java image from the rendering event of Worldwind.<br />
 * <strong>IMPORTANT</strong>: The {@code close()} method will remove this instance from the used {@code WorldWindowGLCanvas}.
 *
 */
public class WWGlobeRenderingListener implements Closeable, ImageCreator, RenderingListener {
    /** Array of Layer names to be disabled BEFORE drawing the BufferedImage and enabled AFTER drawing the BufferedImage */
    private static final String[] layerNames = new String[] {
        "View Controls", "Scale bar", "Stars"
    };

    /** Used for logging messages. */
    private static final Logger logger = JamaseisLog.getLogger(WWGlobeRenderingListener.class);

    /** Indicates whether black in the rendered image should be changed to white. */
    private final boolean changeColorFlag;

    /** The globe panel. */
    private final WWGlobePanel gPanel;

    /** Optional job to run after this is complete. Can be null. */
    private final Runnable run;

    /** Rendered image. */
    private volatile BufferedImage image;

    /**
     * @param gPanel Globe panel.
     * @param run Optional run to be run on the EDT when this is complete. Can be null.
     * @param changeColorFlag If true, black in the image will be changed to white.
     */
    public WWGlobeRenderingListener(WWGlobePanel gPanel, Runnable run, boolean changeColorFlag) {
        this.gPanel = gPanel;
        this.run = run;
        this.changeColorFlag = changeColorFlag;
    }

    /**
     * Clear the image for garbage collection.
     */
    public void clear() {
        // close() does not drop the image, so it is held until this is called.
        image = null;
    }

    /**
     * Remove this rendering listener from the canvas.
     */
    public void close() {
        // Only unregisters; the captured image is kept.
        gPanel.getCanvas().removeRenderingListener(this);
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * Add this to the globe, replacing any earlier registration.
     */
    public void run() {
        // Hide the view controls, the scale bar and the stars
        WorldwindUtils.setLayerEnabledByName(gPanel.getCanvas(), false, layerNames);
        // Removing first keeps a single registration when run() is called more than once.
        gPanel.getCanvas().removeRenderingListener(this);
        gPanel.getCanvas().addRenderingListener(this);
        // Render a frame now, so the image does not wait for the next repaint of the globe.
        gPanel.getCanvas().redraw();
    }

    /**
     * Capture the rendered globe as an image after the buffer swap.
     */
    public void stageChanged(RenderingEvent event) {
        // Only after the buffer swap is the frame complete. Earlier stages are ignored and leave
        // the listener registered.
        if (event.getStage().equals(RenderingEvent.AFTER_BUFFER_SWAP)) {
            try {
                GLAutoDrawable glad = (GLAutoDrawable) event.getSource();
                AWTGLReadBufferUtil glReadBufferUtil = new AWTGLReadBufferUtil(glad.getGLProfile(), false);
                // true flips the rows into AWT top-down order.
                image = glReadBufferUtil.readPixelsToBufferedImage(glad.getGL(), true);

                // Optionally replace black with white
                if (changeColorFlag) {
                    GuiUtilFns.changeColor(image, Color.black.getRGB(), Color.white.getRGB());
                }

                // Show the view controls, the scale bar and the stars again
                WorldwindUtils.setLayerEnabledByName(gPanel.getCanvas(), true, layerNames);

                // Run the optional job on the EDT
                if (run != null) {
                    // The job runs on the EDT, after the image is set.
                    SwingUtilities.invokeLater(run);
                }
            }
            catch (Exception ex) {
                // On failure the job is not run. If the failure came before re-enabling, the
                // hidden layers stay off.
                logger.warn("Error creating globe image", ex);
            }
            finally {
                // Always unregisters, so each run() captures exactly one frame.
                close();
            }
        }
    }
}
