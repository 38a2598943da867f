package com.fendalia.slinkutil.mseed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;

import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;

import org.junit.jupiter.api.Test;

class MiniSeedCreatorTest
{
   /**
    * A record of one sample, as a sender's first message often is, keeps the stream's sample
    * rate, so readers get a finite sample interval.
    */
   @Test
   void oneSampleRecordKeepsTheSampleRate() throws Exception
   {
      MiniSeedCreator creator = new MiniSeedCreator();
      creator.setStaChaNetLoc("STA", "XX", "BHZ", "00");
      EncodedData data = new IntCodec().encode(new int[] { 7 }, 1);
      creator.setValues(50.0, data.getEncodedData(), data.getEncodingFormat(), 1, 1, 1707915907123L);
      MiniSeedData read = MiniSeedData.getMiniSeedData(new MiniSeedRead(creator.createMiniSeedMsg().getMessageDataArray()));
      assertEquals(20.0, read.getSampleRate(), 1e-6);
      assertEquals(50.0, read.getDelta(), 1e-6);
   }
}
