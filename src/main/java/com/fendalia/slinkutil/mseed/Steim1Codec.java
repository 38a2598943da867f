package com.fendalia.slinkutil.mseed;

/**
 * Contains the Steim1 encoding.
 *
 */
public class Steim1Codec extends AbstractDataEncoder
{
   /*
    * (non-Javadoc)
    *
    * @see com.fendalia.slinkutil.mseed.DataEncoder#encode(int[], int)
    */
   @Override
   public EncodedData encode(int[] samples, int numSamples)
   {
      // The bias is the sample before the first one, for the first difference.
      return new SteimEncodedData(samples, numSamples, getBias(), false);
   }
}
