/*
 * Checks that the location settings page refuses a stored latitude of 100 and accepts 45.5,
 * reading the values from the shared options on each reset.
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

class LocationAwareSettingsTest
{
   @Test
   void latitudeOutOfRangeRefused()
   {
      final JamaseisOptions options = JamaseisOptions.getInstance();
      final LocationAwareSettings settings = new LocationAwareSettings();
      // The refusal shows an error dialog (when there is a display): close it once it opens.
      final AWTEventListener closer = event ->
      {
         if (event.getID() == WindowEvent.WINDOW_OPENED)
         {
            ((Window) event.getSource()).dispose();
         }
      };
      // Registered before the first check, because isDataValid may open its error dialog at once.
      Toolkit.getDefaultToolkit().addAWTEventListener(closer, AWTEvent.WINDOW_EVENT_MASK);
      try
      {
         // The arguments are name, latitude and longitude, so 100 is a latitude beyond the
         // 90-degree limit.
         options.setComputerLocation("Lab", 100, 10);
         settings.reset();
         assertFalse(settings.isDataValid());

         options.setComputerLocation("Lab", 45.5, 10);
         settings.reset();
         assertTrue(settings.isDataValid());
      }
      finally
      {
         Toolkit.getDefaultToolkit().removeAWTEventListener(closer);
         // Clears the use-location flag in the shared options, which outlive this test.
         options.setUseComputerLocation(false);
      }
   }
}
