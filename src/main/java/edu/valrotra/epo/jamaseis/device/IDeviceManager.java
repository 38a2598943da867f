package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.util.ArrayList;
import java.util.List;

public interface IDeviceManager extends TextConstants
{
   /** Gets the device type for a name.  A name made of digits is taken as the device key,
    * otherwise the default key is used together with the name.
    * @param deviceName the device name or key.
    * @return the device type.
    */
   public default IDeviceProperties getDeviceType( String deviceName ) {
      try {
         if( UtilFns.isDigits( deviceName ) ) {
            int deviceKey = Integer.parseInt( deviceName );
            return getDeviceType( deviceKey );
         }
      } catch( Exception ignored) {
         // fine.  Just process the String as not an Integer.
      }
      return getDeviceType( DevicePropertiesConst.DEFAULT_KEY, deviceName, DevicePropertiesConst.DEFAULT_SAMPLE_INTERVAL );
   }

   /** Gets the device type for the key, name and sample interval.
    *    
    * @param key the key that identifies the device.
    * @param deviceName the device name.  
    * @param sampleInterval the sample interval.
    * @return the device type.
    */
   public IDeviceProperties getDeviceType( int key, String deviceName, double sampleInterval );
   
   default public IDeviceProperties getDeviceType( int key ) {
      return getDeviceType( key, null, DevicePropertiesConst.DEFAULT_SAMPLE_INTERVAL );
   }

   /**  Adds the supported devices to the list, creating the list if it is null.
    *
    * @param list
    * @param local 
    * @return the list.
    */
   public default List<IDeviceProperties> addSupportedDevices(List<IDeviceProperties> list, boolean local) {
      if (list == null) {
         list = new ArrayList<>();
      }
      getSupportedDevices( local ).forEach( list::add );
      return list;
   }

   public boolean isCreate();

   public void setCreate( boolean create );

   public Iterable<IDeviceProperties> getSupportedDevices( boolean local );

   /**
    * Gets the serial properties associated with the key.
    * <br>See DevicePropertiesConst for additional information.
    * @param key the key that identifies the device.
    * @return the serial properties of the device.
    */
   public ISerialProperties getSerialProperties( int key );

   /**
    * Gets the serial ports.
    *
    * @return the serial port names.
    */
   public Iterable<String> getSerialPorts();

   public void getSerialPorts( List<String> list );
}
