/*
 * Runs the application's start-up in a fixed order on the calling thread, handing GUI work to the
 * Swing event thread with `invokeAndWait`. It starts the version checker and shows a splash
 * screen. It checks that the data folder is writable, offering a chooser and then exiting for a
 * restart if not, and takes a lock file there against a second instance. It then logs version and
 * system information, builds the stream and event models, creates the window manager unless
 * headless, and starts the data-manager processor. A shutdown hook is registered, the main view
 * and any first-run wizard are shown, and the version dialog is allowed last. Any exception
 * escaping `runStartup` ends the process through `exit` with a fatal log.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.UI.setupwizard.SetupWizardFrame;
import edu.valrotra.epo.jamaseis.UI.streamview.StreamView;
import edu.valrotra.epo.jamaseis.common.LockFile;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManagerProcessor;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Handles the start-up sequence of jAmaseis. Ensures that we only start jAmaseis once.
 */
public final class StartUpProcess implements Runnable {
    /**
     * The ordinal is the process exit status: _NORMAL_TERMINATION is 0, ALREADY_RUNNING 1,
     * COULD_NOT_CREATE_GUI 2, COULD_NOT_START_USER_INTERFACE 3, ERROR_STARTING_JAMASEIS 4 and
     * INVALID_DATA_FOLDER 5. Reordering the constants changes the codes.
     */
    private enum StartUpProcessExitCode {
        _NORMAL_TERMINATION, ALREADY_RUNNING, COULD_NOT_CREATE_GUI, COULD_NOT_START_USER_INTERFACE,
        ERROR_STARTING_JAMASEIS, INVALID_DATA_FOLDER
    }
    private static final Logger logger = JamaseisLog.getLogger(StartUpProcess.class);
    /**
     * Volatile because it is assigned on the event thread inside `invokeAndWait` and read
     * afterwards on the start-up thread.
     */
    private volatile WindowManager windows;

    /**
     * With `log` false the process ends with the ordinal and nothing is logged. With true, the
     * other overload logs the constant's name as fatal and exits.
     */
    private static void exit(StartUpProcessExitCode exitCode, boolean log) {
        if (log) {
            exit(exitCode, null);
        }
        System.exit(exitCode.ordinal());
    }

    /**
     * An exception is logged with its stack trace, another message as it is, and null as the
     * constant's name.
     */
    private static void exit(StartUpProcessExitCode exitCode, Object message) {
        if (message == null) {
            logger.fatal(exitCode.toString());
        } else if (message instanceof Exception) {
            logger.fatal(exitCode.toString(), (Exception) message);
        } else {
            logger.fatal(message);
        }
        System.exit(exitCode.ordinal());
    }

    @Override
    public void run() {
        try {
            runStartup();
        } catch (Exception ex) {
            exit(StartUpProcessExitCode.ERROR_STARTING_JAMASEIS, ex);
        }
    }

