package edu.valrotra.epo.jamaseis.miniseed;

import com.fendalia.slinkutil.ILogger;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Sets the log level for each of the logging methods.
 * <br><br>
 * This class triggers the use of the Log4j2 logging system.
 * The verbosity levels can be noisy in DEBUG mode.  Hence,
 * the TRACE level is used where necessary.
 */
public class MiniSeedLogger implements ILogger {
    
    // Levels 2 to 4 use TRACE since SLIMTOOL is very noisy
    // in DEBUG mode.
    private static Level level1 = Level.DEBUG;
    private static Level level2 = Level.TRACE;
    private static Level level3 = Level.TRACE;
    private static Level level4 = Level.TRACE;

    /**
     * Gets the logger for the miniSEED package.
     * 
     * @return the logger for the miniSEED package
     */
    public static ILogger getLogger() {
        // Field initializers run in textual order, so the Log4j logger exists before this single
        // instance is created and returned.
        return miniSeedLogger;
    }

    // The Log4j2 logger for the edu.valrotra.epo.jamaseis.miniseed package.
    private static Logger logger = JamaseisLog.getLogger("edu.valrotra.epo.jamaseis.miniseed");
    
    // An instance of this logger.
    private static MiniSeedLogger miniSeedLogger = new MiniSeedLogger();
    
    /**
     * Creates a logger for the edu.valrotra.epo.jamaseis.miniseed package.
     */
    private MiniSeedLogger() {
        // Only the single instance returned by getLogger() is created.
    }
    
    /**
     * Returns {@code true} if a logger is at verbosity
     * level 1 for additional information messages.
     *
     * @return {@code true} if a verbosity level 1 is enabled
     */
    @Override
    public boolean isDebugLevel1() {
        // Each isDebugLevel check asks the package logger about a fixed Log4j level. Because
        // levels 2 to 4 all map to TRACE, they turn on and off together.
        return logger.isEnabled(level1);
    }

    /**
     * Returns {@code true} if a logger is at verbosity
     * level 2 for additional information messages.
     *
     * @return {@code true} if a verbosity level 2 is enabled
     */
    @Override
    public boolean isDebugLevel2() {
        return logger.isEnabled(level2);
    }

    /**
     * Returns {@code true} if a logger is at verbosity
     * level 3 for additional information messages.
     *
     * @return {@code true} if a verbosity level 3 is enabled
     */
    @Override
    public boolean isDebugLevel3() {
        return logger.isEnabled(level3);
    }

    /**
     * Returns {@code true} if a logger is at verbosity
     * level 4 for additional information messages.
     *
     * @return {@code true} if a verbosity level 4 is enabled
     */
    @Override
    public boolean isDebugLevel4() {
        return logger.isEnabled(level4);
    }

    /**
     * Logs a debugging message.
     *
     * @param msgStr the string to display
     */
    @Override
    public void usrMsgDebug(String msgStr) {
        // Always logs at DEBUG, whichever verbosity level fields are set.
        logger.log(Level.DEBUG, msgStr);
    }

    /**
     * Logs a fatal error exception and message.
     * <br><br>
     * Use this method when there is a error that causes the program to fail.
     * The error should include an exception or it could be a string describing
     * the serious error.
     *
     * @param msgStr the error message
     * @param t the exception (may be {@code null})
     */
    @Override
    public void usrMsgError(String msgStr, Throwable t) {
        // A null t logs the message without a stack trace.
        logger.log(Level.ERROR, msgStr, t);
    }

    /**
     * Logs an informative message.
     * <br><br>
     * Use this method when there is information that might be helpful to a user
     * other than a comment on where in the program the call is coming from.
     *
     * @param msgStr the string to display
     */
    @Override
    public void usrMsgInfo(String msgStr) {
        // usrMsgInfo and usrMsgLog both log at INFO, so their output cannot be told apart by
        // level.
        logger.log(Level.INFO, msgStr);
    }

    /**
     * Logs message when code is called during logging events or processes.
     * <br><br>
     * Use this method in logging processes and for logging events with status
     * string readable to the normal user.
     *
     * @param msgStr the string to display
     */
    @Override
    public void usrMsgLog(String msgStr) {
        logger.log(Level.INFO, msgStr);
    }

    /**
     * Logs a warning exception and message.
     * <br><br>
     * Use this method when there was a simple error or an unexpected event that
     * prevented an operation.  The error should include an exception or it
     * could be a string describing an event in the program that probably
     * prevented normal operation.  This can then lead to errors later.
     *
     * @param msgStr the error message
     * @param t the exception (may be {@code null})
     */
    @Override
    public void usrMsgWarning(String msgStr, Throwable t) {
        // A null t logs the message without a stack trace.
        logger.log(Level.WARN, msgStr, t);
    }

    /**
     * Logs a warning message.
     * <br><br>
     * Use this method when there was a simple error or an unexpected event that
     * prevented an operation or it could be a string describing an event in
     * the program that probably prevented normal operation.  This can then lead
     * to errors later.
     *
     * @param msgStr the error message
     */
    @Override
    public void usrMsgWarning(String msgStr) {
        logger.log(Level.WARN, msgStr);
    }
}
