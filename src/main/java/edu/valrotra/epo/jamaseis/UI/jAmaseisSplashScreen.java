package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.Logger;

/**
 * The jAmaseisSplashScreen is a simple splash screen that displays messages for the user while the program is being
 * initialized. Logging messages are displayed at the debug level.
 */
public final class jAmaseisSplashScreen implements TextConstants {

	private static final Logger logger = JamaseisLog.getLogger(jAmaseisSplashScreen.class);

	private static final int LOWER_TEXT_PANEL_BORDER_LENGTH_BOTTOM = 2;
	private static final int LOWER_TEXT_PANEL_BORDER_LENGTH_LEFT = 2;
	private static final int LOWER_TEXT_PANEL_BORDER_LENGTH_RIGHT = 2;
	private static final int LOWER_TEXT_PANEL_BORDER_LENGTH_TOP = 5;
	private static final int PANEL_HEIGHT = 350;

	private static final int PANEL_WIDTH = 650;

	private static final int UPPER_TEXT_PANEL_BORDER_LENGTH_BOTTOM = 0;

	private static final int UPPER_TEXT_PANEL_BORDER_LENGTH_LEFT = 2;

	private static final int UPPER_TEXT_PANEL_BORDER_LENGTH_RIGHT = 2;

	private static final int UPPER_TEXT_PANEL_BORDER_LENGTH_TOP = 2;
	/**
	 * Volatile because these are written on the EDT but read by setLabelText and closeSplash from
	 * other threads.
	 */
	private volatile JLabel progressLabel;
	private volatile JWindow window;

	/**
	 * Close the user interface version of the Splash screen. This is used when some problem blocks the normal
	 * initialization procedure and the user interface version needs to be removed.
	 */
	public void closeSplash() {
		// Nothing to close when headless, when the splash was turned off, or once already closed.
		if (window == null) {
			return;
		}

		if (SwingUtilities.isEventDispatchThread()) {
			closeSplashNow();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					closeSplashNow();
				}
			});
		}
	}

	/**
	 * The splash screen must always be called from the AWT EDT to prevent the splash screen from becoming corrupted.
	 */
	private void closeSplashNow() {
		// A local copy keeps the check and the use on the same window; the fields are cleared
		// first so later label updates return early.
		JWindow window = this.window;
		if (window == null) {
			return;
		}

		this.window = null;
		progressLabel = null;
		window.setVisible(false);
		window.dispose();
	}

	/**
	 * Return the text label so that it can be displayed or modified by other classes.
	 */
	public String getLabelText() {
		JLabel progressLabel = this.progressLabel;
		if (progressLabel == null) {
			return null;
		}
		return progressLabel.getText();
	}

	/**
	 * Initialize the user interface version of the Splash screen. Use a JWindow so that it looks like the standard
	 * Java window. The initialization itself is run on the AWT EDT.
	 */
	public void init() {
		// When headless no window is created, so getLabelText returns null and setLabelText only
		// logs.
		if (UtilFns.isHeadless())
			return;
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				initNow();
			} else {
				// Blocks until the window is built, so label updates made after init find the
				// label. Failures, including interruption, are only logged and startup continues.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						initNow();
					}
				});
			}
		} catch (Exception ex) {
			logger.warn("error displaying the splash screen: {}", ex.getLocalizedMessage());
		}
	}

	private void initNow() {
		/*
		 * Set the default look and feel for the version splash screen. If this isn't done, the default in Java is
		 * the Metal.
		 */
		try {
			// Set before the no-splash check, so it applies even when no splash is shown; a
			// failure leaves the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
		}
		
		/* skip the UI display of the splash screen if instructed to do so  */
		if (JamaseisProperties.isPropertyTrue(JamaseisProperties.Key.JAMASEIS_NO_SPLASH))
			return;

		window = new JWindow();
		progressLabel = new JLabel("Welcome to jAmaseis");

		JPanel content = (JPanel) window.getContentPane();
		content.setBackground(Color.white);

		/*
		 * Center the window on the screen.
		 */
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920 by 1080 screen this gives x = 635 and y = 365.
		int x = (screen.width - PANEL_WIDTH) / 2;
		int y = (screen.height - PANEL_HEIGHT) / 2;
		window.setBounds(x, y, PANEL_WIDTH, PANEL_HEIGHT);

		// this is the version, and related text at the top of the splash screen
		JPanel upperTextPanel = new JPanel();
		upperTextPanel.setLayout(new BoxLayout(upperTextPanel, BoxLayout.LINE_AXIS));
		upperTextPanel.setBackground(Color.white);
		upperTextPanel.setBorder(BorderFactory.createEmptyBorder(UPPER_TEXT_PANEL_BORDER_LENGTH_TOP,
				UPPER_TEXT_PANEL_BORDER_LENGTH_LEFT, UPPER_TEXT_PANEL_BORDER_LENGTH_BOTTOM,
				UPPER_TEXT_PANEL_BORDER_LENGTH_RIGHT));
		// When this JVM property is unset the label reads "null-bit version".
		JLabel temp = new JLabel(System.getProperty("sun.arch.data.model")+"-bit version");
		upperTextPanel.add(temp, Float.valueOf(0.0f));
		upperTextPanel.add(Box.createHorizontalGlue());
		upperTextPanel.add(new JLabel(VersionManager.getVersion()));

		// add all the content to the splash screen
		content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
		content.add(upperTextPanel);
		jAmaseisLogoPanel logoPanel = new jAmaseisLogoPanel();
		content.add(logoPanel);
		OrganizationLogoPanel orgPanel = new OrganizationLogoPanel();
		content.add(orgPanel);

		JPanel lowerTextPanel = new JPanel();
		lowerTextPanel.setLayout(new BoxLayout(lowerTextPanel, BoxLayout.LINE_AXIS));
		lowerTextPanel.setBackground(Color.white);
		lowerTextPanel.setBorder(BorderFactory.createEmptyBorder(LOWER_TEXT_PANEL_BORDER_LENGTH_TOP,
				LOWER_TEXT_PANEL_BORDER_LENGTH_LEFT, LOWER_TEXT_PANEL_BORDER_LENGTH_BOTTOM,
				LOWER_TEXT_PANEL_BORDER_LENGTH_RIGHT));
		lowerTextPanel.add(progressLabel);
		lowerTextPanel.add(Box.createHorizontalGlue());
		lowerTextPanel.add(new JLabel("\u00A9 2023, All Rights Reserved"));
		content.add(lowerTextPanel);

		// enclose the whole frame within a border.
		content.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));

		// Raises the splash above other windows once it opens.
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				window.toFront();
			}
		});

		window.setVisible(true);
	}

	public void setLabelText(final String text) {
		// Logged even when no window exists.
		logger.debug(text);
		
		// The label is captured so a close that runs first cannot clear it before the update
		// posted to the EDT runs.
		final JLabel progressLabel = this.progressLabel;
		if (progressLabel == null) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressLabel.setText(text);
			}
		});
	}
}
