/*
 * Checks that the advanced settings page refuses an FTP server name that is not a valid host while
 * FTP upload is on, and accepts the same stored values once FTP is off. The page takes its fields
 * from the shared options on reset, so the options are set first and reset is called after every
 * change.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.Test;

class AdvancedSettingsTest
{
   @Test
   void badFtpServerRefused()
   {
      final JamaseisOptions options = JamaseisOptions.getInstance();
      // The refusal shows an error dialog (when there is a display): close it once it opens.
      final AWTEventListener closer = event ->
      {
         if (event.getID() == WindowEvent.WINDOW_OPENED)
         {
            ((Window) event.getSource()).dispose();
         }
      };
      // The listener sees every window event in the process, so the finally block removes it
      // again.
      Toolkit.getDefaultToolkit().addAWTEventListener(closer, AWTEvent.WINDOW_EVENT_MASK);
      try
      {
         options.setFTPServerName("bad_host!");
         options.setFTPWorkingDirectory("shots");
         options.setFTPUserName("shot");
         options.setFTPPassword("secret");
         options.setFTPServerEnable(true);
         // No parent window is given; the page is only reset and validated, never shown.
         final AdvancedSettings settings = new AdvancedSettings(null);
         settings.reset();
         assertFalse(settings.isDataValid());

         // FTP off: the empty server field is not checked
         options.setFTPServerEnable(false);
         settings.reset();
         assertTrue(settings.isDataValid());
      }
      finally
      {
         Toolkit.getDefaultToolkit().removeAWTEventListener(closer);
         // Leaves FTP off in the shared options, which outlive this test.
         options.setFTPServerEnable(false);
      }
   }
}
