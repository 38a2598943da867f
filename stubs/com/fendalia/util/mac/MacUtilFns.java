// Stand-in replacement for com.fendalia.util.mac (not available from a registry): only the members this project calls.
package com.fendalia.util.mac;

import com.fendalia.util.desktop.DesktopUtilFns;

import java.awt.event.ActionListener;

/**
 * macOS integration: the screen menu bar and the application menu's About and Quit items.
 */
public class MacUtilFns
{
   /**
    * Puts Swing menu bars in the screen's menu bar (read when Swing starts).
    */
   public static void setUseScreenMenuBar()
   {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
   }

   /**
    * The About and Quit items fire an ActionEvent with the given command at the listener.
    */
   public static void setHandler(ActionListener actionListener, String aboutCommand, String quitCommand)
   {
      DesktopUtilFns.setHandler(actionListener, aboutCommand, quitCommand, null);
   }
}
