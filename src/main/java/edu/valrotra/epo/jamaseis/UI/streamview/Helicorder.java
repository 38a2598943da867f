package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * This class maintains the visual UI components for helicorders.
 * 
 */
public final class Helicorder implements IHelicorder {

	public static IHelicorder createHelicorder(int heliIndex, StreamModel streamModel) {
		return new Helicorder(heliIndex, streamModel);
	}

	/** The panel displaying the helicorder. */
	private final HelicorderPanel panel;
	
	/**
	 * Constructor
	 * @param heliIndex Index of the helicorder
	 * @param streamModel The stream model observed by the panel
	 */
	private Helicorder(int heliIndex, StreamModel streamModel) {
		panel = new HelicorderPanel(heliIndex, streamModel);
		// The panel observes both the stream model and the global options for its whole lifetime.
		streamModel.addObserver(panel);
		
		JamaseisOptions options = JamaseisOptions.getInstance();
		options.addObserver(panel);
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	@Override
	public void setDataSource(final DataSource dataSource) {
		
		// Calls from other threads are re-posted to the event thread, so the panel and observer
		// lists only change there. In that case this call returns before the switch happens.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setDataSource(dataSource);
				}
			});
			return;
		}
		
		DataSource oldDataSource = panel.setDataSource(dataSource);
		
		// panel.setDataSource returns the previous source. Unhooking it stops the panel from
		// getting that source's updates.
		if (oldDataSource != null)
			oldDataSource.deleteObserver(panel);

		// A null source only detaches the old one.
		if (dataSource == null)
			return;
		
		dataSource.addObserver(panel);
	}
}
