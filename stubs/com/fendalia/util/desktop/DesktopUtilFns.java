// Stand-in replacement for com.fendalia.util.desktop (not available from a registry): only the members this project calls, over java.awt.Desktop.
package com.fendalia.util.desktop;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

/**
 * Desktop integration (About/Quit/Preferences menu handlers, the application menu bar) where the
 * platform supports it.
 */
public class DesktopUtilFns
{
   private static boolean isSupported(Desktop.Action action)
   {
      return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
   }

   /**
    * Makes the menu bar the one shown when no frame is active; ignored where unsupported.
    */
   public static void setDefaultMenuBar(JMenuBar menuBar)
   {
      if (isSupported(Desktop.Action.APP_MENU_BAR))
      {
         Desktop.getDesktop().setDefaultMenuBar(menuBar);
      }
   }

   /**
    * Makes the platform's About, Quit and Preferences menu items fire an ActionEvent with the
    * given command at the listener. A null command, or one the platform lacks, is skipped. The
    * platform's quit is cancelled once the listener returns: the listener decides whether to exit.
    * @return true if any handler was installed
    */
   public static boolean setHandler(ActionListener actionListener, String aboutCommand,
         String quitCommand, String preferencesCommand)
   {
      boolean b = false;
      if (aboutCommand != null && isSupported(Desktop.Action.APP_ABOUT))
      {
         Desktop.getDesktop().setAboutHandler(e -> actionListener.actionPerformed(
               new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, aboutCommand)));
         b = true;
      }
      if (quitCommand != null && isSupported(Desktop.Action.APP_QUIT_HANDLER))
      {
         Desktop.getDesktop().setQuitHandler((e, response) ->
         {
            actionListener.actionPerformed(
                  new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, quitCommand));
            response.cancelQuit();
         });
         b = true;
      }
      if (preferencesCommand != null && isSupported(Desktop.Action.APP_PREFERENCES))
      {
         Desktop.getDesktop().setPreferencesHandler(e -> actionListener.actionPerformed(
               new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, preferencesCommand)));
         b = true;
      }
      return b;
   }
}
