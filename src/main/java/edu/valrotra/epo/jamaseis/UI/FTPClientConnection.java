package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.UI.settings.FTPServerStatus;
import edu.valrotra.epo.jamaseis.common.ConnectionFactory;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.logging.log4j.Logger;

/**
 * Class that provides a connection to a ftp server, and methods for interacting
 * with it.
 */
public class FTPClientConnection implements Closeable {

    /** The logger. */
    private static final Logger logger = JamaseisLog.getLogger(FTPClientConnection.class);

    /** The client that manages the FTP connection. */
    private FTPClient ftp;

    /** The ftp key. */
    private String ftpPassword;

    /** The ftp server name. */
    private String ftpServerName;

    /** The ftp username. */
    private String ftpUserName;

    /** The directory to put the files on the the ftp server. */
    private String ftpWorkingDirectory;

    /** True to log messages. */
    private boolean logMessages = true;

    /**
     * Close.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        // The field is read once into a local so the rest of the method works on one reference.
        FTPClient ftp = this.ftp;

        if (ftp != null) {
            // The field is cleared before disconnecting, so a second close() does nothing, and the
            // field stays cleared even if disconnect() throws.
            this.ftp = null;
            if (ftp != null && ftp.isConnected()) {
                ftp.disconnect();
            }
        }
    }

    /**
     * Tries to connect to the ftp server.
     * 
     * @return the status of the connection
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public FTPServerStatus connect() throws IOException {
        // The client is stored before connecting, so close() can still reach it when connect()
        // throws or a later step fails. Each call replaces any client held earlier.
        FTPClient ftp = ConnectionFactory.createClient();
        this.ftp = ftp;

        ftp.connect(getFTPServerName());
        // connect() returns normally when the server answers with a refusal, so success is decided
        // from the greeting's reply code.
        int connectionReply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(connectionReply)) {
            FTPServerStatus status = FTPServerStatus.CONNECTION_ERROR;
            // On this and the later failure returns the socket stays open and this.ftp still holds
            // it. Callers must close() it.
            logMessage(status, getFTPServerName());
            return status;
        }

        // The boolean from login() is ignored. The reply code decides the outcome, the same way as
        // for connect().
        ftp.login(getFTPUserName(), getFTPPassword());
        int loginReply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(loginReply)) {
            FTPServerStatus status = FTPServerStatus.LOGIN_ERROR;
            logMessage(status, getFTPServerName());
            return status;
        }
        // Success is logged as soon as login succeeds. The returned status can still become
        // PASV_ERROR or WORKDIR_ERROR below.
        FTPServerStatus status = FTPServerStatus.LOGIN_SUCCESSFUL;
        logMessage(status, getFTPServerName());

        // Passive mode makes the client open the data connections itself, which works from behind
        // client-side firewalls and NAT.
        ftp.enterLocalPassiveMode();
        int passiveModeReply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(passiveModeReply)) {
            status = FTPServerStatus.PASV_ERROR;
            logMessage(status, getFTPServerName());
            return status;
        }

        // Unlike the earlier steps, a failed directory change does not return early. The session
        // stays logged in and WORKDIR_ERROR is returned.
        ftp.changeWorkingDirectory(getFTPWorkingDirectory());
        int workingDirReply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(workingDirReply)) {
            status = FTPServerStatus.WORKDIR_ERROR;
            logMessage(status, getFTPServerName());
        }

        return status;
    }

    /**
     * Gets the ftp key.
     * 
     * @return the ftp key
     */
    public String getFTPPassword() {
        // A null field means not yet read. The value is fetched from JamaseisOptions once and
        // cached. Setting null makes the next call reload it. The other three getters follow the
        // same rule.
        if (ftpPassword == null) {
            ftpPassword = JamaseisOptions.getInstance().getFTPPassword();
        }
        return ftpPassword;
    }

    /**
     * Gets the ftp server name.
     * 
     * @return the ftp server name
     */
    public String getFTPServerName() {
        if (ftpServerName == null) {
            ftpServerName = JamaseisOptions.getInstance().getFTPServerName();
        }
        return ftpServerName;
    }

    /**
     * Gets the ftp username.
     * 
     * @return the ftp username
     */
    public String getFTPUserName() {
        if (ftpUserName == null) {
            ftpUserName = JamaseisOptions.getInstance().getFTPUserName();
        }
        return ftpUserName;
    }

    /**
     * Gets the directory to put the files on the the ftp server.
     * 
     * @return the directory to put the files on the the ftp server
     */
    public String getFTPWorkingDirectory() {
        if (ftpWorkingDirectory == null) {
            ftpWorkingDirectory = JamaseisOptions.getInstance().getFTPWorkingDirectory();
        }
        return ftpWorkingDirectory;
    }

