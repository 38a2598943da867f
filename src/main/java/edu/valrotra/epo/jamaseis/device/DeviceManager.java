/*
 * Holds one process-wide IDeviceManager, created lazily as a DeviceManagerFiles unless setInstance
 * supplies another. It also offers a command-line main that reads device property files and prints
 * tables of them, or writes them out. Each manager carries a create flag that starts true.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Manager for supported device configurations.
 * <p>
 * With no arguments or '-h', the main program below prints its usage. The
 * following arguments may be given:
 * <dl>
 * <dt>-r <em>directory</em></dt><dd>read the supported files from the specified directory
 *  then prints details about the supported devices.</dd>
 * <dt>-w <em>directory</em></dt><dd>write the supported files to  the specified directory</dd>
 * </dl>
 * </p>
 * @see edu.valrotra.epo.jamaseis.device.IDeviceManager#isCreate()
 */
public abstract class DeviceManager implements DevicePropertiesConst, IDeviceManager {

	public static final String DATAQ_NAME = "DI";
	protected static final String dmcBaseLog = "Error while loading DMC device properties:\n";
	protected static final Logger logger = JamaseisLog.getLogger( DeviceManager.class );

	public static final int SERIAL_PORT_LIST_MAX_SIZE = 1024;
	protected static final String supportedBaseLog = "Error while loading supported device properties:\n";

	/**
	 * Create a list of serial ports.
	 * 
	 * @return new list
	 */
	public static List<String> createSerialPortsList() {
		// The size is only the starting capacity of the ArrayList, so the list can still grow past
		// 1024 entries.
		return new ArrayList<String>( SERIAL_PORT_LIST_MAX_SIZE );
	}

	/**
	 * Constructs the device manager, if necessary.
	 * 
	 * @return the instance
	 */
	public static IDeviceManager getInstance() {
		// Double-checked locking on the volatile field: the field is read once into a local, and
		// only a null value takes the class lock, checks again and builds the manager, so
		// concurrent first callers get the same instance.
		IDeviceManager im = theInstance;
		if (im == null) {
			synchronized (DeviceManager.class) {
				if (theInstance == null) {
					theInstance = new DeviceManagerFiles();
				}
				im = theInstance;
			}
		}

		return im;
	}