    private void runStartup() {
        final JamaseisOptions options = JamaseisOptions.getInstance();
        String text;
        LockFile lockFile;

        /**
         * jAmaseis can only handle a single instance of an application window.
         * Therefore a placeholder for a 'lock' is used on the user's system
         * that will indicate whether or not an instance of jAmaseis is
         * running. At start-up, check for the lock. If already locked, show up
         * and error dialog. Otherwise proceed as normal.
         */

        // Starts the version checker; its dialog is enabled once start-up is complete
        VersionCheckerThread.getInstance().start();

        final jAmaseisSplashScreen splash = new jAmaseisSplashScreen();
        splash.init();

        text = "Setting up data folder";
        logger.info(text);
        splash.setLabelText(text);

        final File basedir = options.getDataLocation();
        // Any result other than NONE makes the folder unusable for this run.
        UtilConstants.DirWriteFailure rtnVal = UtilFns.canWriteDir(basedir);
        if (rtnVal != UtilConstants.DirWriteFailure.NONE) {
            final String message = "The data folder \"" + basedir + "\" is not valid: " + rtnVal;
            // Without a display no chooser can be shown, so start-up ends here with the reason
            // logged.
            if (UtilFns.isHeadless()) {
                exit(StartUpProcessExitCode.INVALID_DATA_FOLDER, message);
            }
            try {
                // Blocks the start-up thread while the user picks a folder on the event thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        splash.closeSplash();

                        File dir = basedir;
                        String title = "Data Folder Error";
                        // The error and the chooser repeat until the chosen folder passes the
                        // write check. Cancelling exits at once, from the event thread.
                        do {
                            DialogUtils.showMessageDialog(null, message + "\nPlease select a different data folder.",
                                    title, JOptionPane.ERROR_MESSAGE);

                            final JFileChooser fc = new JFileChooser();
                            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                            int retVal = fc.showDialog(null, "Select a data folder");
                            if (retVal == JFileChooser.APPROVE_OPTION) {
                                dir = fc.getSelectedFile();
                            } else {
                                exit(StartUpProcessExitCode.INVALID_DATA_FOLDER, false);
                            }
                        } while (UtilFns.canWriteDir(dir) != UtilConstants.DirWriteFailure.NONE);
                        // Only the saved setting changes; this run still holds the old `basedir`,
                        // so the user is told to restart and the process exits below.
                        options.setDataLocationSetting(dir.getAbsolutePath());

                        DialogUtils.showMessageDialog(null, TextHandler.getInstance().get("RESTART_REQUIRED"), title,
                                JOptionPane.ERROR_MESSAGE);
                    }
                });
            } catch (Exception e) {
            }
            exit(StartUpProcessExitCode.INVALID_DATA_FOLDER, false);
        }

        // make the lock file
        text = "Setting up lock file";
        logger.info(text);
        splash.setLabelText(text);
        // The lock lives in the data folder. A null result is treated as another instance holding
        // it.
        lockFile = LockFile.createLock(new File(basedir, ".lock"));
        if (lockFile == null) {
            splash.closeSplash();
            DialogUtils
                    .showMessageDialog(
                            null,
                            "It appears that you are attempting to open a second instance of jAmaseis.\nDoing so may cause data corruption or cause jAmaseis to crash.\n\nPlease shut down the other instance or reboot your computer.",
                            JOptionPane.ERROR_MESSAGE);
            exit(StartUpProcessExitCode.ALREADY_RUNNING, false);
            return;
        }

        // Log version and system information
        logger.info("Initializing {}", VersionManager.getRevisionText());
        logger.info(SerialPortFactory.getSerialPortManager().getVersion());
        logger.info(UtilFns.getSystemInfo());

        // Create the models
        text = "Setting up Models";
        logger.info(text);
        splash.setLabelText(text);
        // Models are built before any window, because the window manager takes both of them.
        final StreamModel streamModel = StreamModel.getInstance(splash);
        final EventModel eventModel = new EventModel();

        text = "Starting User Interface";
        logger.info(text);
        splash.setLabelText(text);

        // When headless, `windows` stays null and the later GUI block is skipped.
        if (!UtilFns.isHeadless()) {
            DesktopUtilFns.setDefaultMenuBar(null);
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        windows = new WindowManager(streamModel, eventModel);
                    }
                });
            } catch (Exception ex) {
                // Released here because the shutdown hook that would close the lock is not
                // registered yet.
                lockFile.close();
                exit(StartUpProcessExitCode.COULD_NOT_START_USER_INTERFACE, ex);
                return;
            }
        }

        splash.closeSplash();

        // Start and run the processor threads
        JamaseisDataManagerProcessor.getInstance().start();

        // Runs on `System.exit` and on normal JVM shutdown. It stops the version checker, closes
        // the stream model, cancels the processor and releases the lock.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Tidy-up before exiting
                VersionCheckerThread.getInstance().terminate();
                streamModel.close();
                JamaseisDataManagerProcessor.getInstance().cancel(true);
                lockFile.close();
            }
        });

        if (windows != null) {

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        // Register as a handler for uncaught initialException
                        // only if the option to do so is selected.
                        final StreamView streamView = windows.getStreamView();
                        streamView.setVisible(true);

                        // The default handler is installed only when that option is on.
                        if (options.isUncaughtExceptionsDisplayed()) {
                            // The default handler shows exceptions left uncaught on any thread.
                            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                @Override
                                public void uncaughtException(Thread theThread, Throwable theThrowable) {
                                    final ErrorFeedback errorFeedback = windows.getErrorFeedback();
                                    errorFeedback.setThrowable(theThrowable);
                                    errorFeedback.setVisible(true);
                                }
                            });
                        }

                        // Show the initial installation wizard if first run
                        if (options.isFirstOpen()) {
                            final SetupWizardFrame wizard = windows.getSetupWizard();
                            wizard.reset();
                            wizard.setVisible(true);
                            options.setIsFirstOpen(false);
                        }
                    }
                });
            } catch (Exception ex) {
                // An error while showing the main view ends start-up with COULD_NOT_CREATE_GUI,
                // logged with the exception.
                lockFile.close();
                exit(StartUpProcessExitCode.COULD_NOT_CREATE_GUI, ex);
                return;
            }
        }

        // Set the VersionCheckerThread to show the dialog
        VersionCheckerThread.getInstance().setShowDialogFlag(true);

        // Program now fully started
        logger.info("Start-up Sequence Complete");
    }
}
