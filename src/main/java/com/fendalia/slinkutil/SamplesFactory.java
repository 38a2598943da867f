package com.fendalia.slinkutil;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.dmc.seedcodec.DecompressedData;

import java.util.List;

/**
 * This is a factory class to make the ISamples abstraction.
 *
 */
public class SamplesFactory {

    /**
     * Create a new Samples instance from the waveform of the blockette.
     *
     * @param block the blockette.
     * @return a new Samples instance, the zero samples if no data is available.
     */
    public static ISamples makeSamples(Blockette block) {
        // dcd stays null if the blockette or its waveform is missing, or if decompression throws;
        // the DecompressedData overload then turns null into ISamples.ZERO_SAMPLES.
        DecompressedData dcd = null;

        try {

            // getWaveform() is called twice, once for the null test and once to decompress.
            if (block != null && block.getWaveform() != null) {
                dcd = block.getWaveform().getDecompressedData();
            }

        } catch (Exception ex) {
            /*
             * do this so it will return the zero samples...
            */
        }

        // Delegating here keeps the null-to-zero fallback in one place for both entry points.
        return makeSamples(dcd);
    }

    /**
     * Create a new Samples instance from the DecompressedData.
     *
     * @param decompData the DecompressedData.
     * @return a new Samples instance
     */
    public static ISamples makeSamples(DecompressedData decompData) {
        ISamples samples = null;
        try {

            if (decompData != null) {

                // Each known type code is read through its own primitive getter, so no widening
                // copy is made.
                switch (decompData.getType()) {

                    case 3: // integer
                        samples = makeSamples(decompData.getAsInt());
                        break;

                    case 1: // short
                        samples = makeSamples(decompData.getAsShort());
                        break;

                    case 4: // float
                        samples = makeSamples(decompData.getAsFloat());
                        break;

                    default:
                        // Every other type code, including unknown ones, is read as doubles, so
                        // getSample then narrows each value to float.
                        samples = makeSamples(decompData.getAsDouble());
                        break;

                }//switch
            }//if
        } catch (Exception ex) {
            /*
             * return a zero which will be made below...
            */
        }
        
        // samples is still null when decompData was null or a getter threw. Callers always get an
        // instance, never null.
        if (samples == null) {
            samples = ISamples.ZERO_SAMPLES;
        }

        return samples;
    }

