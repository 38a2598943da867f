/*
 * Asks the user, through a Yes/No dialog, whether to reset all options to their defaults. Only a
 * Yes answer calls resetToDefaults on the shared JamaseisOptions and then, when a window manager
 * is given, hides the settings window.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A modal dialog that asks if you really want to reset to
 * the default settings.
 *
 */
public final class ResetConfirmationDialog {

    public static void show(Component parentComponent, WindowManager windowManager) {
        // The html prefix makes Swing render the message as HTML, so the two text parts are
        // separated by paragraph breaks.
        String message = "<html>" + TextHandler.getInstance().get("RESET_CONFIRMATION_TEXT1") + "<p><p>" +
                TextHandler.getInstance().get("RESET_CONFIRMATION_TEXT2");
        String title = TextHandler.getInstance().get("RESET_CONFIRMATION");

        // Any answer other than Yes, including closing the dialog, leaves the options untouched.
        if (DialogUtils.showConfirmDialog(parentComponent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            JamaseisOptions options = JamaseisOptions.getInstance();

            options.resetToDefaults();

            // A null windowManager is allowed: the reset still happens, and only hiding the
            // settings window is skipped.
            if (windowManager != null) {
                windowManager.getSettingsWindow().setVisible(false);
            }
        }
    }
}
