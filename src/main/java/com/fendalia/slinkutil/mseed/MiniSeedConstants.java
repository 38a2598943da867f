package com.fendalia.slinkutil.mseed;

/**
 * Constants of the miniSEED records this program writes.
 *
 */
public interface MiniSeedConstants
{
   /** Size in bytes (2^9) of a record. */
   public static final int RECORD_SIZE = 512;

   /**
    * Offset of the data in a record: the 48-byte fixed header plus blockettes 1000 and 1001
    * (8 bytes each).
    */
   public static final int DATA_OFFSET = 64;

   /** Number of 64-byte Steim frames that fit in a record after the data offset (7). */
   public static final int MAX_STEIM_FRAMES = (RECORD_SIZE - DATA_OFFSET) / 64;
}
