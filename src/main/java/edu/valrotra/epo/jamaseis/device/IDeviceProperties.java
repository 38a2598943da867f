/*
 * Describes a device to the rest of the program through a key, display and full names, a maximum
 * value and a sample interval. It also holds shared constants for several source kinds and static
 * helpers that resolve a device type. Every getDeviceType overload returns UNKNOWN rather than
 * null. The ProtocolInput overload reads one unsigned byte, the counterpart of writeDeviceType,
 * and resolves it through the DeviceManager singleton. Instances sort by display name.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;

import java.io.IOException;

/**
* Interface for Device Properties Classes. 
*
* This interface provides specifications for communicating common details of 
* a device to the rest of the program. 
*/
public interface IDeviceProperties extends DevicePropertiesConst, Comparable<IDeviceProperties>
{
	static final IDeviceProperties GENERIC_DATAQ = new DeviceProperties
	(
		255,
		"DATAQ ANY_SUPPORTED_DATAQ",
		32767.0F,
		0.025
	);
	
	static final IDeviceProperties SEEDLINK = new DeviceProperties
	(
		254,
		"SeedLink",
		32767.0F,
		0.025 
	);
	
	static final IDeviceProperties RASPBERRYSHAKE = new DeviceProperties
	(
		253,
		"RasShake " + "RaspberryShake",
		32767.0F,
		0.025 
	);
	
	static final IDeviceProperties WEBSERVICES = new DeviceProperties
	(
		252,
		"Web services",
		32767.0F,
		0.025 
	);
	
	static final IDeviceProperties UNKNOWN = new DeviceProperties
	(
		255,
		"UNKNOWN",
		32767.0F,
		0.025 
	);
	
	/**
	 * The other lookups funnel through here, so a failed lookup becomes UNKNOWN instead of null.
	 */
	public static IDeviceProperties getDeviceType( IDeviceProperties deviceProperties )
	{
		if ( deviceProperties == null )
		{
			deviceProperties = UNKNOWN;
		}
		return deviceProperties;
	}
	
	public static IDeviceProperties getDeviceType( int deviceType )
	{
		return getDeviceType( DeviceManager.getInstance().getDeviceType( deviceType ) );
	}
	
	/**
	 * Null fails the instanceof test, so it also yields UNKNOWN.
	 */
	public static IDeviceProperties getDeviceType( Object obj )
	{
		if ( obj instanceof IDeviceProperties )
		{
			return (IDeviceProperties) obj;
		}
		else
		{
			return UNKNOWN;
		}
	}

	public static IDeviceProperties getDeviceType( ProtocolInput in ) throws ConnectionClosedException, IOException
	{
		int deviceType = readDeviceType( in );
		return getDeviceType( deviceType );
	}

	public static boolean isDmcDevice( IDeviceProperties deviceProperties )
	{
		return isDmcDevice( deviceProperties.getKey() );
	}
	
	public static boolean isDmcDevice( int key )
	{
		// Only negative keys count, so a key from readDeviceType, always 0 to 255, is never one.
		return key < 0;
	}
	
	public static int readDeviceType( ProtocolInput in ) throws ConnectionClosedException, IOException
	{
		byte id = in.readByte();
		// Masking undoes sign extension, e.g. byte -2 becomes 254 and byte -1 becomes 255.
		return ( (int)id ) & 0xFF;
	}

	public static void writeDeviceType( ProtocolOutput out, int deviceType ) throws IOException
	{
		// Only the low 8 bits are written, so 254 round-trips through readDeviceType, but 256
		// would be read back as 0.
		out.writeByte( (byte)deviceType );
	}
	
	@Override
	public default int compareTo( IDeviceProperties o ) 
	{
		return getDisplayName().compareTo( o.getDisplayName() );
	}
 
	public String getDisplayName();

	public String getFullName();
	
	public int getKey();
	
	public float getMaxValue();
	
	public String getName();
	
	public double getSampleInterval();
	
	public default boolean isDmcDevice()
	{
		return isDmcDevice( this );
	}
}
