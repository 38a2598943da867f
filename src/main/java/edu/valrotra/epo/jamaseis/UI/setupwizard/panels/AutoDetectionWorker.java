package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.SerialReaderTest;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * A seismometer auto detection worker.
 */
public final class AutoDetectionWorker extends SwingWorker<List<SeismometerInfo>,Void>
{
    /**
     * The default device properties
     */
    private final IDeviceProperties deviceProperties;
    
    /**
     * The parent component
     */
    private Component parent = null;
    
    /**
     * All serial ports on the platform
     */ 
    private final Iterable<String> serialPorts;
    
	/**
	 * Constructs an auto detection worker
	 * @param deviceProperties device properties
	 * @param serialPorts all serial ports to search
	 */
	public AutoDetectionWorker (IDeviceProperties deviceProperties, Iterable<String> serialPorts)
	{
		this.deviceProperties = deviceProperties;
		this.serialPorts = serialPorts;
	}
	
	/**
     * Performs the detection.
	 * {@inheritDoc}
	 */
	@Override
    public List<SeismometerInfo> doInBackground()
    {
        LinkedList<SeismometerInfo> ret = new LinkedList<SeismometerInfo>();
        
        // iterate over the serial ports
        for (String serialPort : serialPorts)
        {
            // isDone becomes true after a cancel, so probing stops between ports. A probe already
            // under way is not stopped by this test.
            if (isDone())
            {
                break;
            }
            
            // test the current device on the current serial port
            IDeviceProperties testedDeviceProperties = SerialReaderTest.getTestedDeviceProperties(parent, deviceProperties, serialPort, null);
            
            // device was found, add it with the serial port it was found on
            if (testedDeviceProperties != null)
            {
                ret.add(new SeismometerInfo(testedDeviceProperties, serialPort));
                // The search stops at the first port where a device is found, so the list holds at
                // most one entry. It is empty when no device answers.
                break;
            }
        }

        return ret;
    }
}
