package edu.valrotra.epo.jamaseis.device;

public interface DevicePropertiesConst {

   public static final String DEFAULT_TYPE = "UNKNOWN";
   
   public static final int DEFAULT_KEY = 255;
   
   public static final float DEFAULT_MAX_VALUE = 32767f;
   
   public final static double DEFAULT_SAMPLE_INTERVAL = 0.025;   // 40 hz

   public static final String DATAQ_STR = "DATAQ";
   
   /** This is the file extension used to store the device and serial properties
    * as serialized objects in a file located in the device folder.
    */
   public static final String DEVICE_FILE_EXTENSION = ".dat";
   
   public static final String DEVICE_PROPS_FILE_EXTENSION = ".props";

   /** This defines the reserved key value that is associated with the
    * WebServices device.
    */
   public static final int WEBSERVICES_KEY = 252;

   /** This defines the reserved key value associated with a Raspberry Shake device.
    */
   public static final int RASPBERRYSHAKE_KEY = 253;

   /** This defines the reserved key value that is associated with the
    * Seedlink device.
    */
   public static final int SEEDLINK_KEY = 254;


}
