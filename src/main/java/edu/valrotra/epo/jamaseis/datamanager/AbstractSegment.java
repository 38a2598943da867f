package edu.valrotra.epo.jamaseis.datamanager;

/**
 * A segment whose ISamples.copy goes through getSample.
 */
public abstract class AbstractSegment extends Segment
{
   @Override
   public void copy(int srcPos, int[] dest, int destPos, int length)
   {
      // The cast drops the fraction, as in ExtendedBaseSegment.copy.
      for (int i = 0; i < length; i++)
      {
         dest[destPos + i] = (int) getSample(srcPos + i);
      }
   }
}
