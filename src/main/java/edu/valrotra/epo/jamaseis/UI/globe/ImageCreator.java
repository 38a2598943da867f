package edu.valrotra.epo.jamaseis.UI.globe;

import java.awt.Image;

/**
 * Contract for creating an image
 *
 */
public interface ImageCreator extends Runnable {
    /**
     * Returns the image made by run().
     */
    Image getImage();
}
