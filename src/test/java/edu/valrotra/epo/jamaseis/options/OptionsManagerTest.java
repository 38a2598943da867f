/*
 * Checks that OptionsManager reads typed values from a java.util.Properties file and falls back to
 * zero, to the caller's default or to its own built-in values for any key the file lacks. The
 * first test stores four keys with Properties.store and reads them back as float, double, string,
 * int and boolean; the second passes a file that does not exist.
 */
package edu.valrotra.epo.jamaseis.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionsManagerTest
{
   @TempDir
   Path dir;

   @Test
   void readsValuesFromTheFileAndDefaultsForMissingKeys() throws Exception
   {
      final Properties props = new Properties();
      props.setProperty("1.latitude", "12.5");
      props.setProperty("1.elevation", "-3.25");
      props.setProperty("timeout", "2000");
      props.setProperty("logNetwork", "true");
      final File file = dir.resolve("options.props").toFile();
      try (Writer writer = new FileWriter(file))
      {
         props.store(writer, null);
      }
      final OptionsManager options = new OptionsManager(file);
      assertEquals(12.5f, options.getFloat("1.latitude"));
      assertEquals(-3.25, options.getDouble("1.elevation"));
      // Only "1.elevation" is in the file, so the missing "2.elevation" reads as 0.0.
      assertEquals(0.0, options.getDouble("2.elevation"));
      assertEquals("", options.getString("1.scnl", ""));
      assertEquals(2000, options.getTimeout());
      // The reconnect time is absent from the file, so 15000 is OptionsManager's own default,
      // while the timeout of 2000 came from the file.
      assertEquals(15000, options.getReconnectTime());
      assertTrue(options.isLogNetwork());
   }

   @Test
   void missingFileLeavesTheDefaults()
   {
      final OptionsManager options = new OptionsManager(dir.resolve("none.props").toFile());
      // With no file at all, the timeout stays at its built-in 60000 instead of the 2000 read
      // above.
      assertEquals(60000, options.getTimeout());
   }
}
