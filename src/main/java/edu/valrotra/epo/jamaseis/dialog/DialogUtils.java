/*
 * Static dialog helpers built on JOptionPane that also work without a display. Each message
 * overload ends in the five-argument showMessageDialog, which logs the text at a level chosen from
 * the message type, returns early when headless, supplies a default title and renders strings
 * beginning with "<html>" in an HtmlViewer. The confirm and option helpers show nothing when
 * headless and return a fixed code instead.
 */
package edu.valrotra.epo.jamaseis.dialog;

import edu.valrotra.epo.jamaseis.UI.HtmlViewer;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class DialogUtils implements TextConstants {

    /**
     * Each constant has the same value as its JOptionPane counterpart, so codes returned by
     * JOptionPane can be compared directly with these.
     */
    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;
    public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;
    public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
    public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
    public static final int OK_OPTION = JOptionPane.OK_OPTION;
    public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;
    public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
    public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
    public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
    public static final int YES_NO_CANCEL_OPTION = JOptionPane.YES_NO_CANCEL_OPTION;
    public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;
    public static final int YES_OPTION = JOptionPane.YES_OPTION;
    public static final int NO_OPTION = JOptionPane.NO_OPTION;
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
    private final static Logger logger = JamaseisLog.getLogger(DialogUtils.class);

    /**
     * Warning maps to WARN and error to ERROR; every other type, including question and plain,
     * maps to INFO.
     */
    public static Level getLevel(int messageType) {
        switch (messageType) {
            case DialogUtils.WARNING_MESSAGE:
                return Level.WARN;

            case DialogUtils.ERROR_MESSAGE:
                return Level.ERROR;

            default:
                return Level.INFO;
        }
    }

    public static String getMessage(Object message, Throwable ex) {
        return UtilFns.getMessage(message, ex);
    }

    /**
     * Button labels come from TextHandler keys; any other option type, such as DEFAULT_OPTION,
     * gives null.
     */
    public static String[] getOptions(int optionType) {
        switch (optionType) {
            case DialogUtils.YES_NO_OPTION:
                return new String[]{TextHandler.getInstance().get("YES"), TextHandler.getInstance().get("NO")};

            case DialogUtils.YES_NO_CANCEL_OPTION:
                return new String[]{TextHandler.getInstance().get("YES"), TextHandler.getInstance().get("NO"), TextHandler.getInstance().get("CANCEL")};

            case DialogUtils.OK_CANCEL_OPTION:
                return new String[]{TextHandler.getInstance().get("OK"), TextHandler.getInstance().get("CANCEL")};
        }
        return null;
    }

    /**
     * When headless, no dialog is shown and the caller sees CANCEL_OPTION, as if the user
     * declined.
     */
    public static int showConfirmDialog(Component parentComponent, Object message) {
        if (UtilFns.isHeadless()) {
            return DialogUtils.CANCEL_OPTION;
        } else {
            return JOptionPane.showConfirmDialog(parentComponent, message);
        }
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        if (UtilFns.isHeadless()) {
            return DialogUtils.CANCEL_OPTION;
        } else {
            return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
        }
    }

    public static void showMessageDialog(Component parentComponent, DialogInfo dialogInfo) {
        dialogInfo.showMessageDialog(parentComponent);
    }

    public static void showMessageDialog(Component parentComponent, Object message) {
        // Goes through the Throwable overload with no exception, no title and INFORMATION_MESSAGE,
        // so the dialog shows the text built by getMessage.
        showMessageDialog(parentComponent, message, (Exception) null, (String) null, INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parentComponent, Object message, Exception ex) {
        showMessageDialog(parentComponent, message, ex, (String) null, INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parentComponent, Object message, int messageType) {
        showMessageDialog(parentComponent, message, (Exception) null, (String) null, messageType);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        // The text from UtilFns.toString is used only for the log; the original message object is
        // still what the dialog shows.
        String text = UtilFns.toString(message);
        showMessageDialog(parentComponent, message, title, messageType, text);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, String text) {
        // Logging happens before the headless check, so messages still reach the log when no
        // display exists; null or empty text is not logged.
        if (text != null && !text.isEmpty()) {
            Level level = getLevel(messageType);   // warning, error, or information based on the message type
            logger.log(level, text);
        }

        if (UtilFns.isHeadless()) {
            return;
        }

        // A null title gets a localised default for warnings and errors. For information messages
        // it uses JOptionPane's own default title and returns early, which also skips the HTML
        // handling below. Plain and question types keep the null title.
        if (title == null) {
            switch (messageType) {
                case WARNING_MESSAGE:
                    title = TextHandler.getInstance().get("WARNING_TITLE");
                    break;

                case ERROR_MESSAGE:
                    title = TextHandler.getInstance().get("ERROR_TITLE");
                    break;

                case INFORMATION_MESSAGE:
                    JOptionPane.showMessageDialog(parentComponent, message);
                    return;

                default:
                    break;
            }
        }

        if (message instanceof String) {
            String t = (String) message;
            // The match is case-sensitive and allows no leading whitespace before "<html>".
            if (t.startsWith("<html>")) {
                HtmlViewer htmlViewer = new HtmlViewer(t);
                message = htmlViewer.getComponent();
            }
        }

        JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
    }

    /**
     * The message and exception are merged into one string, which becomes both the displayed
     * message and the logged text.
     */
    public static void showMessageDialog(Component parentComponent, Object message, Throwable ex, String title, int messageType) {
        String text = getMessage(message, ex);
        showMessageDialog(parentComponent, text, title, messageType, text);
    }

    /**
     * Headless mode returns DEFAULT_OPTION, which is -1 like CLOSED_OPTION, so it reads as a
     * dismissed dialog. Only warnings get a default title here, and the null icon lets JOptionPane
     * pick one from messageType.
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Object[] options, Object initialValue) {
        if (UtilFns.isHeadless()) {
            return DialogUtils.DEFAULT_OPTION;
        } else {
            if (title == null && messageType == WARNING_MESSAGE) {
                title = TextHandler.getInstance().get("WARNING_TITLE");
            }
            return JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, null, options, initialValue);
        }
    }
}
