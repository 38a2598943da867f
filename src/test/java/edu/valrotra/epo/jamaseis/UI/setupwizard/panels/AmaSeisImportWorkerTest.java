/*
 * Checks that importing AmaSeis hour files writes a SAC file for a sound hour and skips an hour
 * whose file is damaged. Two hour files are written into a temporary folder and the second one's
 * sample count is overwritten. The folder is then scanned, a source id is made, and the worker
 * runs on the calling thread.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.amaseis.AmaSeisData;
import edu.valrotra.epo.jamaseis.amaseis.AmaSeisFile;
import edu.valrotra.epo.jamaseis.datamanager.FileNameGenerator;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmaSeisImportWorkerTest
{
   /** 2024-02-14 13:00 UTC. */
   private static final long HOUR = 1707915600000L;

   @Test
   void brokenHourSkipped(@TempDir Path dir) throws Exception
   {
      final AmaSeisFile made = new AmaSeisFile();
      made.setData(new short[] { 1, 2, 3 });
      made.setFirstTimeStamp(HOUR);
      made.write(made.getFile(dir.toFile()));
      // The same AmaSeisFile is reused: moving its first time stamp one hour later gives a second
      // file name in the same folder.
      made.setFirstTimeStamp(HOUR + 3600000L);
      final File broken = made.getFile(dir.toFile());
      made.write(broken);
      try (RandomAccessFile raf = new RandomAccessFile(broken, "rw"))
      {
         // A fresh RandomAccessFile writes at offset zero, so the overwritten count is at the very
         // start of the file.
         raf.write(9); // the count claims 9 samples, the file holds 3
      }

      final AmaSeisData amaSeisData = new AmaSeisData();
      amaSeisData.findAmaSeisFiles(dir.toFile());
      final String id = amaSeisData.createSourceProperties("Test", "AMWRK", 0f, 0f, "AS-1", 0).getUniqueId();
      final File good = new File(FileNameGenerator.getSacFilePath(HOUR, id));
      final File bad = new File(FileNameGenerator.getSacFilePath(HOUR + 3600000L, id));
      try
      {
         new AmaSeisImportWorker(amaSeisData).doInBackground();
         assertTrue(good.exists());
         assertFalse(bad.exists());
      }
      finally
      {
         // The SAC paths come from FileNameGenerator and do not depend on the temporary folder, so
         // they are removed by hand.
         good.delete();
         bad.delete();
      }
   }
}
