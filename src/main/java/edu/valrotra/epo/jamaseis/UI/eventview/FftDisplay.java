/*
 * Shows the Fourier spectrum of a data segment in a dialog. The constructor copies the segment's
 * samples into a float array, computes their mean and the sample interval, and hands them to
 * FftData and FftChart. A combo box below the chart switches the chart between the FftType views,
 * starting with Frequency. createDialog wraps the panel in a non-resizable dialog, and showDialog
 * displays that dialog and disposes of it on close.
 */
package edu.valrotra.epo.jamaseis.UI.eventview;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.datamanager.ISegment;
import edu.valrotra.epo.jamaseis.fft.FftData;
import edu.valrotra.epo.jamaseis.fft.FftType;
import edu.valrotra.epo.jamaseis.fft.ui.FftChart;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class FftDisplay {

	public static JDialog createDialog(ISegment segment, Window owner,String title) {
		JDialog dialog = JamaseisDialog.createDialog(owner, title, true);
		dialog.setResizable(false);
		FftDisplay fftDisplay = new FftDisplay(segment);
		dialog.getContentPane().add(fftDisplay.getComponent());
		dialog.pack();
		return dialog;
	}
	
	public static String getDefaultTitle() {
		return TextHandler.getInstance().get("FFT");
	}

	public static void showDialog(ISegment segment, Window owner,String title) {
		JDialog dialog = createDialog(segment, owner,title);
		// Each call builds a new dialog, so disposing of it on close releases it instead of only
		// hiding it.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

	private final JPanel panel;

	public FftDisplay(ISegment segment) {

		// The mean is total / length in float arithmetic, so a segment with no samples yields NaN
		// as its mean.
		int numSamples = segment.getNumSamples();
		float[] fdata = new float[numSamples];
		float total = 0;
		for (int i = 0; i < fdata.length; i++) {
			// Copy the samples and sum them up for the mean.
			float sample = segment.getSample(i);
			total += sample;
			fdata[i] = sample;
		}
		// For example, a delta of 10 becomes 0.01 here.
		double deltaSec = segment.getDelta() / 1000.0;
		float mean = total / fdata.length;
		FftData fftData = new FftData(fdata, deltaSec, mean);

		final JComboBox<FftType> typeComboBox = new JComboBox<FftType>(FftType.values());
		typeComboBox.setEditable(false);
		typeComboBox.setSelectedItem(FftType.Frequency);
		final FftChart chart = new FftChart(fftData);
		// The chart's initial type is read back from the combo box, so the chart and the selector
		// start out agreeing.
		chart.setType(typeComboBox.getItemAt(typeComboBox.getSelectedIndex()));

		JPanel chartPanel = chart.getPanel();
		this.panel = new JPanel(new BorderLayout());
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(chart.getBackground());
		bottomPanel.add(typeComboBox);
		this.panel.add(chartPanel, BorderLayout.CENTER);
		this.panel.add(bottomPanel, BorderLayout.SOUTH);
		typeComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chart.setType(typeComboBox.getItemAt(typeComboBox.getSelectedIndex()));
			}
		});
	}

	public JComponent getComponent() {
		return this.panel;
	}
}
