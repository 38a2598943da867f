package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.logging.log4j.Logger;

/**
 * The DeviceProperties is the implementation of the IDeviceProperties
 * interface.  The other part of the immutable definition of a device type
 * is the serial properties, defined by ISerialProperties.
 */
public final class DeviceProperties implements IDeviceProperties, Serializable {

   private static final Logger logger = JamaseisLog.getLogger(DeviceProperties.class );
 
   private static final long serialVersionUID = 2013178L;
   
   private final int key;
   
   private final String name;
   
   private transient String shortName;
   
   private transient String longName;
   
   private final float maxValue;
   
   private final double sampleInterval;


   /**  To create a new device that can be added to the IDevManager of supported devices.
    * <br>NOTE: the device key provides the association with its serial properties.
    * In order for a device to function properly both a device properties and
    * serial interface properties must be defined with the same key value.
    * 
    * @param key the key associated with the device.  See DevicePropertiesConst.
    * @param name the name of the device.  The first whitespace character
    * acts as a delimiter.  The displayName is all characters after the first
    * whitespace character.  The name is all characters before the first
    * whitespace character.
    * @param maxValue the maximum value that the device can record.
    * @param sampleInterval the period in seconds between consecutive samples.
    */
   public DeviceProperties( int key, String name, float maxValue, double sampleInterval ) {
      if( UtilFns.isEmpty( name ) ) {
         name = DevicePropertiesConst.DEFAULT_TYPE;
      }
      this.key = key;
      this.name = name;
      this.maxValue = maxValue;
      this.sampleInterval = sampleInterval;
      
      init();  // could call logger.
   }


   /**  Compares the key, short name, maximum value and sample interval
    * with those of another IDeviceProperties.
    * @param obj the object to be tested.
    * @return true if all of these are equal, otherwise false.
    */
   @Override
   public boolean equals( Object obj) {
      if (obj == this) {
         return true;
      }
      if (!(obj instanceof IDeviceProperties)) {
         return false;
      }
      IDeviceProperties other = (IDeviceProperties) obj;
      if( getKey() != other.getKey() ) {
         return false;
      }
      if( !getName().equals( other.getName() ) ) {
         return false;
      }
      if( Float.floatToIntBits( getMaxValue() ) != Float.floatToIntBits( other.getMaxValue() ) ) {
         return false;
      }
      if( Double.doubleToLongBits( getSampleInterval() ) != Double.doubleToLongBits( other.getSampleInterval() ) ) {
         return false;
      }
      // All are equal. The other object is same as this object.
      return true;
   }

   
   @Override
   public String getDisplayName() {
      return longName;
   }
   
   @Override
   public String getFullName() {
      return name;
   }
   
   @Override
   public int getKey() {
      return key;
   }
   
   @Override
   public float getMaxValue() {
      return maxValue;
   }
   
   @Override
   public String getName() {
      return shortName;
   }
   
   @Override
   public double getSampleInterval() {
      return sampleInterval;
   }

   @Override
   public int hashCode() {
      int hash = 7;
      hash = 47 * hash + key;
      hash = 47 * hash + name.hashCode();
      hash = 47 * hash + Float.floatToIntBits( maxValue );
      hash = 47 * hash + (int)( Double.doubleToLongBits( sampleInterval ) ^ ( Double.doubleToLongBits( sampleInterval ) >>> 32 ) );
      return hash;
   }


   private final void init() {

      int i = 0;
      int length = name.length();
      for( ; i < length; i++ ) {
         char c = name.charAt( i );
         if( Character.isWhitespace( c ) ) {
            break;
         }
      }
      if( i == length ) {
         shortName = longName = name;
      } else {
         shortName = name.substring( 0, i );
         longName = name.substring( i + 1 );
      }
      if( shortName.length() > 8 ) {
         shortName = shortName.substring( 0, 8 );
         logger.debug( "Instrument short name was truncated to fit into SAC file header ({})", shortName);
      }
   }
   
   
   private void readObject( ObjectInputStream anInputStream )
         throws ClassNotFoundException, InvalidObjectException, IOException {

      anInputStream.defaultReadObject();
      
      init();
   }
   
   
   @Override
   public String toString() {
      return longName;
   }
}
