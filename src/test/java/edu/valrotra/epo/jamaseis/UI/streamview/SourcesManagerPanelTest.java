/*
 * Checks that the sources manager refuses to save when two local sources name the same serial
 * port. Two sources, SMP00 and SMP01, are stored in the shared source options with one port path
 * that does not exist. The changes are registered, and then a panel built on the stream model
 * tries to save.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import static org.junit.jupiter.api.Assertions.assertFalse;

import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceManager;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SourcesManagerPanelTest
{
   /**
    * Configures the shared preferences once for the class, before any source options are touched.
    */
   @BeforeAll
   static void configure()
   {
      JamaseisPreferences.configure();
   }

   @Test
   void testTwoSourcesOnOnePortAreNotSaved() throws Exception
   {
      final IDeviceManager deviceManager = DeviceManager.getInstance();
      final JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();
      sourceOptions.reset();
      for (int index = 0; index < 2; index++)
      {
         // a port that does not exist: the sources start but record nothing
         sourceOptions.setLocalSourceProperties(index, new LocalSourceProperties("Test", "SMP0" + index,
            "here", 0f, 0f, deviceManager.getDeviceType(0), deviceManager.getSerialProperties(0), false,
            false, 0, "", "/nonexistent/ttySMP", 0.0), null);
      }
      final StreamModel model = StreamModel.getInstance(null);
      // Registered before the panel is built, so the panel starts from both sources.
      sourceOptions.registerSourceChanges();
      try
      {
         final SourcesManagerPanel panel = new SourcesManagerPanel(model, null);
         panel.save();
         assertFalse(panel.isSaveSuccessful());
      }
      finally
      {
         // Resetting and registering again undoes the two sources in the shared options, which
         // outlive this test.
         sourceOptions.reset();
         sourceOptions.registerSourceChanges();
      }
   }
}
