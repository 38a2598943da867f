package com.fendalia.slinkutil;

/**
 * This interface defines the methods used to get miniseed application
 * parameters.
 *
 */
public interface IConfigParams {

   /** Codec value for float encode. */
   public static final String FLOAT_CODEC = "FLOAT";

   /** Codec value for integer encode. */
   public static final String INTEGER_CODEC ="INTEGER";

   /** Codec value for steim1 encode. */
   public static final String STEIM1_MINISEED_CODEC = "STEIM1";

   /** Codec value for steim2 encode. */
   public static final String STEIM2_MINISEED_CODEC = "STEIM2";

   /** Default codec value. */
   public static final String DEF_MINISEED_CODEC = STEIM2_MINISEED_CODEC;

   /**
    * Get the miniseed codec.
    * @return miniseed codec.
    */
   public String getMiniseedCodec();

   /**
    * Gets the miniseed directory.
    * @return miniseed directory.
    */
   public String getMiniseedDirectory();

   /**
    * Gets the screen shot directory.
    * @return screen shot directory.
    */
   public String getScreenShotDirectory();

   /**
    * Gets the screen shot expire timeout in seconds.
    * @return screen shot expire timeout in seconds.
    */
   public long getScreenShotExpire();
}
