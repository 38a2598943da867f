/*
 * Packs samples into a byte array at a fixed bit width with no padding between them.
 * compressSamples resets the shared accumulator state, sizes the array and calls compressSample
 * for each sample. Each call ORs the sample above the pending bits, emits full bytes low byte
 * first, and keeps the leftover bits for the next sample.
 */
package edu.valrotra.epo.jamaseis.seismicdata;

import java.util.List;

public final class CompressSamples
{
  private static final int BITS_PER_BYTE = Byte.SIZE; // 8
  private static final int SIZE_OF_LONG  = Long.SIZE; // 64

  //----------------------------------------------------------------------------
  // Constructors
  public CompressSamples () {
    writeTempByte               = 0L;
    writeBitIndexOfTempByte     = 0;
    index                       = 0;
    contiguousSamples           = null;
  }

  //----------------------------------------------------------------------------
  // Member Data
  private long   writeTempByte;
  private int    writeBitIndexOfTempByte;
  private int    index;
  private byte[] contiguousSamples;

  //----------------------------------------------------------------------------
  // Implementation
  private void compressSample ( Sample sample, int bitWidth ) {
    long bytes = sample.getValue();
    bytes <<= writeBitIndexOfTempByte;
    writeTempByte |= bytes;
    writeBitIndexOfTempByte += bitWidth;

    while ( writeBitIndexOfTempByte >= BITS_PER_BYTE ) {
      // Save the byte
      contiguousSamples[ index++ ] = (byte) writeTempByte;
      writeBitIndexOfTempByte     -= BITS_PER_BYTE;
      writeTempByte             >>>= BITS_PER_BYTE;
    }

    long  toSave = 0L;
    if (  writeBitIndexOfTempByte > 0 ) {
      toSave     = -1L;
      toSave   >>>= ( SIZE_OF_LONG - writeBitIndexOfTempByte );
    }

    // Masks to the pending low bits, dropping any higher sample bits such as sign extension. The
    // guard on zero is needed because Java treats -1L >>> 64 as a shift of 0, which would keep
    // every bit.
    writeTempByte &= toSave;
  }

  public byte[] compressSamples ( List<Sample> samples, int bitWidth ) {
    writeBitIndexOfTempByte     = 0;
    writeTempByte               = 0;
    index                       = 0;

    // Example: 3 samples at 12 bits give 36 bits, so ceil(36 / 8) = 5 bytes, and the last 4 bits
    // go out in the flush after the loop.
    double a = (double) samples.size() * bitWidth;
    double b = Math.ceil( a / BITS_PER_BYTE );

    int    numBytesNeeded    = (int) b;

    contiguousSamples    = new byte[ numBytesNeeded ];
    for ( Sample sample : samples ) {
      compressSample( sample, bitWidth );
    }

    if ( writeBitIndexOfTempByte > 0 ) {
      // Flush out the remaining bits
      contiguousSamples[ index ] = (byte) writeTempByte;
    }

    return contiguousSamples;
  }
}
