package com.fendalia.slinkutil;

/**
 * This interface defines the methods used to get samples for IDataInfo.
 *
 */
public interface ISamples {
   /** Zero samples */
   public static final ISamples ZERO_SAMPLES = new ISamples() {
      // Writes zeros into the numSamples target slots starting at dataArrayIndex. It ignores
      // sampleIndex, since there are no source samples.
      public void copy(int sampleIndex, int[] dataArrayList,
         int dataArrayIndex, int numSamples) {
         for (int index=0; index<numSamples; ++index) {
            dataArrayList[dataArrayIndex + index] = 0;
         }
      }
      public int getNumSamples() {
         return 0;
      }
      // Returns zero for any index without a range check, even though getNumSamples reports zero.
      public float getSample(int index) {
         return 0.0f;
      }
   };

   /**
    * Copies sub-array of {@link #getSample(int)} to dataArrayList
    * (dataArrayIndex) starting sampleIndex for numSamples.
    * @param sampleIndex initial sample index
    * @param dataArrayList the data array that is populated with samples
    * @param dataArrayIndex the sample index into the data array.
    * @param numSamples number of samples to copy.
    */
   public void copy(
      int sampleIndex, int[] dataArrayList, int dataArrayIndex, int numSamples);

   /**
    * Gets the number of samples.
    * @return the number of samples.
    */
   public int getNumSamples();

   /**
    * Get the data sample associated with specified index.
    * @param index to data sample.
    * @return the data sample.
    */
   public float getSample(int index);
}