	public static void main( String[] args ) {
		if( ( args.length == 0 ) || args[ 0 ].equals( "-h" ) ) {
			System.out.println( "Usage: " + DeviceManager.class.getName() + " [options]\n" //
					+ "where options may be:\n" //
					+ "\n" //
					+ "-r directory\t" //
					+ "read the supported files from the specified directory\n" //
					+ "-w directory\t" //
					+ "write the supported files to the specified directory" );
			return;
		}
		
		JamaseisLog.configureLogger();
		
		// The configured directory is the default for both options and is replaced when a path
		// follows the option.
		File deviceFile = JamaseisOptions.getInstance().getSupportedDevicesDirectory();
		String error = null;
		
		// device key - device properties
		Map<Integer, IDeviceProperties> devicePropertiesMap = new HashMap<Integer, IDeviceProperties>();
		// device key - serial properties
		Map<Integer, ISerialProperties> serialPropertiesMap = new HashMap<Integer, ISerialProperties>();

		// Options run in order, and after each one either "done" is printed or the error is
		// printed and the program exits with status 1, so later options never run after a failure.
		for( int i = 0; i < args.length; i++ ) {
			String arg = args[ i ];
			if( arg.startsWith( "-" ) ) {
				arg = arg.substring( 1 );
				if( arg.equals( "r" ) ) {
					if( i + 1 < args.length ) {
						deviceFile = new File( args[ ++i ] );
					} else if( !deviceFile.exists() ) {
						deviceFile = null;
					}

					if( deviceFile != null ) {
						error = DeviceUtils.readDeviceProperties( 
								deviceFile, devicePropertiesMap, serialPropertiesMap );
					}

					// When nothing was read, the built-in devices are added so the table still
					// lists them.
					if( devicePropertiesMap.isEmpty() ) {
						DeviceUtils.addSupported( devicePropertiesMap, serialPropertiesMap );
					}

					{
						// print devices list
						String format = "%3s %12s %12s %8s %6s %12s %8s %9s %4s %6s %4s %7s %3s %12s\n";
						System.out.printf( format,
								"", "", "Max", "Sample", "Sample", "Zero", "Baud",
								"Data", "Data", "", "Stop", "Flow", "", "" );
						System.out.printf( format,
								"Key", "Name", "Value", "Interval", "Rate", "Value", "Rate",
								"Threshold", "Bits", "Parity", "Bit", "Control", "DTR", "Translate" );
						for( IDeviceProperties dp : devicePropertiesMap.values() ) {
							int key = dp.getKey();
							ISerialProperties sp = serialPropertiesMap.get( key );
							// The serial properties are looked up by the device key. The sample
							// rate is one over the interval, truncated to an int, so an interval
							// of 0.025 seconds prints 40.
							System.out.printf( format,
									Integer.toString( key ),
									dp.getName(),
									Float.toString( dp.getMaxValue() ),
									Double.toString( dp.getSampleInterval() ), 
									Integer.toString( ( int )Math.pow( dp.getSampleInterval(), -1d ) ), 
									Integer.toString( sp.getZeroValue() ),
									sp.getBaudRate(),
									sp.getDataThreshold(),
									sp.getDataBits(),
									Parity.valueOf( sp.getParity() ),
									Stopbits.valueOf( sp.getStopBit() ),
									Flowcontrol.valueOf( sp.getFlowControl() ),
									( sp.getDTR() ) ? "\u2713" : "",
									sp.getTranslate().toString() );
						}
						
						// print band codes
						format = "%-12s %-15s %-11s %s\n";
						System.out.println(); // empty line
						System.out.printf( format, "Device Type", "Sample Interval", "Sample Rate", "Band Code" );
						for( IDeviceProperties dp : devicePropertiesMap.values() ) {
							int key = dp.getKey();
							ISerialProperties sp = serialPropertiesMap.get( key );
							double sampleRate = Math.pow( dp.getSampleInterval(), -1d );
							System.out.printf( format, 
									dp.getName(),
									Double.toString( dp.getSampleInterval() ),
									Integer.toString( ( int )sampleRate ),
									StaChaNetLoc.getBandCode( sampleRate ) );
						}
						
						if( error != null ) {
							// A read error is only prefixed here and is reported after the tables,
							// where it ends the program.
							error = supportedBaseLog + error;
						}
					}
				} else if( arg.equals( "w" ) ) {
					try {
						if( i + 1 < args.length ) {
							deviceFile = new File( args[ ++i ] );
						}
						
						// Writes whatever the maps hold: the devices from an earlier -r, or else
						// the built-in ones.
						if( devicePropertiesMap.isEmpty() ) {
							DeviceUtils.addSupported( devicePropertiesMap, serialPropertiesMap );
						}
						
						DeviceUtils.writeDeviceProperties( 
								deviceFile, devicePropertiesMap, serialPropertiesMap );
					} catch( Exception ex ) {
						// Any failure while writing prints its stack trace and ends the program
						// with status 1.
						ex.printStackTrace();
						System.exit( 1 );
					}
				} else {
					error = "invalid argument: -" + arg;
				}
			} else {
				// An argument without a leading dash is rejected in the same way as an unknown
				// option.
				error = "Invalid argument: " + arg;
			}
			
			if( error == null ) {
				System.out.println( "done" );
			} else {
				System.err.println( error );
				System.exit( 1 );
			}
		}
	}

	/**
	 * Sets the instance returned by {@link #getInstance()}.
	 * 
	 * @param instance the instance
	 */
	public static void setInstance( IDeviceManager instance ) {
		// Uses the same lock as getInstance, so a manager set here is not replaced by a concurrent
		// first creation. Setting null makes the next getInstance build a new DeviceManagerFiles.
		synchronized( DeviceManager.class ) {
			theInstance = instance;
		}
	}
	
	private static volatile IDeviceManager theInstance;
	
	/**
	 * When false, DeviceManagerBase.getDeviceType returns UNKNOWN for an unmatched device instead
	 * of creating new device properties.
	 */
	private boolean create;

	/**
	 * Constructs the DeviceManager
	 */
	public DeviceManager() {
		create = true;
	}

	public boolean isCreate() {
		return create;
	}

	public void setCreate(boolean b) {
		create = b;
	}
}
