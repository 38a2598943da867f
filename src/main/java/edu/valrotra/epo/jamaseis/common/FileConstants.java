package edu.valrotra.epo.jamaseis.common;

/**
 * Interface for static file related constants.
 *
 */
public interface FileConstants extends TextConstants
{
    /**
     * Default image file extension.
     */
    public static final String IMAGE_FILE_EXTENSION_DEFAULT = ".png";

    /**
     * Supported image file extension values.
     */
    public static final String[] IMAGE_FILE_EXTENSIONS = { ".png", ".bmp", ".gif", ".jpg" };

    /**
     * SAC (Seismic Analysis Code) file extension.
     */
    public static final String SAC_FILE_EXT = ".sac";

}
