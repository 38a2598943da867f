/*
 * Measures a serial device's sample rate by reading from a port for a fixed window and counting
 * the samples, then builds device and source properties carrying the measured interval. The public
 * doSampleRateTest calls getTestedDeviceProperties, which runs getTestedDevicePropertiesNow either
 * in a dialog-backed background worker or directly. That method resolves the device, then calls
 * the private doSampleRateTest. It creates an instance and calls run() on the same thread, then
 * reads the result back through getSampleInterval. run() reports only through the error and
 * sampleInterval fields, so those getters mean something only after run() returns.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.UI.SwingWorkerDialog;
import edu.valrotra.epo.jamaseis.common.ITimeSample;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.SerialPortUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;

import java.awt.Component;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class SerialReaderTest
	implements Runnable, TextConstants, TimeConstants
{
	@SuppressWarnings("hiding")
	private static final Logger logger = JamaseisLog.getLogger(SerialReaderTest.class);
	
	public static final String SAMPLE_RATE_TEST_MESSAGE = "Testing the sample rate...";
	
	/**
	 * Appends the rate as an integer when 1/interval is whole, otherwise with three decimals,
	 * followed by the interval in milliseconds. For example, 0.25 gives "4 (250 ms)" and 0.75
	 * gives "1.333 (750 ms)".
	 */
	private static void appendSampleRate(StringBuilder sb,
										 double sampleRateInterval)
	{
	    double sampleRate = 1/sampleRateInterval;
	    int sampleRateInt = (int)sampleRate;
	    if (sampleRate == sampleRateInt)
	        sb.append(sampleRateInt);
	    else
	    	sb.append(String.format("%.3f", sampleRate));
	    sb.append(" (");
	    // The cast truncates, so fractional milliseconds are dropped rather than rounded.
	    long sampleRateIntervalMs = (long)(sampleRateInterval * 1000);
	    sb.append(sampleRateIntervalMs);
	    sb.append(" ms)");
	}
		
	/**
	 * Returns the same object when the interval is unchanged, so callers can compare by reference
	 * to see whether anything changed. Otherwise it returns a copy with the same key, name and max
	 * value and the new interval.
	 */
	public static IDeviceProperties createDeviceProperties(
			IDeviceProperties deviceType, double sampleInterval)
	{
		if (deviceType.getSampleInterval() != sampleInterval) {
			deviceType = new DeviceProperties(deviceType.getKey(),
											  deviceType.getName(),
											  deviceType.getMaxValue(),
											  sampleInterval);
		}
	    return deviceType;
	}

	/**
	 * Returns null when the test fails, and the same sourceProps object when the tested device
	 * properties are identical by reference. Otherwise it returns new source properties that copy
	 * every field and take serial properties looked up by the tested device's key.
	 */
	public static LocalSourceProperties doSampleRateTest(Component parent,
														 LocalSourceProperties sourceProps,
														 String message)
	{
		if (message == null)
			message = SAMPLE_RATE_TEST_MESSAGE;
		
		String portName = sourceProps.getCommPort();
		IDeviceProperties deviceProperties = sourceProps.getDeviceType();
		IDeviceProperties testedDeviceProperties =
				getTestedDeviceProperties(parent, deviceProperties, portName, null);
		if (testedDeviceProperties == null)
			return null;
		
		// Reference comparison works because createDeviceProperties hands back its argument when
		// the interval did not change.
		if (testedDeviceProperties == deviceProperties)
			return sourceProps;
		
		String stationName = sourceProps.getName();
		String uniqueId = sourceProps.getUniqueId();
		String location = sourceProps.getLocation();
		float latitude = sourceProps.getLatitude();
		float longitude = sourceProps.getLongitude();
		boolean sendingData = sourceProps.isSendingData();
		boolean sendingScreenshots = sourceProps.isSendingScreenshots();
		int screenShotInterval = sourceProps.getScreenShotInterval();
		String password = sourceProps.getPassword();
		double elevation = sourceProps.getElevation();
	 
		// Serial properties are looked up again because a generic DATAQ type may have been
		// replaced by a detected device with a different key.
		ISerialProperties serialProperties =
				DeviceManager.getInstance().getSerialProperties(testedDeviceProperties.getKey());
		sourceProps = new LocalSourceProperties(stationName,
												uniqueId,
												location,
												latitude,
												longitude,
												testedDeviceProperties,
												serialProperties,
												sendingData,
												sendingScreenshots,
												screenShotInterval,
												password,
												portName,
												elevation);
		return sourceProps;
	}

	/**
	 * Tests the serial input by attempting to collect sample intervals.
	 * 
	 * @return NaN if the sample rate could not be determined; otherwise, sample interval
	 */
	private static double doSampleRateTest(String portName,
	 									   ISerialProperties serialProperties,
										   IDeviceProperties deviceType)
	{
		// run() is called directly, not on a new thread, so this call blocks for at least the test
		// window of testRunTimeMs.
		SerialReaderTest serialReaderTest =
			new SerialReaderTest(portName, serialProperties);
		double deviceSampleInterval = deviceType.getSampleInterval();
		serialReaderTest.run();
		double testSampleInterval = serialReaderTest.getSampleInterval();
		StringBuilder sb = new StringBuilder();
		if (Double.isNaN(testSampleInterval)) {
			logger.info("Sample rate could not be determined");
			return Double.NaN;
	    }
		// The tolerance is 4% of the standard interval. For a 0.01 s (100 Hz) standard interval
		// the tolerance is 0.0004 s, so a measured 1/98 s (about 0.010204) lies within it and 1/95
		// s (about 0.010526) does not.
		double eps = deviceSampleInterval * 0.04;
	    if (UtilFns.isAlmostEqual(testSampleInterval,
	    		deviceSampleInterval, eps)) {
			sb.setLength(0);
			sb.append("Sample rate tested ");
			appendSampleRate(sb, testSampleInterval);
			sb.append(" matches, using standard sample rate ");
			appendSampleRate(sb, deviceSampleInterval);
			logger.info(sb);
			sb.setLength(0);
			// On a match the exact standard interval is returned, not the rounded measurement, so
			// the device properties stay unchanged downstream.
			return deviceSampleInterval;
	    }
	    sb.setLength(0);
		sb.append("Sample rate tested ");
		appendSampleRate(sb, testSampleInterval);
		sb.append(" does not match the standard sample rate ");
		appendSampleRate(sb, deviceSampleInterval);
		logger.info(sb);
		sb.setLength(0);
		return testSampleInterval;
	}
	
	/**
	 * When called on the event dispatch thread, the test runs inside a SwingWorkerDialog and get()
	 * blocks until it finishes. Any exception from the worker or from waiting yields null, the
	 * same as a failed test. On any other thread the test runs directly on the caller's thread.
	 */
	public static IDeviceProperties getTestedDeviceProperties(Component parent,
														 	  IDeviceProperties deviceProperties,
														 	  String portName,
														 	  ISerialProperties serialProps)
	{
	    if (SwingUtilities.isEventDispatchThread()) {
	    	SwingWorkerDialog<IDeviceProperties,Object> swingWorkerDialog =
	    		new SwingWorkerDialog<IDeviceProperties,Object>(parent, SAMPLE_RATE_TEST_MESSAGE) {
	    			@Override
	    			protected IDeviceProperties doInBackground() {
	    				return getTestedDevicePropertiesNow(parent, deviceProperties,
	    													portName, serialProps);
	    			}
	    	};
	    	try {
		    	swingWorkerDialog.execute();
		    	return swingWorkerDialog.get();
	    	}
	    	catch (Exception ex) {
	    	}
	    	return null;
	    }
	    return getTestedDevicePropertiesNow(parent, deviceProperties, portName, serialProps);
	}

	private static IDeviceProperties getTestedDevicePropertiesNow(Component parent,
		 	  IDeviceProperties deviceProperties,
		 	  String portName,
		 	  ISerialProperties serialProps)
	{
		IDeviceProperties testedDeviceProperties = deviceProperties;
		// GENERIC_DATAQ is matched by reference and replaced with properties detected on the port;
		// if detection returns null the whole test returns null.
		if (deviceProperties == IDeviceProperties.GENERIC_DATAQ)
		{
	    	testedDeviceProperties = SerialPortUtils.getDeviceProperties(portName);
			if (testedDeviceProperties == null)
	    		return null;
		}

		// A null serialProps means they are looked up by the key of the possibly detected device.
		if (serialProps == null) {
		    serialProps = DeviceManager.getInstance().getSerialProperties(
													testedDeviceProperties.getKey());
		}
		double sampleInterval =
				SerialReaderTest.doSampleRateTest(portName, serialProps,
												  testedDeviceProperties);
		if (Double.isNaN(sampleInterval))
		    return null;
		    
		if (testedDeviceProperties == deviceProperties &&
			sampleInterval == testedDeviceProperties.getSampleInterval()) {
				// No modification to the device properties
		}
		// Returns testedDeviceProperties itself when the measured interval equals its standard
		// one, otherwise a new copy with the measured interval.
		return createDeviceProperties(testedDeviceProperties, sampleInterval);
	}
	
    // args: type
    public static void main(String[] args)
    {
    	if (args.length == 0) {
    		System.out.println("Usage: " + SerialReader.class.getName() + " type");
    		return;
    	}
    	
        JamaseisLog.configureLogger();

        String portName = null;
        if (portName == null) {
        	List<String> serialPortsList = new ArrayList<String>();
        	// The port list is filled in place and the first entry is the one tested.
        	SerialPortFactory.getSerialPortManager().getSerialPorts(serialPortsList);
        	if (serialPortsList.isEmpty()) {
        		System.out.println("No serial ports found");
        		return;
        	}
        	portName = serialPortsList.get(0);
        }
 
        IDeviceManager deviceManager = DeviceManager.getInstance();
    	deviceManager.setCreate(false);
        String name = args[0];
		IDeviceProperties deviceType = deviceManager.getDeviceType(name);
		// A device name of "UNKNOWN" is treated as a failed lookup of the type given in args[0].
		if ("UNKNOWN".equals(deviceType.getName())) {
    		System.out.println("Device type not found (" + name + ")");
        	return;
		}
		ISerialProperties serialProperties =
				DeviceManager.getInstance().getSerialProperties(deviceType.getKey());
        
		// Prints the chosen interval in seconds, or NaN when no rate could be measured.
		System.out.println(doSampleRateTest(portName, serialProperties, deviceType));
    }
    
    /**
     * Set by run() to a message when the reader can't be created or started, when it reports a
     * last error, or when an exception escapes; null otherwise.
     */
    private String error = null;
    private final String portName;
    /**
     * Stays NaN until a run counts at least one sample frame; it is also passed to
     * createSerialReader on each run.
     */
    private double sampleInterval = Double.NaN;
    private final ISerialProperties serialProperties;
    /**
     * The collection window in milliseconds; the sample count is divided by this window to get the
     * interval.
     */
    private long testRunTimeMs = 20000;
	/**
	 * Passed to getNextSample on every channel read while draining the reader.
	 */
	private long timeout = 1000;

	public SerialReaderTest(String portName, ISerialProperties serialProperties)
    {
        this.portName = portName;
        this.serialProperties = serialProperties;
    }

    public String getError() {
		return error;
	}

	public double getSampleInterval() {
		return sampleInterval;
	}

	@Override
	public void run()
    {
        // Only error is reset; sampleInterval keeps any earlier value if this run counts no
        // samples.
        error = null;
        long startTime = 0;
        long endTime = 0;
        try {
            int numChannels = serialProperties.getNumChannels();
            		
        	//  Start the serial port thread
        	try (SerialReader serialReader =
        			SerialReaderFactory.createSerialReader(portName, sampleInterval,
        												   null, 1))
        	{
	            if (serialReader != null) {
	            	logger.debug("Created serial reader ({})", portName);
	            	serialReader.setSerialProperties(serialProperties);
	                long currentTime = System.currentTimeMillis();
	                if (serialReader.start()) {
	                    // Collect the amount of data that will allow us to get a reliable sample rate
	                    startTime = 0;
	                    endTime = 0;
	                    // The first wait covers testRunTimeMs from now. If that wait returns a
	                    // positive time and the reader reports a positive start time, a second
	                    // wait runs until startTime + testRunTimeMs, so the window is measured
	                    // from the reader's own start time.
	                    if (!serialReader.isDone()) {
	                        long time = currentTime + testRunTimeMs;
	                        if ((currentTime = UtilFns.waitUntil(time)) > 0 &&
	                            (startTime = serialReader.getStartTime()) > 0) {
	                            time = startTime + testRunTimeMs;
	                            if (!serialReader.isDone()) {
	                                endTime = UtilFns.waitUntil(time);
	                            }
	                        }
	                    }

	                    // The reader is closed before draining, so the loop below reads only
	                    // samples that were already collected. The try-with-resources closes it
	                    // again on exit.
	                    serialReader.close();
	                    
	                    if (endTime > 0) {
	                    	logger.debug("test completed (start={}, end={})",
	                    				 Instant.ofEpochMilli(startTime),
	                    				 Instant.ofEpochMilli(endTime));
	                    }
	                    
	                    error = serialReader.getLastErrorMessage();
	                    if (error != null) {
	                    	logger.warn("serial reader last error message ({})", error);
	                    }

	            		ITimeSample sample = null;
	            		StringBuilder dataText = new StringBuilder();
	                    int count = 0;
	            		// Each pass reads one value per channel and stops at the first null. A
	            		// frame is counted only when its last read returned a sample, so count is
	            		// the number of complete frames. With zero channels sample stays null and
	            		// count stays 0.
	            		do {
	            			int channelIndex = 0;
	            			while (channelIndex < numChannels) {
	            				sample = serialReader.getNextSample(timeout, channelIndex);
	            				if (sample == null)
	            					break;
	            				if (dataText != null) {
		            				if (dataText.length() != 0)
		            					dataText.append(",");
		            				dataText.append((int)sample.getValue());
	            				}
	            				channelIndex++;
	            			}
	            			if (sample != null)
	            				count++;

	            			if (dataText != null) {
	            				if (dataText.length() != 0) {
				                	logger.printf(Level.DEBUG, "[%4d] %s", count, dataText);
				                    dataText.setLength(0);
	            				}
	            			}
	            		} while (sample != null);
	                    if (count != 0) {
	                        double testRunTime = testRunTimeMs / 1000.0;
	                    	// For example, 1985 frames in 20 s gives 0.010076 s, a rate of 99.25,
	                    	// and floor(99.35) = 99, so the interval becomes 1/99. A rate of 99.95
	                    	// rounds up to 100, so rates within 0.1 below a whole number round up
	                    	// and all others are truncated.
	                    	sampleInterval = testRunTime / count;
	                        //	Adjust sample interval to a rounder number when appropriate
		                    double sampleRate = 1 / sampleInterval;
		                    sampleRate = Math.floor(sampleRate + .1);
		                    sampleInterval = 1 / sampleRate;
		                    logger.printf(Level.DEBUG, "%d samples %f seconds",
		                    			  count, sampleInterval);
	                    }
	                } else {
	                	error = serialReader.getLastErrorMessage();
	                	// The reader's last error, if any, is appended after the fixed prefix.
	                	error = "Could not start serial reader" +
	                			(error == null ? "" : ": " + error);
	                	logger.warn(error);
	                }
	            }
	            else {
	            	error = "Could not create serial reader (" + portName + ")";
	            	logger.warn(error);
	            }
        	}
		}
        catch (Exception ex) {
        	// Any exception, including one from creating or closing the reader, is kept as its
        	// toString text; sampleInterval is left as it was.
        	error = ex.toString();
        	logger.warn(error);
        }
	}
}
