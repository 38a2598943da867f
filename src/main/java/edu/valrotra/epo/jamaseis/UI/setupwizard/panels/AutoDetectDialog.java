package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Dialog showing an indeterminate progress bar while serial ports are probed for a seismometer. It
 * hides itself once the worker is done.
 */
public final class AutoDetectDialog extends JamaseisDialog implements PropertyChangeListener
{
    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 1L;
	
	private static final int MAXIMUM_PROGRESS_BAR_VALUE = 100;
	private static final int MINIUMUM_PROGRESS_BAR_VALUE = 0;
	
	private AutoDetectionWorker worker;
	
	/**
	 * Constructs an auto detection dialog
	 * @param deviceProperties default device properties
	 * @param serialPorts list of serial ports to search
	 */
	private AutoDetectDialog(IDeviceProperties deviceProperties, Iterable<String> serialPorts)
	{
		initComponents();
		pack();
		// The listener is registered before execute so that the worker's change to the done state
		// is not missed.
		worker = new AutoDetectionWorker(deviceProperties, serialPorts);
		worker.addPropertyChangeListener(this);
		worker.execute();
	}
	
	/**
     * Executes auto detection of seismometers over the serial port.
     * @param deviceProperties default device properties for the first seismometer found
     * @param serialPorts all serial ports found on the platform
     * @return seismometer information list
     */
    public static List<SeismometerInfo> execute(IDeviceProperties deviceProperties, Iterable<String> serialPorts)
    {
        AutoDetectDialog dialog = new AutoDetectDialog(deviceProperties, serialPorts);
        // Returns after the dialog is hidden by propertyChange.
        dialog.setVisible(true);
        return dialog.getResults();
    }
    
    /**
     * Gets the auto detected seismometers results. An empty list is returned if the user canceled the operation or if
     * an error occurred.
     * @return seismometer list
     */
    private List<SeismometerInfo> getResults()
    {
        LinkedList<SeismometerInfo> ret = new LinkedList<SeismometerInfo>();
        // A cancelled worker would throw a CancellationException from get, so an empty list is
        // returned instead.
        if (worker.isCancelled())
        {
            return ret;
        }
        try
        {
            // An interruption or a failure inside the worker falls through to the empty list.
            return worker.get();
        }
        catch (InterruptedException e)
        {
        }
        catch (ExecutionException e)
        {
        }
        return ret;
    }
		
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Any property change, whether state or progress, triggers this test. The dialog hides
		// once the worker is done, after a cancel as well.
		if (worker.isDone())
		{
			this.setVisible(false);
		}
	}
	
	private void initComponents()
	{
		// create cancel button and setup action listener
		JButton cancelButton = new javax.swing.JButton(TextHandler.getInstance().get("CANCEL"));
		cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
            	// cancel(true) interrupts the worker and moves it to the done state; the resulting
            	// state change closes the dialog.
            	worker.cancel(true);
            }
        });
		
		// create a progress bar
		JProgressBar progressBar = new JProgressBar(MINIUMUM_PROGRESS_BAR_VALUE, MAXIMUM_PROGRESS_BAR_VALUE);
		// Indeterminate mode, because the number of ports to probe is not tracked as progress.
		progressBar.setIndeterminate(true);
		
		// build structure into a vertical panel
		JPanel panel = new JPanel();
        panel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(progressBar);
        panel.add(cancelButton);
        
        // re-adding moves the progress bar and cancel button below the label
		panel.add(new JLabel(TextHandler.getInstance().get("DETECTING_DEVICES") + "..."));
		panel.add(progressBar);
		panel.add(cancelButton);		
		getContentPane().add(panel);
	}
}
