package com.fendalia.slinkutil;

/**
 * This interface defines the methods that return the network, station, location
 * and channel identifiers (Id).
 */
public interface IStaChaNetLoc {

   /** The empty string "" constant. */
   public static final String EMPTY_STRING = "";

   /** the Location_Id null character. */
   public static final char LOC_NULL_CHAR = '-';

   /** Location_Id 2 character null string. */
   public static final String LOC_NULL_STRING = LOC_NULL_CHAR + EMPTY_STRING
      + LOC_NULL_CHAR;

   /**
    * Gets the Channel Identifier Id.
    * @return the Channel Identifier Id.
    */
   public String getChannelCode();

   /**
    * Gets the Location Identifier Id.
    * @return the Location Identifier Id.
    */
   public String getLocationCode();

   /**
    * Gets the Network Identifier Id.
    * @return the Network Identifier Id.
    */
   public String getNetworkCode();

   /**
    * Gets the Station Identifier Id.
    * @return the Station Identifier Id.
    */
   public String getStationCode();

   /**
    * Gets a unique id for the StaChaNetLoc object.
    * @return a unique id for the StaChaNetLoc object.
    */
   public String getUniqueId();
}
