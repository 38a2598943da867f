/*
 * Builds the table of built-in devices and reads and writes device definitions, each of which
 * pairs an IDeviceProperties with an ISerialProperties under the same integer key. The
 * no-argument-map addSupported fills the two maps from hard-coded blocks, and each block goes
 * through the single-entry addSupported. readDeviceProperties walks one file or a folder and hands
 * each file to readDeviceFile, which reads either a .dat file holding two serialized objects
 * (device first, then serial) or a .props file. writeDeviceProperties goes the other way and
 * writes one file per key. Both the add and write paths reject keys at or above DEFAULT_KEY unless
 * IDeviceProperties.isDmcDevice accepts them.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * Static helpers only; implementing DevicePropertiesConst lets constants such as DEFAULT_KEY and
 * the two file extensions be used without qualification.
 */
public class DeviceUtils implements DevicePropertiesConst, TextConstants  {

   /**
    * The EQ1 constants are read only by setSerialPortParams, which passes them to the port in
    * baud, data bits, stop bits, parity order.
    */
   private static final int EQ1BAUDRATE = 38400;
   
   private static final int EQ1DATABITS = 8;
   
   private static final String EQ1NAME = "";
   
   private static final int EQ1PARITY = 0;
   
   private static final int EQ1STOPBITS = 1;
   
   /**
    * Used by readDeviceFile to log, with the stack trace, errors that fall outside the
    * ClassNotFound and I/O cases.
    */
   protected static final Logger logger = JamaseisLog.getLogger( DeviceUtils.class );
   
   /** Limits the classes read from a device file to the device and serial property types. */
   private static final ObjectInputFilter DEVICE_FILE_FILTER = ObjectInputFilter.Config.createFilter(
         "edu.valrotra.epo.jamaseis.**;java.lang.*;!*" );
   
