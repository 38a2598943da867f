package com.fendalia.slinkutil;

/**
 * A basic SEEDLINK constants interface.
 *
 */
public interface SLinkConst {

   /** The miniSEED message. */
   public static final String DATA_TYPE = "D";

   /** SEEDLINK Element name. */
   public static final String SEEDLINK_ELEMENT_NAME = "seedlink";

   /** An ASCII space character value (32). */
   public static final char SPACE_CHAR = 32;

}