    /**
     * Checks if is log messages.
     * 
     * @return true, if is log messages
     */
    public boolean isLogMessages() {
        return logMessages;
    }

    /**
     * Logs an message.
     * 
     * @param status
     *            the type of ftp log message
     * @param text
     *            the associated descriptive text
     */
    public void logMessage(FTPServerStatus status, String text) {
        if (isLogMessages()) {
            logMessage(logger, status, text);
        }
    }

    /**
     * Logs an message.
     * 
     * @param logger
     *            the log
     * @param status
     *            the type of ftp log message
     * @param text
     *            the associated descriptive text
     */
    public void logMessage(Logger logger, FTPServerStatus status, String text) {
        // A null status throws NullPointerException here, because Java switches on an enum cannot
        // take null.
        switch (status) {
        case LOGIN_ERROR:
            logger.warn("Failed login credentials to ftp server: {}", text);
            break;
        case LOGIN_SUCCESSFUL:
            logger.info("Succesfully connected to ftp server: {}", text);
            break;
        case PASV_ERROR:
            logger.warn("Failed to set passive mode to ftp server: {}", text);
            break;
        case WORKDIR_ERROR:
            // For this status the text is the server name. The directory comes from the getter.
            logger.warn("Failed to change working directory to: {} on ftp server: {}",
                    getFTPWorkingDirectory(), text);
            break;
        // CONNECTION_ERROR and any status not listed share the connection failure message.
        case CONNECTION_ERROR:
        default:
            logger.warn("Failed to connect to ftp server:{}", text);
            break;
        }
    }

    /**
     * Safely logouts from the server.
     * 
     * @return true, if logout was successful
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public boolean logout() throws IOException {
        FTPClient ftp = this.ftp;
        if (ftp == null) {
            return false;
        } else {
            // logout() sends QUIT but does not drop the socket, so close() is still needed
            // afterward.
            return ftp.logout();
        }
    }

    /**
     * Sets the mode for the ftp transfers to binary.
     * 
     * @return true if the operation was successful
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public boolean setBinaryMode() throws IOException {
        FTPClient ftp = this.ftp;
        // No client exists before connect() or after close(), so the call reports failure.
        if (ftp == null) {
            return false;
        }

        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        int setFileTypeReply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(setFileTypeReply)) {
            return false;
        }
        return true;
    }

    /**
     * Sets the ftp key.
     * 
     * @param pass
     *            the new ftp key
     */
    public void setFTPPassword(String pass) {
        this.ftpPassword = pass;
    }

    /**
     * Sets the ftp server name.
     * 
     * @param ftpServerName
     *            the new ftp server name
     */
    public void setFTPServerName(String ftpServerName) {
        this.ftpServerName = ftpServerName;
    }

    /**
     * Sets the ftp username.
     * 
     * @param ftpUserName
     *            the new ftp username
     */
    public void setFTPUserName(String ftpUserName) {
        this.ftpUserName = ftpUserName;
    }

    /**
     * Sets the directory to put the files on the the ftp server.
     * 
     * @param ftpWorkingDirectory
     *            the new directory to put the files on the the ftp server
     */
    public void setFTPWorkingDirectory(String ftpWorkingDirectory) {
        this.ftpWorkingDirectory = ftpWorkingDirectory;
    }

    /**
     * Sets the log messages.
     * 
     * @param logMessages
     *            the new log messages
     */
    public void setLogMessages(boolean logMessages) {
        this.logMessages = logMessages;
    }

    /**
     * Creates an output stream to store a file on the server.
     * 
     * @param remote
     *            the remote file name
     * @return the output stream, or null if it could not be opened
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public OutputStream storeFileStream(String remote) throws IOException {
        FTPClient ftp = this.ftp;
        if (ftp == null) {
            return null;
        }

        // The returned stream can be null when no data connection could be opened.
        OutputStream fileStream = ftp.storeFileStream(remote);

        int fileStreamReply = ftp.getReplyCode();
        // A 1xx preliminary reply such as 150 is the normal answer while the transfer is still
        // open. Only 1xx and 2xx replies keep the stream.
        if (!FTPReply.isPositiveCompletion(fileStreamReply)
                && !FTPReply.isPositivePreliminary(fileStreamReply)) {
            // Any stream opened despite a failing reply is closed, and null is returned just as
            // when no client exists.
            UtilFns.closeQuietly(fileStream);
            return null;
        }

        return fileStream;
    }

}