   /**  Adds the supported devices to the two maps (if not null).
    * @param devicePropertiesMap
    * @param serialPropertiesMap
    */
   public static void addSupported( Map<Integer, IDeviceProperties> devicePropertiesMap, Map<Integer, ISerialProperties> serialPropertiesMap ) 
   {
      {
         // Key 0: readings up to 2047 with a zero value of 2048, and a 0.166 s interval, which is
         // about 6.02 samples per second.
         Integer key = 0;
         String name = "";
         float maxValue = 2047;
         double sampleInterval = 0.166;
         int baudRate = 2400;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 2048;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII;

         // Each brace block scopes its own locals so every device can reuse the same names; the
         // call stores one device and, when a serial map is given, its serial properties under the
         // block's key.
         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         Integer key = 1;
         String name = "";
         float maxValue = 32767;
         // 1 / 0.05 s gives the 20 samples per second noted.
         double sampleInterval = 0.05;   // 20 hz
         int baudRate = 9600;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         // Key 2 pairs a maximum of 32767 with a zero value of 32768, unlike keys 1 and 4.
         Integer key = 2;
         String name = "";
         float maxValue = 32767;
         double sampleInterval = 0.10;   // 10 hz
         int baudRate = 38400;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 32768;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII;
         
         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         Integer key = 3;
         String name = "Infiltec";
         float maxValue = 32767;
         double sampleInterval = 0.11;   // 9.090 hz
         int baudRate = 9600;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         // The only built-in entry that sets DTR to true.
         boolean dtr = true;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         Integer key = 4;
         String name = "";
         float maxValue = 32767;
         double sampleInterval = 0.05;   // 20 hz
         int baudRate = 9600;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 32767;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         Integer key = 5;
         // DeviceProperties splits the name at the first whitespace, so this gives short name
         // "DI149" and display name "DATAQ_DI-149".
         String name = "DI149 DATAQ_DI-149";
         float maxValue = 2048f;
         // 1 / 0.0909 s is about 11.0 samples per second.
         double sampleInterval = 0.0909;
         int baudRate = 9600;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         // Handed unchanged to the serial properties; the carriage returns separate the commands,
         // and nothing here sends or checks it.
         String startupString = "asc\rR1\rsrate 65535\rstart\r";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.DATAQ_ASCII;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         Integer key = 6;
         String name = "DI155 DATAQ_DI-155";
         float maxValue = 8191f;
         // 1d/20 forces double division; a plain 1/20 would be integer division and give 0.
         double sampleInterval = 1d/20;    // sample every 50 ms;
         int baudRate = 38400;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         // Chooses DATAQ_BIN rather than DATAQ_ASCII, so this device's data goes through a
         // different translator than the other DATAQ entries.
         String startupString = "asc\rR1\rslist 0 x0700\rsrate 37500\rbin\rstart\r";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.DATAQ_BIN;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         Integer key = 7;
         String name = "DI145 DATAQ_DI-145";
         float maxValue = 2048f;
         double sampleInterval = 0.1;  // 10 Hz
         int baudRate = 9600;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.DATAQ_ASCII;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }

      {
         Integer key = 8;
         // Short name "SeiPi1C" is 7 characters, within the 8-character limit at which
         // DeviceProperties truncates and logs.
         String name = "SeiPi1C SeismicPi_1Channel";
         float maxValue = 32767f;
         // 1/32d is 0.03125 s between samples, i.e. 32 Hz.
         double sampleInterval = 1/32d;  // 32 Hz
         int baudRate = 115200;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         Integer key = 9;
         String name = "SeiPi3C SeismicPi_3Channel";
         float maxValue = 32767f;
         double sampleInterval = 1/32d;  // 32 Hz
         int baudRate = 115200;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII_MULTI;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         // Same serial settings as key 9 apart from the name.
         Integer key = 10;
         String name = "";
         float maxValue = 32767f;
         double sampleInterval = 1/32d;  // 32 Hz
         int baudRate = 115200;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII_MULTI;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         Integer key = 11;
         String name = "DI1120 DATAQ_DI-1120";
         float maxValue = 32767f;
         double sampleInterval = 1/25d;    // 25 hz
         int baudRate = 115200;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "ps 0\rslist 0 768\rdec 512\rsrate 11718\rstart\r";
         // One of two entries with a shutdown string; the others leave it empty.
         String shutdownString = "stop\r";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.DATAQ_BIN_14;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval,
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         Integer key = 12;
         String name = "DI158 DATAQ_DI-158";
         float maxValue = 4095f;
         // 1 / 0.0045 s is about 222 samples per second, far faster than any other entry here.
         double sampleInterval = 0.0045;
         int baudRate = 38400;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         // The only built-in entry with a flow control value other than 0.
         int flowControl = 1;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.DATAQ_BIN_12I;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval,
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         Integer key = 13;
         // No whitespace in the name, so DeviceProperties uses "4C_ASCII" for both the short and
         // the display name.
         String name = "4C_ASCII";   // 4 channel ASCII
         float maxValue = 32767f;
         double sampleInterval = 1/32d;  // 32 Hz
         int baudRate = 115200;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         String startupString = "";
         String shutdownString = "";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII_MULTI;

         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
      
      {
         Integer key = 14;
         String name = "DI188 DATAQ_DI-188";   // 4 channel
         // 4095 is 2^12 − 1, the top of a 12-bit range.
         float maxValue = 4095f;   // 12 bits.
         double sampleInterval = 1/32d;  // 32 Hz
         int baudRate = 115200;
         int dataThreshold = 1;
         int dataBits = 8;
         int stopBit = 1;
         int parity = 0;
         int flowControl = 0;
         boolean dtr = false;
         int zeroValue = 0;
         // Passed to the serial properties without change, like the other startup strings.
         String startupString = "encode 1\rslist 0 0\rslist 1 1\rslist 2 2\rslist 3 3\rrrate 32\rstart\r";
         String shutdownString = "stop\r";
         TranslatorAlgorithm translateAlg = TranslatorAlgorithm.ASCII_MULTI;
   
         addSupported( devicePropertiesMap, serialPropertiesMap, key, name, maxValue, sampleInterval, 
               baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg );
      }
   }


   /**
    * Registers one device. Either map may be null to skip it, and a later call with the same key
    * replaces the earlier entry because Map.put overwrites.
    */
   public static void addSupported( Map<Integer, IDeviceProperties> devicePropertiesMap, Map<Integer, ISerialProperties> serialPropertiesMap, Integer key, String name, float maxValue, double sampleInterval, 
         int baudRate, int dataThreshold, int dataBits, int stopBit, int parity, int flowControl, boolean dtr,
         int zeroValue, String startupString, String shutdownString, TranslatorAlgorithm translateAlg ) 
   {
      // Only DMC devices may use keys at or above the default key.
      if( !IDeviceProperties.isDmcDevice( key ) && key >= DEFAULT_KEY ) {
         // For example, key 255 or 300 fails here unless isDmcDevice accepts it; keys 0 to 14 from
         // the built-in table always pass.
         throw new IllegalArgumentException( "invalid key: " + key );
      }

      // Built before the null checks, so the name is split and truncated even when the device map
      // is null.
      IDeviceProperties deviceProperties = new DeviceProperties( key, name, maxValue, sampleInterval );
      
      if( devicePropertiesMap != null ) {
         devicePropertiesMap.put( key, deviceProperties );
      }
      // Returning early means no serial properties are created when the caller wants only device
      // types.
      if( serialPropertiesMap == null ) {
         return;
      }

      // The final 0 is the channel count passed to the factory; loadSerialProperties also uses 0.
      ISerialProperties serialProperties = SerialPropertiesUtils.createSerialProperties( 
            key, name, 
            baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
            zeroValue, startupString, shutdownString, translateAlg, 0 );
      serialPropertiesMap.put( key, serialProperties );
   }
   
   
   private static String append( String msg, String text ) {
      if( msg == null ) {
         return text;
      }
      if( text == null ) {
         return msg;
      }
      return msg + "\n" + text;
   }

   
   /**
    * A null name skips the lookup and takes the default algorithm; a non-null name goes straight
    * to valueOf, so whatever valueOf does with an unknown name reaches the caller.
    */
   public static TranslatorAlgorithm getTranslatorAlgorithm( String translateAlgName ) {
      TranslatorAlgorithm translateAlg = null;
      if( translateAlgName != null ) {
         translateAlg = TranslatorAlgorithm.valueOf( translateAlgName );
      }
      if( translateAlg == null ) {
         translateAlg = SerialPropertiesConst.DEFAULT_TRANSLATOR_ALGORITHM;
      }
      return translateAlg;
   }
   
   
   /**
    * Builds the device half of a .props file; DevicePropKey decides how each value is parsed and
    * what a missing entry yields.
    */
   public static IDeviceProperties loadDeviceProperties( Properties props ) {
      int key = DevicePropKey.KEY.getValueInt( props );
      String name = DevicePropKey.NAME.getValueString( props );
      float maxValue = DevicePropKey.MAX_VALUE.getValueFloat( props );
      double sampleInterval = DevicePropKey.SAMPLE_INTERVAL.getValueDouble( props );
      
      return new DeviceProperties( key, name, maxValue, sampleInterval );
   }
   
      
   /**
    * Reads the same Properties as loadDeviceProperties, so the key and name for both halves come
    * from one entry each and always match.
    */
   public static ISerialProperties loadSerialProperties( Properties props ) { 
      int key = DevicePropKey.KEY.getValueInt( props );
      String name = DevicePropKey.NAME.getValueString( props );
      int baudRate = DevicePropKey.BAUDRATE.getValueInt( props );
      int dataThreshold = DevicePropKey.DATA_THRESHOLD.getValueInt( props );
      int dataBits = DevicePropKey.DATABITS.getValueInt( props );
      int stopBit = DevicePropKey.STOPBITS.getValueInt( props );
      int parity = DevicePropKey.PARITY.getValueInt( props );
      int flowControl = DevicePropKey.FLOWCONTROL.getValueInt( props );
      boolean dtr = DevicePropKey.DTR.getValueBoolean( props );
      int zeroValue = DevicePropKey.ZERO_VALUE.getValueInt( props );
      String startupString = DevicePropKey.STARTUP_STRING.getValueString( props );
      String shutdownString = DevicePropKey.SHUTDOWN_STRING.getValueString( props );
      // getValue returns an Object, so this cast throws ClassCastException if the stored value is
      // not a TranslatorAlgorithm; readDeviceFile catches that in its generic handler.
      TranslatorAlgorithm translateAlg = (TranslatorAlgorithm)DevicePropKey.TRANSLATOR_ALGORITHM.getValue( props );
      // Always 0, which keeps .props-loaded devices consistent with the 0 passed when building
      // built-in and .dat devices.
      int numChannels = 0;

      return new SerialProperties( key, name, baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
            zeroValue, startupString, shutdownString, translateAlg, numChannels );
   }
   
   
   /** Loads the specified device file and puts the properties read into the maps (if not null).
    * @param file
    * @param deviceProperties
    * @param serialProperties 
    * @return an error message, or null if there was no error.
    */
   public static String readDeviceFile( File file, Map<Integer, IDeviceProperties> deviceProperties, Map<Integer, ISerialProperties> serialProperties ) {
      // Stays null on success; only the generic-exception and unknown-type paths set it and
      // continue, while every other failure returns a message at once.
      String error = null;
      
      // Load from either the serialized object file or the properties formatted (.props) file.

      IDeviceProperties deviceProps = null;
      // Left null when only a DMC device is read, so nothing is put into the serial map at the
      // end.
      ISerialProperties serialProps = null;
      
      // Only the file name's ending is checked, never its content, so the extension alone picks
      // the reader.
      String filename = file.getName();
      if( filename.endsWith( DevicePropertiesConst.DEVICE_FILE_EXTENSION ) ) {
         try {
            // The try-with-resources closes the stream on the early returns inside it as well.
            try( ObjectInputStream in = new ObjectInputStream( new FileInputStream( file ) ) ) {
               // The filter must be set before the first readObject so that it governs every
               // object read from this stream.
               in.setObjectInputFilter( DEVICE_FILE_FILTER );
               deviceProps = (IDeviceProperties)in.readObject();
               // getName returns the short name that DeviceProperties builds in its readObject
               // hook, so this check runs on the object as restored.
               if( deviceProps.getName() == null ) {
                  return file.getAbsolutePath() + " contains a null name.  This device" + "was not added.";
               }
               // Kept so the serial object read next can be checked against it.
               int key = deviceProps.getKey();
               // Two modes: with no serial map, the file must hold a DMC device and nothing more;
               // with a serial map, DMC devices are refused and a second object, the serial
               // properties, is expected.
               if( serialProperties == null ) {
                  if( !deviceProps.isDmcDevice() ) {
                     return file.getAbsolutePath() + " contains a key reserved for supported devices.  This device was not added.";
                  }
               } else {
                  if( deviceProps.isDmcDevice() ) {
                     return file.getAbsolutePath() + " contains a key reserved for a DMC device." + "This device was not added.";
                  }
                  // Must be read after the device object, the order in which writeDeviceFile
                  // writes them.
                  serialProps = (ISerialProperties) in.readObject();
                  // A mismatch returns before either map is touched, so neither half of the pair
                  // is stored.
                  if( key != serialProps.getKey() ) {
                     return file.getAbsolutePath() + " key mismatch between device properties +" + "and serial properties.  This device" + "was not added.";
                  }
               }
               // Check if there is extra data beyond the objects that have just been read.
               if( in.available() != 0 ) {
                  // Also returns before the maps are updated; in.available() counts bytes the
                  // stream can deliver without blocking, so leftover data after the expected
                  // objects rejects the file.
                  return file.getAbsolutePath() + " contains too much data.  This device" + "was not added.";
               }
            }
         } catch( ClassNotFoundException ex ) {
            // This and the I/O handler return at once, leaving both maps unchanged; a class
            // rejected by the filter surfaces as an IOException here.
            return file.getAbsolutePath() + " caused a class not found error while reading: " + ex.getMessage();
         } catch( IOException ex ) {
            return file.getAbsolutePath() + " caused an I/O error while reading: " + ex.getMessage();
         } catch( Exception ex ) {
            // Unlike the two handlers above, this one does not return, so a device object already
            // read before the failure is still put into the map below together with the returned
            // error.
            error = file.getAbsolutePath() + " caused an error while reading: " + ex.getMessage();
            logger.warn( error, ex );
         }
      } 
      else if( filename.endsWith( DevicePropertiesConst.DEVICE_PROPS_FILE_EXTENSION ) ) {
         // Both halves come from one Properties load; if loadSerialProperties throws, the device
         // half is already set and is still stored below.
         try( FileInputStream is = new FileInputStream( file ) ) {
            Properties props = new Properties();
            props.load( is );
            deviceProps = loadDeviceProperties( props );
            serialProps = loadSerialProperties( props );
         } catch( Exception ex ) {
            error = file.getAbsolutePath() + " caused an error while reading: " + ex.getMessage();
            logger.warn( error, ex );
         }
      } 
      else {
         // Reached only when readDeviceFile is called directly with some other ending; the folder
         // walk filters such files out first.
         error = file.getAbsolutePath() + " unexpected file type";
      }

      // Stored under the key inside the object, not the file name, so two files with the same key
      // leave whichever was read last.
      if( deviceProperties != null && deviceProps != null ) {
         deviceProperties.put( deviceProps.getKey(), deviceProps );
      }
      if( serialProperties != null && serialProps != null ) {
         serialProperties.put( serialProps.getKey(), serialProps );
      }
      return error;
   }
   
   
   /** Reads the device file, or all device files in the directory, into the maps.
    * Returns an error message if the file does not exist or could not be read, otherwise null.
    */
   public static String readDeviceProperties( File deviceFile, Map<Integer, IDeviceProperties> deviceProperties, Map<Integer, ISerialProperties> serialProperties ) {
      String error = null;
      // Covers a single file path too, though the message says directory.
      if( !deviceFile.exists() ) {
         return "Directory does not exist: " + deviceFile.getAbsolutePath();
      }
      // A folder is read file by file; any other existing path is handed to readDeviceFile as is.
      if( deviceFile.isDirectory() ) {
         FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept( File dir, String name ) {
               if( name.endsWith( DevicePropertiesConst.DEVICE_FILE_EXTENSION ) ) {
                  return true;
               }
               if( name.endsWith( DevicePropertiesConst.DEVICE_PROPS_FILE_EXTENSION ) ) {
                  return true;
               }
               return false;
            }
         };
         // listFiles returns null when the folder cannot be listed, which is turned into an error
         // instead of a NullPointerException in the loop.
         File[] files = deviceFile.listFiles( filter );
         if( files == null ) {
            return "Unable to open directory: " + deviceFile.getAbsolutePath();
         }

         // listFiles gives no guaranteed order, so when two files share a key, which one ends up
         // in the map is not fixed. Errors are joined one per line: files returning null, null,
         // "A" and "B" give "A\nB", and if all succeed the result stays null.
         for( File file : files ) {
            error = append( error, readDeviceFile( file, deviceProperties, serialProperties ) );
         }
         
      } else {
         // append with a null first argument returns the file's result unchanged.
         error = append( error, readDeviceFile( deviceFile, deviceProperties, serialProperties ) );
      }
      return error;
   }

   
   /** Sets the EQ1 serial port parameters if the name is the EQ1 name.
    * Errors are ignored.
    * @param serialPort
    * @param name 
    */
   public static void setSerialPortParams( SerialPort serialPort, String name  ) {
      // Nothing is changed for any other name; failures from the port are swallowed so the caller
      // proceeds with the port's current settings.
      if( EQ1NAME.equals( name ) ) {
         try {
            serialPort.setSerialPortParams( EQ1BAUDRATE, EQ1DATABITS, EQ1STOPBITS, EQ1PARITY );
         } catch( Exception ignored ) {
         }
       }
    }
   

