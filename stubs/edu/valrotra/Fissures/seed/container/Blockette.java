// Stand-in replacement for the Fissures SEED object library (not available from a registry): only the members this project calls.
package edu.valrotra.Fissures.seed.container;

import com.fendalia.slinkutil.seisFile.mseed.DataHeader;
import com.fendalia.slinkutil.seisFile.mseed.DataRecord;
import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;
import com.fendalia.slinkutil.seisFile.mseed.SeedFormatException;

import edu.valrotra.Fissures.seed.exception.SeedException;

import java.io.IOException;

/**
 * The fixed section of a data header (type 999) of a miniSEED record, with its waveform.
 * Field numbers are those of the SEED format: 4 station, 5 location, 6 channel, 7 network,
 * 8 start time, 9 number of samples, 10 sample rate factor, 11 sample rate multiplier.
 */
public class Blockette
{
   private final DataHeader header;

   private final Waveform waveform;

   /**
    * Reads the first miniSEED data record of the bytes.
    * @param record the record bytes
    * @throws SeedException if the bytes are not a miniSEED data record
    */
   public Blockette(byte[] record) throws SeedException
   {
      try (MiniSeedRead read = new MiniSeedRead(record))
      {
         DataRecord dataRecord = (DataRecord)read.getNextRecord();
         header = dataRecord.getHeader();
         waveform = new Waveform(dataRecord.getData(), dataRecord.getEncodingFormat(),
            header.getNumSamples(), dataRecord.isSwapBytes());
      }
      catch (SeedFormatException | IOException ex)
      {
         throw new SeedException(ex.toString());
      }
   }

   /**
    * @return 999, the type of a data header
    */
   public int getType()
   {
      return 999;
   }

   /**
    * @param fieldNum the field number
    * @return the field value: a Btime (8), an Integer (9) or a Short (10, 11)
    * @throws SeedException if the field has no value here
    */
   public Object getFieldVal(int fieldNum) throws SeedException
   {
      switch (fieldNum)
      {
         case 8:
            return header.getStartBtime();
         case 9:
            return header.getNumSamples();
         case 10:
            return header.getSampleRateFactor();
         case 11:
            return header.getSampleRateMultiplier();
         default:
            return toString(fieldNum);
      }
   }

   /**
    * @return the waveform of the record
    */
   public Waveform getWaveform()
   {
      return waveform;
   }

   /**
    * @param fieldNum the field number
    * @return the text of the field (4 station, 5 location, 6 channel, 7 network)
    * @throws SeedException if the field has no text here
    */
   public String toString(int fieldNum) throws SeedException
   {
      switch (fieldNum)
      {
         case 4:
            return header.getStationIdentifier();
         case 5:
            return header.getLocationIdentifier();
         case 6:
            return header.getChannelIdentifier();
         case 7:
            return header.getNetworkCode();
         default:
            throw new SeedException("no field " + fieldNum + " in the data header");
      }
   }
}
