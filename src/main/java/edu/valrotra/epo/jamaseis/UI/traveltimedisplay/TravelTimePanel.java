/*
 * Wraps a TravelTimeDisplay and forwards each call to it. The setters and the printing call run on
 * the Swing event dispatch thread: directly if the caller is already on it, otherwise queued with
 * invokeLater, so the call returns before the change takes effect. The getters forward at once on
 * the caller's thread.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import edu.valrotra.epo.jamaseis.UI.MouseLocationDisplay;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for displaying travel-time information.
 * Changes are passed on to the display on the event dispatch thread.
 * 
 */
public final class TravelTimePanel {

	final private TravelTimeDisplay display;
	
	/**
	 * 
	 * @param mouseLocationDisplay The mouse location display to update the mouse location on.
	 */
	public static TravelTimePanel makeTravelTimePanel(
			MouseLocationDisplay mouseLocationDisplay) {
		// The factory always builds an editable display.
		return new TravelTimePanel(mouseLocationDisplay, true);

	}

	private TravelTimePanel( MouseLocationDisplay mouseLocationDisplay, boolean isEditable) {
		display =  new TravelTimeDisplay(mouseLocationDisplay, isEditable);

	}

	/**
	 * Sets if this travel time panel is currently displaying degrees and km information.
	 */
	public void displayDistanceInfo(final boolean displayed) {
		// Off the event dispatch thread the call is queued; on it, the display is updated
		// immediately.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					display.displayDistanceInfo(displayed);	
				}
			});
		} else {
			this.display.displayDistanceInfo(displayed);	
		}
	}
	
	public JComponent getComponent() {
		return this.display.getComponent();
	}
	
	/**
	 * Not moved to the event dispatch thread, so this reads the display's state from whatever
	 * thread calls it.
	 */
	public int getNumDegrees() {
		return this.display.getNumDegrees();
	}
	
	/**
	 * When queued, drawing happens later, so the Graphics passed in must still be usable when the
	 * queued task runs.
	 */
	public void getPrintableImage(final Graphics g) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					display.getPrintableImage(g);
				}
			});
		} else {
			this.display.getPrintableImage(g);
		}
	}
	
	public int getZoom() {
		return this.display.getZoom();
	}
	
	public void setNumDegrees(final int numDegrees) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					display.setNumDegrees(numDegrees);	
				}
			});
		} else {
			this.display.setNumDegrees(numDegrees);	
		}
	}
	
	/**
	 * The record is captured in the queued task, so the display gets whichever record was passed,
	 * even if newer calls follow.
	 */
	public void setRecord(final EventRecord newRecord) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					display.setRecord(newRecord);	
				}
			});
		} else {
			this.display.setRecord(newRecord);	
		}
	}
	
	public void setZoom(final int zoom) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					display.setZoom(zoom);	
				}
			});
		} else {
			this.display.setZoom(zoom);	
		}
	}

	public void updateImage() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					display.updateImage();	
				}
			});
		} else {
			this.display.updateImage();	
		}
	}
}