   /**
    * Copies every field out of the two objects and delegates; serialProperties must not be null,
    * or the first getter call throws NullPointerException.
    */
   public static File writeDeviceFile( File directory, IDeviceProperties deviceProperties, ISerialProperties serialProperties ) throws IOException {
      
      int key = deviceProperties.getKey();
      String name = deviceProperties.getFullName();
      float maxValue = deviceProperties.getMaxValue();
      double sampleInterval = deviceProperties.getSampleInterval();
      
      int baudRate = serialProperties.getBaudRate();
      int dataThreshold = serialProperties.getDataThreshold();
      int dataBits = serialProperties.getDataBits();
      int stopBit = serialProperties.getStopBit();
      int parity = serialProperties.getParity();
      int flowControl = serialProperties.getFlowControl();
      boolean dtr = serialProperties.getDTR();
      int zeroValue = serialProperties.getZeroValue();
      String startupString = serialProperties.getStartupString();
      String shutdownString = serialProperties.getShutdownString();
      TranslatorAlgorithm translateAlg = serialProperties.getTranslate();

      return writeDeviceFile( directory, key, name, maxValue, sampleInterval, 
            baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr, zeroValue, 
            startupString, shutdownString, translateAlg );
   }

   
   /** Writes out the device properties represented by the parameterized arguments.
    * @param directory the location where the device prop file will be written.
    * @param key
    * @param name
    * @param maxValue
    * @param sampleInterval 
    * @param baudRate
    * @param dataThreshold
    * @param dataBits
    * @param stopBit
    * @param parity
    * @param flowControl
    * @param dtr
    * @param zeroValue
    * @param startupString
    * @param shutdownString
    * @param translateAlg
    * @return the file written.
    * @throws IOException 
    */
   private static File writeDeviceFile( 
         File directory, int key, String name, float maxValue, double sampleInterval, 
         int baudRate, 
         int dataThreshold, 
         int dataBits, int stopBit, int parity, int flowControl, boolean dtr, 
         int zeroValue, String startupString, String shutdownString, 
         TranslatorAlgorithm translateAlg ) throws IOException {
      
      File file;
      // Same key rule as addSupported, checked before any file is chosen or created.
      if( !IDeviceProperties.isDmcDevice( key ) && key >= DevicePropertiesConst.DEFAULT_KEY ) {
         throw new IllegalArgumentException( "invalid key: " + key );
      }
      
      // If the given path already ends in .dat or .props it is the target file itself; otherwise
      // it is a folder and the file is named from the key plus the configured extension, so with
      // ".props" configured key 5 becomes "5.props".
      String filename = directory.getName();
      if( filename.endsWith( DevicePropertiesConst.DEVICE_FILE_EXTENSION ) ) {
         file = directory;
      } 
      else if( filename.endsWith( DevicePropertiesConst.DEVICE_PROPS_FILE_EXTENSION ) ) {
         file = directory;
      } 
      else {
         file = new File( directory, key + JamaseisProperties.getProperty( JamaseisProperties.Key.JAMASEIS_DEVICE_PROP_FILE_EXT ) );
         // Refreshed so the format choice below uses the generated name rather than the folder's
         // name.
         filename = file.getName();
      }
      
      // Convert to binary object and save to the file.
      if( filename.endsWith( DevicePropertiesConst.DEVICE_FILE_EXTENSION ) ) {
         // Rebuilt from the plain values so the written objects are always a DeviceProperties and
         // a factory-made serial object, whatever classes the caller passed in.
         IDeviceProperties deviceProperties = new DeviceProperties( key, name, maxValue, sampleInterval );
         ISerialProperties serialProperties = SerialPropertiesUtils.createSerialProperties( 
               key, name, baudRate, dataThreshold, dataBits, stopBit, parity, flowControl, dtr,
               zeroValue, startupString, shutdownString, translateAlg, 0 );
         ObjectOutputStream os = null;
         try {
            os = new ObjectOutputStream( new FileOutputStream( file ) );
            // Device first, then serial; readDeviceFile reads them back in that order and rejects
            // any extra data after them.
            os.writeObject( deviceProperties );
            os.writeObject( serialProperties );
         } finally {
            // Closes even when writeObject throws; the exception still propagates to the caller.
            UtilFns.closeQuietly( os );
         }
      } 
      // Convert to properties and save to the file.
      else {
         // Any name not ending in .dat lands here, so an unrecognised configured extension still
         // produces a properties-format file.
         Properties props = new Properties();
         DevicePropKey.KEY.setProperty( props, key );
         DevicePropKey.NAME.setProperty( props, name );
         DevicePropKey.MAX_VALUE.setProperty( props, maxValue );
         DevicePropKey.SAMPLE_INTERVAL.setProperty( props, sampleInterval );
         DevicePropKey.BAUDRATE.setProperty( props, baudRate );
         DevicePropKey.DATA_THRESHOLD.setProperty( props, dataThreshold );
         DevicePropKey.DATABITS.setProperty( props, dataBits );
         DevicePropKey.STOPBITS.setProperty( props, stopBit );
         DevicePropKey.PARITY.setProperty( props, parity );
         DevicePropKey.FLOWCONTROL.setProperty( props, flowControl );
         DevicePropKey.DTR.setProperty( props, dtr );
         DevicePropKey.ZERO_VALUE.setProperty( props, zeroValue );
         DevicePropKey.STARTUP_STRING.setProperty( props, startupString );
         DevicePropKey.SHUTDOWN_STRING.setProperty( props, shutdownString );
         DevicePropKey.TRANSLATOR_ALGORITHM.setProperty( props, translateAlg );
         
         try( FileOutputStream os = new FileOutputStream( file ) ) {
            // A null comment writes no comment line, only the timestamp header that
            // Properties.store always adds.
            props.store( os, null );
         }
      }
      return file;
   }

   
   public static void writeDeviceProperties( File deviceFile, Map<Integer, IDeviceProperties> deviceProperties, Map<Integer, ISerialProperties> serialProperties ) throws IOException {
      // The return value is ignored; if the folder cannot be created, the first FileOutputStream
      // throws instead.
      deviceFile.mkdirs();

      for( IDeviceProperties dp : deviceProperties.values() ) {
         int key = dp.getKey();
         // Each device must have serial properties under the same key, because a null here reaches
         // writeDeviceFile and fails on its first serial getter.
         ISerialProperties sp = serialProperties.get( key );
         
         // Files written before a failure stay on disk; the IOException stops the loop and goes to
         // the caller.
         writeDeviceFile( deviceFile, dp, sp );   
      }
   }
}
