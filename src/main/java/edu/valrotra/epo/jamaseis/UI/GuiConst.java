package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.FileConstants;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The Interface GuiConst.
 */
public interface GuiConst extends FileConstants {

    /**
     * Enum Graphic.
     */
    public enum Graphic {

        /** The earthscope logo. */
        EARTHSCOPE_LOGO("graphics/earthscopelogo.png"),

        /** The earthscope logo small. */
        EARTHSCOPE_LOGO_SMALL("graphics/earthscopelogosmall.png"),

        /** The gage sage logo. */
        GAGE_SAGE_LOGO("graphics/gage_sage.png"),

        /** The isti logo. */
        ISTI_LOGO("graphics/isti.png"),

        /** The jamaseis logo. */
        JAMASEIS_LOGO("graphics/jamlogo.gif"),

        /** The large jamaseis logo. */
        JAMASEIS_LOGO_LARGE("graphics/topPanel.png"),

        /** The moravian logo. */
        MORAVIAN_LOGO("graphics/moravianlogo.gif"),

        /** The nsf logo. */
        NSF_LOGO("graphics/nsflogo.jpg"),

        /** The image showing 3 sources. */
        THREE_SOURCES_IMAGE("graphics/3sources.png"),

        /** The image showing 2 sources. */
        TWO_SOURCES_IMAGE("graphics/2sources.png");

        /** The filename. */
        private final String filename;

        /**
         * Instantiates a new graphic.
         * 
         * @param filename
         *            the associated file name
         */
        private Graphic(String filename) {
            // Filenames are relative paths. Each loader resolves them its own way.
            this.filename = filename;
        }

        /**
         * Gets the associated file name.
         * 
         * @return the file name
         */
        public String getFilename() {
            return filename;
        }

        /**
         * Gets the associated image.
         * 
         * @see GuiUtilFns#getImage(String)
         * @return the image
         */
        public BufferedImage getImage() {
            // This delegates to GuiUtilFns.getImage with the same relative name.
            return GuiUtilFns.getImage(filename);
        }

        /**
         * Gets the associated image icon.
         * 
         * @return the image icon
         * @see javax.swing.ImageIcon
         */
        public ImageIcon getImageIcon() {
            // ImageIcon(String) treats the name as a file path relative to the working directory,
            // not through GuiUtilFns. A missing file gives an icon with no image rather than an
            // exception.
            return new ImageIcon(filename);
        }

    }

    /** The defaul label suffix. */
    public static final String DEFAUL_LABEL_SUFFIX = ":  ";

}
