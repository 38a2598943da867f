package edu.valrotra.epo.jamaseis.UI.settings;

/**
 * FTPServerStatus represents a return status from an FTP connection
 * attempt.  This includes possibilities such as ERROR, LOGIN_ERROR,
 * WORKDIR_ERROR, PASV_ERROR, and CANCELED.
 *
 */
public enum FTPServerStatus
{
    CONNECTION_ERROR,
    LOGIN_ERROR,
    LOGIN_SUCCESSFUL,
    PASV_ERROR,
    WORKDIR_ERROR,
    /**
     * Used when the worker throws or its result cannot be retrieved.
     */
    ERROR,
    CANCELED
}
