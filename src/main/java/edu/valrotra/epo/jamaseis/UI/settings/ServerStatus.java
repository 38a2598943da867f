package edu.valrotra.epo.jamaseis.UI.settings;

/**
 * The result of verifying whether the server is jAmaseis
 * and, if it is, whether it is a compatible version.
 *
 */
public enum ServerStatus {
    /** Status is still unknown */
    UNKNOWN,
    /** We are not connected to a jAmaseis server (there is no server) */
    NOTJAMASEIS,
    /** We are connected to the jAmaseis server (and its compatible) */
    JAMASEIS,
    /** There is a problem (i.e an exception was thrown) */
    ERROR,
    /** The user canceled the activity */
    CANCELED,
    /** We are not connected to a compatible jAmaseis server */
    NOTCOMPATIBLEJAMASEIS
};
