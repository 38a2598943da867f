/*
 * Checks that an AmaSeis hour file written into a temporary folder is found, loaded and converted
 * to a SAC file named for its hour, with the same start time and samples.
 */
package edu.valrotra.epo.jamaseis.amaseis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmaSeisDataTest
{
   /** 2024-02-14 13:00 UTC. */
   private static final long HOUR = 1707915600000L;

   @Test
   void hourFileConvertsToSacHourFileWithSameSamples(@TempDir Path dir) throws Exception
   {
      AmaSeisFile made = new AmaSeisFile();
      // The samples include both ends of the short range, so any error in sign or width during
      // conversion shows up.
      made.setData(new short[] { -32768, -5, 0, 7, 32767 });
      made.setFirstTimeStamp(HOUR);
      made.write(made.getFile(dir.toFile()));

      AmaSeisData amaSeisData = new AmaSeisData();
      assertEquals(1, amaSeisData.findAmaSeisFiles(dir.toFile()));
      AmaSeisFile amaSeisFile = new AmaSeisFile();
      amaSeisFile.load(amaSeisData.getFiles().get(0));
      SacFile sacFile = amaSeisFile.openFile(
         amaSeisData.createSourceProperties("Test", "AMTST", 40.5f, -100.5f, "AS-1", 0), false);
      try
      {
         // The name is the hour of the start time followed by .sac, so a 13:00 start gives 13.sac.
         assertEquals("13.sac", sacFile.getFile().getName());
         assertEquals(HOUR, sacFile.getStartTime());
         assertArrayEquals(new float[] { -32768, -5, 0, 7, 32767 }, sacFile.getSamples());
      }
      finally
      {
         // Removes the SAC file whether or not the assertions pass.
         sacFile.delete();
      }
   }
}
