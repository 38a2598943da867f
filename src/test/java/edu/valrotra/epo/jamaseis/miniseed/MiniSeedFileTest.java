/*
 * Writes three 100-sample miniSEED records to a file, 1 s apart, and checks that MiniSeedFile
 * reports the first sample time of the first record and the last sample time of the last. It also
 * checks that iterating the file yields each record as 512 bytes with its samples intact.
 */
package edu.valrotra.epo.jamaseis.miniseed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.slinkutil.mseed.MiniSeedCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiniSeedFileTest
{
   private static final long START = 1707915907123L;

   @Test
   void readsFirstAndLastTimeStampsAndRecords(@TempDir Path dir) throws Exception
   {
      // i*i - 5000 runs from -5000 up to 4801, so the data has both signs and values of many
      // sizes.
      int[] samples = IntStream.range(0, 100).map(i -> i * i - 5000).toArray();
      ByteBuffer data = ByteBuffer.allocate(400);
      // The ints are written big-endian into data's backing array, which is what setValues
      // receives.
      data.asIntBuffer().put(samples);
      MiniSeedCreator creator = new MiniSeedCreator();
      creator.setStaChaNetLoc("STA", "XX", "BHZ", "00");
      File file = dir.resolve("STA.XX.00.BHZ.2024.045").toFile();
      try (FileOutputStream os = new FileOutputStream(file))
      {
         for (int r = 0; r < 3; r++)
         {
            creator.setValues(10.0, data.array(), (byte)3, 100, r + 1, START + r * 1000L);
            os.write(creator.createMiniSeedMsg().getMessageDataArray());
         }
      }
      MiniSeedFile miniSeedFile = new MiniSeedFile(file);
      assertEquals(START, miniSeedFile.getFirstTimeStamp());
      // The last record starts at START + 2000, and its 100th sample lies 99 * 10 ms later.
      assertEquals(START + 2000L + 990L, miniSeedFile.getLastTimeStamp());
      int records = 0;
      for (MiniSeedData miniSeedData : miniSeedFile)
      {
         int[] read = new int[miniSeedData.getNumSamples()];
         miniSeedData.copy(0, read, 0, read.length);
         assertArrayEquals(samples, read);
         assertEquals(512, miniSeedData.getMessageDataArray().length);
         records++;
      }
      assertEquals(3, records);
   }
}
