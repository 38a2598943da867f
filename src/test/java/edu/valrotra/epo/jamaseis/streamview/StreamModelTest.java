/*
 * Tests the shared StreamModel: a local source configured on the TestDataDevice port collects
 * samples and writes a SAC file under its data location, and moving the display back by one line
 * pauses auto-update while moving forward again resumes it. Preferences are configured once before
 * both tests. The first test puts its source into slot 0 through JamaseisSourceOptions, and in its
 * finally block resets and re-registers the options and deletes the data directory, so later tests
 * start without that source.
 */
package edu.valrotra.epo.jamaseis.streamview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceManager;
import edu.valrotra.epo.jamaseis.io.rxtx.TestDataDevice;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StreamModelTest
{
   @BeforeAll
   static void configure()
   {
      JamaseisPreferences.configure();
   }

   /**
    * Files.walk lists parents before children, so the reverse order deletes every file before its
    * directory, when that directory is already empty.
    */
   private static void delete(File dir) throws Exception
   {
      if (dir.exists())
      {
         try (Stream<Path> paths = Files.walk(dir.toPath()))
         {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
         }
      }
   }

   @Test
   void testLocalSourceOnTestPortRecordsIntoSacHourFile() throws Exception
   {
      final IDeviceManager deviceManager = DeviceManager.getInstance();
      // The id comes from nanoTime modulo 100000, so each run records into its own data location.
      final String id = "TDT" + System.nanoTime() % 100000;
      // device 0 has the zero value 2048 that the test port adds and the reader removes
      final LocalSourceProperties props = new LocalSourceProperties("Test", id, "here", 0f, 0f,
         deviceManager.getDeviceType(0), deviceManager.getSerialProperties(0), false, false, 0, "",
         TestDataDevice.TEST_DATA, 0.0);
      final JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();
      // Clears earlier source settings before the test source is put into slot 0;
      // registerSourceChanges then applies them, so the model's source 0 is the test source.
      sourceOptions.reset();
      sourceOptions.setLocalSourceProperties(0, props, null);
      final StreamModel model = StreamModel.getInstance(null);
      sourceOptions.registerSourceChanges();
      final File dir = JamaseisOptions.getInstance().getDataLocation(id);
      try
      {
         final DataSource source = model.getDataSource(0);
         // Polls every 100 ms for at most 10 s until three samples have arrived; the assertion
         // after the loop reports a timeout as a failure instead of waiting forever.
         for (long end = System.currentTimeMillis() + 10000;
            source.getNumSamplesCollected() < 3 && System.currentTimeMillis() < end;)
         {
            Thread.sleep(100);
         }
         assertTrue(source.getNumSamplesCollected() >= 3);
         // With the zero value removed, the test port's readings must stay within 60 of zero.
         assertTrue(Math.abs(source.getLastValueCollected()) <= 60f);
         try (Stream<Path> paths = Files.walk(dir.toPath()))
         {
            assertTrue(paths.anyMatch(p -> p.toString().endsWith(".sac")));
         }
      }
      finally
      {
         sourceOptions.reset();
         sourceOptions.registerSourceChanges();
         delete(dir);
      }
   }

   @Test
   void testGoingBackPausesAndReachingThePresentResumes()
   {
      final StreamModel model = StreamModel.getInstance(null);
      // One display line in milliseconds: the time per line in minutes times 60000, for example 10
      // minutes gives 600000 ms.
      final long line = JamaseisOptions.getInstance().getTimePerLine() * 60000L;
      final long present = model.getFirstTimeDisplayed();
      // Going back exactly one line moves the first displayed time to present - line and turns
      // auto-update off; adding the same offset back reaches the present again and turns it on.
      model.addFirstTimeOffset(-line);
      assertFalse(model.isAutoUpdate());
      assertEquals(present - line, model.getFirstTimeDisplayed());
      model.addFirstTimeOffset(line);
      assertTrue(model.isAutoUpdate());
   }
}
