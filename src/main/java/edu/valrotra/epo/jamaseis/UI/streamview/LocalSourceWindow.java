package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This is the Local Source Window to be used with all of the components for adding and editing a local source.
 */
public final class LocalSourceWindow extends BaseDialog {
   private static final long serialVersionUID = 1L;

   /**
    * Returns a message saying that there are no available devices on this computer.
    */
   public static String getNoDevicesMessage() {
      // Also appended to the port-not-available warning in LocalSourcePanel.setLocalSource, so it
      // must read well after that line.
      final String msg =
            "There don't appear to be any available serial ports on this computer.\n"
                  + "Please exit jAmaseis, verify that your device\n"
                  + "is installed properly, and then try again.";
      return msg;
   }

   public static void showMessageNoDevicesDialog(final Component parentComponent) {
      final String msg = getNoDevicesMessage();
      DialogUtils.showMessageDialog(parentComponent, msg, JOptionPane.WARNING_MESSAGE);
   }

   private final LocalSourcePanel localSrcPanel;

   public LocalSourceWindow(final WindowManager windowManager) {
      // Set the title of the window.
      setTitle(TextHandler.getInstance().get("LOCAL SOURCE", true));

      // Initialize the components panel.
      localSrcPanel = new LocalSourcePanel(getComponentsPanel(), getValidatedTextComponents());

      final JPanel buttons = new JPanel();
      buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
      buttons.add(Box.createHorizontalGlue());

      pack();
   }

   public LocalSourcePanel getLocalSourcePanel() {
      return localSrcPanel;
   }

   /**
    * Returns null when input is invalid, no port is selected or share-data verification fails; the
    * user has already been told why.
    */
   public LocalSourceProperties getLocalSourceProperties(final int channelIndex) {
      return localSrcPanel.getLocalSourceProperties(channelIndex);
   }

   public boolean setLocalSource(final LocalSourceProperties localProps, final Iterable<String> serialPorts) {
      return localSrcPanel.setLocalSource(localProps, serialPorts);
   }
}
