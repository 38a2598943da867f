/*
 * Checks, for each codec, that AbstractMessageManager splits one block of samples into miniSEED
 * records that decode back to the same samples and times. The anonymous IConfigParams supplies
 * only the codec, and the anonymous manager collects every record passed to
 * processMiniSeedMessage. processMessage is then fed 1000 samples spaced 25 apart in time. Each
 * record is read through MiniSeedRead and MiniSeedData and compared with its slice of the input,
 * so the records must arrive in order and cover the block with no gap or overlap.
 */
package com.fendalia.slinkutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AbstractMessageManagerTest
{
   /**
    * A segment is split into records in the configured codec; each record reads back through
    * MiniSeedData with its share of the samples and its time stamps.
    */
   @ParameterizedTest
   @ValueSource(strings = { "FLOAT", "INTEGER", "STEIM1", "STEIM2" })
   void recordsReadBackWithSameSamplesAndTimes(String codec) throws Exception
   {
      // small differences with a spike every 100 samples that needs a 30 or 32-bit difference
      int[] samples = IntStream.range(0, 1000)
         .map(i -> (int)(3000 * Math.sin(i / 7.0)) + (i % 100 == 0 ? 1 << 22 : 0)).toArray();
      long start = 1707915907123L;
      List<IMiniSeedMsg> records = new ArrayList<>();
      IConfigParams params = new IConfigParams()
      {
         public String getMiniseedCodec()
         {
            return codec;
         }

         public String getMiniseedDirectory()
         {
            return "";
         }

         public String getScreenShotDirectory()
         {
            return "";
         }

         public long getScreenShotExpire()
         {
            return 0;
         }
      };
      AbstractMessageManager manager = new AbstractMessageManager(
         new StaChaNetLoc("STA", "XX", "BHZ", "00"), params)
      {
         public Iterator<IDataMessage> getAllSince(long time)
         {
            return null;
         }

         public long getLastTimeStamp()
         {
            return 0;
         }

         public void processMiniSeedMessage(IMiniSeedMsg msg)
         {
            records.add(msg);
         }
      };
      manager.processMessage(new IDataInfo()
      {
         public long getFirstTimeStamp()
         {
            return start;
         }

         public long getLastTimeStamp()
         {
            // 1000 samples span 999 intervals, so this last stamp gives the 25-per-sample spacing
            // the time checks below rely on.
            return start + 999 * 25L;
         }

         public int getNumSamples()
         {
            return samples.length;
         }

         public ISamples getSamples()
         {
            return SamplesFactory.makeSamples(samples);
         }
      });
      // Position in samples where the next record's share begins; it carries over from record to
      // record.
      int index = 0;
      for (IMiniSeedMsg msg : records)
      {
         MiniSeedData data = MiniSeedData.getMiniSeedData(new MiniSeedRead(msg.getMessageDataArray()));
         int n = data.getNumSamples();
         int[] read = new int[n];
         data.copy(0, read, 0, n);
         // The codec is the failure message, so a failing run names its codec.
         assertArrayEquals(Arrays.copyOfRange(samples, index, index + n), read, codec);
         assertEquals(start + index * 25L, data.getFirstTimeStamp());
         assertEquals(start + (index + n - 1) * 25L, data.getLastTimeStamp());
         // The time stamp the record carries must match the one decoded from its bytes.
         assertEquals(msg.getLastTimeStamp(), data.getLastTimeStamp());
         index += n;
      }
      // Catches a record dropped at the end, which the loop alone would not notice.
      assertEquals(samples.length, index);
   }
}
