// Stand-in replacement for the Fissures SEED object library (not available from a registry): only the members this project calls.
package edu.valrotra.Fissures.seed.container;

import com.fendalia.slinkutil.seedcodec.Codec;
import com.fendalia.slinkutil.seedcodec.CodecException;

import edu.valrotra.Fissures.seed.exception.SeedException;
import edu.valrotra.dmc.seedcodec.DecompressedData;

/**
 * The encoded data of a data record.
 */
public class Waveform
{
   private final byte[] encodedBytes;

   private final int encodingFormat;

   private final int numSamples;

   private final boolean swapBytes;

   Waveform(byte[] encodedBytes, int encodingFormat, int numSamples, boolean swapBytes)
   {
      this.encodedBytes = encodedBytes;
      this.encodingFormat = encodingFormat;
      this.numSamples = numSamples;
      this.swapBytes = swapBytes;
   }

   /**
    * @return the decoded samples
    * @throws SeedException if the data cannot be decoded
    */
   public DecompressedData getDecompressedData() throws SeedException
   {
      try
      {
         return Codec.decompress(encodingFormat, encodedBytes, numSamples, swapBytes);
      }
      catch (CodecException ex)
      {
         throw new SeedException(ex.toString());
      }
   }

   /**
    * @return the encoded bytes
    */
   public byte[] getEncodedBytes()
   {
      return encodedBytes;
   }

   /**
    * @return the name of the encoding: "Steim1", "Steim2", "Int16", "Int32", "Float32",
    * "Float64" or the format number
    */
   public String getEncoding()
   {
      switch (encodingFormat)
      {
         case 1:
            return "Int16";
         case 3:
            return "Int32";
         case 4:
            return "Float32";
         case 5:
            return "Float64";
         case 10:
            return "Steim1";
         case 11:
            return "Steim2";
         default:
            return Integer.toString(encodingFormat);
      }
   }
}
