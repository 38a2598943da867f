/*
 * Registers About, Quit and Preferences menu handlers and an application-wide menu bar. It uses
 * MacUtilFns when UtilFns.checkJavaSpecificationVersionNumber(minVersion) fails and the platform
 * is a Mac, and the desktop helper class of the same name otherwise. Failures from either helper
 * are logged and never thrown. main is a small demo that wires one listener to both the system
 * handlers and a frame's menu.
 */
package edu.valrotra.epo.jamaseis.UI;

import com.fendalia.util.mac.MacUtilFns;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.Logger;

public class DesktopUtilFns {

    private static final Logger logger = JamaseisLog.getLogger(DesktopUtilFns.class);
    /**
     * The version number passed to checkJavaSpecificationVersionNumber to choose between the Mac
     * path and the desktop path.
     */
    private static final int minVersion = 9;

    public static void main(String[] args) {

        // These are final locals set to literals, so they are compile-time constants and can be
        // used as switch case labels.
        final String aboutCommand = "About";
        final String quitCommand = "Quit";
        final String preferencesCommand = "Preferences";
        ActionListener actionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String actionCommand = e.getActionCommand();
                // Every command shows a dialog first; only Quit then exits.
                JOptionPane.showMessageDialog(null, actionCommand + " dialog");
                switch (actionCommand) {
                case quitCommand:
                    System.exit(0);
                    break;
                case aboutCommand:
                case preferencesCommand:
                default:
                }
            }
        };
        // The handler is registered before the frame is built, on the calling thread rather than
        // the event dispatch thread.
        setHandler(actionListener, aboutCommand, quitCommand, preferencesCommand);

        // Invoked on the event dispatching thread...
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("DesktopUtilFns");

            JMenuBar menuBar = new JMenuBar();
            JMenu menu = new JMenu("About");
            JMenuItem menuItem = new JMenuItem("About " + frame.getTitle());
            menuItem.setActionCommand(aboutCommand);
            menuItem.addActionListener(actionListener);
            menuBar.add(menu);
            menu.add(menuItem);
            frame.setJMenuBar(menuBar);
            setDefaultMenuBar(menuBar);

            // The window does not close by itself; the listener below shows a dialog and then
            // exits the process.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    JOptionPane.showMessageDialog(null, "windowClosing dialog");
                    System.exit(0);
                }
            });

            frame.setSize(new Dimension(320, 240));
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });

    }

    public static void setDefaultMenuBar(JMenuBar menuBar) {
        // On the Mac path menuBar is ignored and only the screen menu bar is turned on; on the
        // desktop path a null menu bar is skipped.
        if (!UtilFns.checkJavaSpecificationVersionNumber(minVersion)) {
            if (UtilFns.isMac()) {
                try {
                    MacUtilFns.setUseScreenMenuBar();
                } catch (Throwable t) {
                    logger.warn("Could not use the screen menu bar: {}", t.getMessage());
                }
            }
        } else if (menuBar != null) {
            com.fendalia.util.desktop.DesktopUtilFns.setDefaultMenuBar(menuBar);
        }
    }

    /**
     * Returns true only when registration succeeded; on the Mac path that means both Mac calls
     * completed. The Mac path never receives preferencesCommand, and a non-Mac system that fails
     * the version check returns false.
     */
    public static boolean setHandler(ActionListener actionListener,
                    String aboutCommand,
                    String quitCommand,
                    String preferencesCommand) {
        boolean b = false;
        if (!UtilFns.checkJavaSpecificationVersionNumber(minVersion)) {
            if (UtilFns.isMac()) {
                try {
                    MacUtilFns.setUseScreenMenuBar();
                    MacUtilFns.setHandler(actionListener, aboutCommand, quitCommand);
                    b = true;
                } catch (Throwable t) {
                    logger.warn("Could not use the screen menu bar: {}", t.getMessage());
                }
            }
        } else {
            try {
                b = com.fendalia.util.desktop.DesktopUtilFns.setHandler(actionListener,
                        aboutCommand,
                        quitCommand,
                        preferencesCommand);
            } catch (Throwable t) {
                logger.warn("Could not set handler for menu options: {}", t.getMessage());
            }
        }
        return b;
    }

}
