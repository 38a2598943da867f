/*
 * Presents the outcome of a version check that VersionCheckerDialogInfo has already turned into a
 * message and title. A failed automatic check is only logged. Incompatible or outdated versions
 * get a warning panel with an opt-out check box, and when an updater is available the user is
 * asked whether to run it. An up-to-date result is shown only for manual checks. The check box
 * state is written back to the shared options, so this dialog also decides whether the daily
 * background check keeps running.
 */
package edu.valrotra.epo.jamaseis.network.versionChecker;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.updater.JamaseisUpdater;
import edu.valrotra.epo.jamaseis.updater.JamaseisUpdater.Type;
import edu.valrotra.epo.jamaseis.updater.JamaseisUpdaterFactory;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;

public class VersionCheckerDialog implements TextConstants {
	private static final Logger logger = JamaseisLog.getLogger(VersionCheckerDialog.class);
	public static void showDialog(Component parentComponent, VersionCheckerDialogInfo info) {
		/*
		 * CHECK IF MANUAL CHECK
		 */
		final boolean manualCheckFlag = info.isManualCheckFlag();
		/*
		 * CHECK FOR ERRORS
		 */
		String message = info.getMessage();
		final VersionCheckerResult result = info.getResult();
		String title = info.getTitle();
		// A non-null error message means the check failed. For an automatic check the message is
		// logged and nothing is shown.
		if (result.getErrorMessage() != null) {
			if (!manualCheckFlag) {
				logger.warn(message);
				return;
			}

			// With no updater available the error message is shown. Otherwise the updater is run
			// instead of showing the message.
			JamaseisUpdater ju = JamaseisUpdaterFactory.getInstance();
			if (ju == null) {
				DialogUtils.showMessageDialog(parentComponent, message, title,
						JOptionPane.WARNING_MESSAGE);
			} else {
				update(ju, Type.UPDATE);
			}
			return;
		}
		if (!result.isCompatible() || !result.isUpToDate()) {
			/*
			 * UPDATE VERSION
			 */
			if (UtilFns.isHeadless()) {
				// In headless mode only the plain message is shown, without the check box, so the
				// daily-check option stays unchanged.
				DialogUtils.showMessageDialog(null, message, title,
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			JamaseisOptions options = JamaseisOptions.getInstance();
			JPanel dialogPref = new JPanel();
			JamaseisUpdater ju = JamaseisUpdaterFactory.getInstance();

			if (ju != null) {
				logger.warn(message);
				// The question is added only when an updater exists, because only then can a yes
				// answer lead to an update.
				message += "\n\nWould you like to download the installer now?";
			}
			dialogPref.setLayout(new BoxLayout(dialogPref, BoxLayout.Y_AXIS));
			// Newlines become HTML line breaks because a JLabel only breaks lines when its text is
			// HTML.
			JLabel jl = new JLabel("<html>"
					+ message.replaceAll("\n", "<br>"));
			dialogPref.add(jl);
			dialogPref.add(Box.createVerticalStrut(10));
			JCheckBox dontCheckBox = new JCheckBox(
					"Do not check version once per day");

			/*
			 * false if options is true (say true if option is false)
			 */
			dontCheckBox.setSelected(!options.isDailyVersionCheck());
			dialogPref.add(dontCheckBox);
			if (ju == null) {
				DialogUtils.showMessageDialog(parentComponent, dialogPref,
						title, JOptionPane.WARNING_MESSAGE, message);
			} else if (DialogUtils.showConfirmDialog(parentComponent,
					dialogPref, title, JOptionPane.WARNING_MESSAGE) == 0) {
				// A return value of 0 is the first option of the confirm dialog, and only that
				// answer runs the updater.
				update(ju, Type.UPDATE);
			}
			// The check box works inverted: checked turns the daily check off, and unchecked turns
			// it on.
			options.setDailyVersionCheck(!dontCheckBox.isSelected());
		} else {
			/*
			 * VERSION IS UP TO DATE
			 */
			if (!manualCheckFlag) {
				return;
			}
			DialogUtils.showMessageDialog(parentComponent, message, title,
					JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * Runs the updater and logs its outcome.
	 */
	private static boolean update(JamaseisUpdater updater, Type type) {
		// A String result is logged as an error and any other non-null result as success. A null
		// result logs nothing.
		Object retVal = updater.update(type, null);
		if (retVal != null) {
			if (retVal instanceof String) {
				logger.warn("update error ({})", retVal);
			} else {
				logger.info("update finished ({})", retVal);
			}
		}
		return true;
	}
}