    /**
     * Creates an ISamples from an double array.
     *
     * @param sampleArray the double array.
     * @return a new Samples instance.
     */
    public static ISamples makeSamples(final double[] sampleArray) {
        // The array is wrapped without copying, so later writes to sampleArray show through this
        // instance.
        return new ISamples() {

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getNumSamples()
             */
            @Override
            public int getNumSamples() {
                return sampleArray.length;
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getSample(int)
             */
            @Override
            public float getSample(int n) {
                // Narrowing double to float can lose precision, and magnitudes beyond the float
                // range become infinity.
                return (float) sampleArray[n];
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#copy(int, int[], int, int)
             */
            @Override
            public void copy(int offset, int[] dest, int offset_dest, int sampsToCopy) {
                for (int i = 0; i < sampsToCopy; i++) {
                    // The int cast truncates toward zero, so -2.7 becomes -2 and NaN becomes 0.
                    // Out-of-range values saturate at Integer.MIN_VALUE or MAX_VALUE. A bad index
                    // throws only after the earlier elements have been written.
                    dest[offset_dest + i] = (int) sampleArray[i + offset];
                }
            }

        };
    }

    /**
     * Creates an ISamples from an float array.
     *
     * @param sampleArray the float array.
     * @return a new Samples instance.
     */
    public static ISamples makeSamples(final float[] sampleArray) {
        return new ISamples() {

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getNumSamples()
             */
            @Override
            public int getNumSamples() {
                return sampleArray.length;
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getSample(int)
             */
            @Override
            public float getSample(int n) {
                return sampleArray[n];
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#copy(int, int[], int, int)
             */
            @Override
            public void copy(int offset, int[] dest, int offset_dest, int sampsToCopy) {
                for (int i = 0; i < sampsToCopy; i++) {
                    // Same truncation as the double version. A bad range throws part way, leaving
                    // dest partly written.
                    dest[offset_dest + i] = (int) sampleArray[i + offset];
                }
            }

        };
    }

    /**
     * Creates an ISamples from an int array.
     *
     * @param sampleArray the int array.
     * @return a new Samples instance.
     */
    public static ISamples makeSamples(final int[] sampleArray) {
        return new ISamples() {

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getNumSamples()
             */
            @Override
            public int getNumSamples() {
                return sampleArray.length;
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getSample(int)
             */
            @Override
            public float getSample(int n) {
                // int to float is exact only up to 2^24 in magnitude, so 16777217 is returned as
                // 16777216.
                return sampleArray[n];
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#copy(int, int[], int, int)
             */
            @Override
            public void copy(int offset, int[] dest, int offset_dest, int sampsToCopy) {
                // System.arraycopy checks both ranges first, so a bad range throws without writing
                // anything into dest.
                System.arraycopy(sampleArray, offset, dest, offset_dest, sampsToCopy);
            }
        };
    }

    /**
     * Creates an ISamples from an short array.
     *
     * @param sampleArray the Short array.
     * @return a new Samples instance.
     */
    public static ISamples makeSamples(final short[] sampleArray) {
        return new ISamples() {

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getNumSamples()
             */
            @Override
            public int getNumSamples() {
                return sampleArray.length;
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#getSample(int)
             */
            @Override
            public float getSample(int n) {
                // Every short fits a float exactly, so no value is lost here.
                return sampleArray[n];
            }

            /*
             * (non-Javadoc)
             *
             * @see com.fendalia.slinkutil.ISamples#copy(int, int[], int, int)
             */
            @Override
            public void copy(int offset, int[] dest, int offset_dest, int sampsToCopy) {

                for (int i = 0; i < sampsToCopy; i++) {
                    dest[offset_dest + i] = (int) sampleArray[i + offset];
                }

            }

        };
    }

    /**
     * Build a Samples from a list of Numbers.
     *
     * @param samplesList List of Numbers representing the samples.
     * @return a new Samples instance.
     */
    public static <T extends Number> ISamples makeSamples(final List<T> samplesList) {

        // The list is read live on each call and is not copied. Size changes show through, and
        // get(n) costs whatever the list type charges for random access.
        return new ISamples() {
            @Override
            public int getNumSamples() {
                return samplesList.size();
            }

            @Override
            public float getSample(int n) {
                return samplesList.get(n).floatValue();
            }

            @Override
            public void copy(int offset, int[] dest, int offset_dest, int sampsToCopy) {
                for (int i = 0; i < sampsToCopy; i++) {
                    // intValue() truncates floating values toward zero. A null element throws
                    // NullPointerException.
                    dest[offset_dest + i] = samplesList.get(i + offset).intValue();
                }
            }
        };

    }

    /**
     * Build a Samples from a list of Doubles.
     *
     * @param samplesList List of Doubles representing the samples.
     * @return a new Samples instance.
     */
    public static ISamples makeSamplesDouble(List<Double> samplesList) {

        // The list is copied into a primitive array, so later list changes are not seen. A null
        // element throws NullPointerException when unboxed.
        double[] sampleArray = new double[samplesList.size()];

        for (int i = 0; i < sampleArray.length; i++) {
            sampleArray[i] = samplesList.get(i).doubleValue();
        }

        return makeSamples(sampleArray);
    }

    /**
     * Build a Samples from a list of Floats.
     *
     * @param samplesList List of Floats representing the samples.
     * @return a new Samples instance.
     */
    public static ISamples makeSamplesFloat(List<Float> samplesList) {

        float[] sampleArray = new float[samplesList.size()];

        for (int i = 0; i < sampleArray.length; i++) {
            sampleArray[i] = samplesList.get(i).floatValue();
        }

        return makeSamples(sampleArray);
    }

    /**
     * Build a Samples from a list of Ints.
     *
     * @param samplesList List of Integers representing the samples.
     * @return a new Samples instance.
     */
    public static ISamples makeSamplesInteger(List<Integer> samplesList) {

        int[] sampleArray = new int[samplesList.size()];

        for (int i = 0; i < sampleArray.length; i++) {
            sampleArray[i] = samplesList.get(i).intValue();
        }

        return makeSamples(sampleArray);
    }

    /**
     * Build a Samples from a list of Shorts.
     *
     * @param samplesList List of Shorts representing the samples.
     * @return a new Samples instance.
     */
    public static ISamples makeSamplesShort(List<Short> samplesList) {

        short[] sampleArray = new short[samplesList.size()];

        for (int i = 0; i < sampleArray.length; i++) {
            sampleArray[i] = samplesList.get(i).shortValue();
        }

        return makeSamples(sampleArray);
    }

}
