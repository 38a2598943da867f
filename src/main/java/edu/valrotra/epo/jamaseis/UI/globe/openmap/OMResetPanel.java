/*
 * Swing panel with two buttons that sits in the OpenMap tool panel. Each button's action command
 * routes back to the owning OMGlobePanel, which restores its saved center or its saved scale. The
 * tooltips add the map's current center or scale at the moment they are shown. The key field and
 * getFace serve OpenMap's Tool interface.
 */
package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import com.bbn.openmap.gui.OMComponentPanel;
import com.bbn.openmap.gui.Tool;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Buttons which reset the current zoom and focus after the user has moved and
 * zoomed the global map
 *
 */
public class OMResetPanel extends OMComponentPanel implements ActionListener, Tool {

	private static final long serialVersionUID = 1L;

	/**
	 * The action command is set to the button text, so actionPerformed can switch on the same
	 * constants that label the buttons.
	 */
	private abstract class AbstractResetButton extends JButton {
		private static final long serialVersionUID = 1L;
		
		AbstractResetButton(String text, String toolTipText) {
			super(text);
			setActionCommand(text);
			setToolTipText(toolTipText);
		}
	}
	
	protected String key;
	/** the global map panel */
	private final OMGlobePanel globePanel;
	
	private class ResetCenterButton extends AbstractResetButton {
		private static final long serialVersionUID = 1;
		
		ResetCenterButton() {
			super(OMResetPanel.AC_RESET_CENTER, "Reset map center");
		}

		/**
		 * Built each time Swing asks for the tooltip, so it shows the current center. A null base
		 * tooltip stays null.
		 */
		@Override
		public String getToolTipText() {
			String str = super.getToolTipText();
			if (str != null) {
				str += " (" + globePanel.getCenterText() + ")";
			}
			return str;
		}

		@Override
		public void setToolTipText(String str) {
			super.setToolTipText(str);
		}
	}
	
	private class ResetZoomButton extends AbstractResetButton {
		private static final long serialVersionUID = 1;
		
		ResetZoomButton() {
			super(OMResetPanel.AC_RESET_ZOOM, "Reset map zoom");
		}

		/**
		 * Like the center button, but it appends the current map scale, for example "Reset map
		 * zoom (12,345,679)".
		 */
		@Override
		public String getToolTipText() {
			String str = super.getToolTipText();
			if (str != null) {
				str += " (" + globePanel.getScaleText() + ")";
			}
			return str;
		}

		@Override
		public void setToolTipText(String str) {
			super.setToolTipText(str);
		}
	}
	
	public OMResetPanel(OMGlobePanel globePanel) {
		super();
		this.key = defaultKey;
		this.globePanel = globePanel;
		
		JButton resetViewButton = new ResetCenterButton();
		resetViewButton.addActionListener(this);

		JButton resetZoomButton = new ResetZoomButton();
		resetZoomButton.addActionListener(this);

		add(resetViewButton);
		add(resetZoomButton);
	}
	
	/**
	 * Performs the user's action based on what they selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		
		// A command of "Reset Zoom" calls setScale and "Reset Center" calls setCenter; any other
		// command does nothing.
		switch (s) {
		case AC_RESET_CENTER:
			globePanel.setCenter();
			break;
		case AC_RESET_ZOOM:
			globePanel.setScale();
			break;
		}
	}
	
	/**
	 * The panel itself is the component the tool panel displays.
	 */
	public Container getFace() {
		return this;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String aKey) {
		key = aKey;
	}
	
	/**
	 * Starting value of key, which setKey can replace.
	 */
	public static final String defaultKey = "omreset";
	private static final String AC_RESET_CENTER = "Reset Center";
	private static final String AC_RESET_ZOOM = "Reset Zoom";
}
