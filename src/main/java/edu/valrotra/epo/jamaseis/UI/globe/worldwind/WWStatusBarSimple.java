/*
 * A Swing panel of two equal, centered labels that shows the latitude and longitude under the
 * cursor on a WorldWindow. setEventSource attaches the panel to a window as both position and
 * rendering listener, detaching it from any earlier window first. Each moved event goes through
 * handleCursorPositionChange, which formats both angles with makeAngleDescription. The angleFormat
 * chosen through setAngleFormat decides whether those angles appear as decimal degrees or as
 * degrees-minutes-seconds.
 */
package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.event.RenderingEvent;
import gov.nasa.worldwind.event.RenderingListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A simplified status bar.  Only the mouse's position (latitude and
 * longitude) is displayed.
 **/
public final class WWStatusBarSimple extends JPanel
	implements PositionListener, RenderingListener
{
	private static final long serialVersionUID = 1L;
	private WorldWindow eventSource;
	private String elevationUnit;
	private String angleFormat;

	private final JLabel latDisplay;
	private final JLabel lonDisplay;
	
	private AtomicBoolean showNetworkStatus;

	/**
	 * Key string used as the default elevation unit set in the constructor.
	 */
	private static final String UNIT_METRIC = "gov.nasa.worldwind.StatusBar.Metric";

	public WWStatusBarSimple()
	{
	    // One row with any number of columns, so the two labels split the width equally.
	    super(new GridLayout(1,0));

	    elevationUnit = UNIT_METRIC;
	    angleFormat = "gov.nasa.worldwind.Geom.AngleDD";
	    // Before the first position event the two labels read "Off" and "Globe" side by side.
	    this.latDisplay = new JLabel("Off");
	    this.lonDisplay = new JLabel("Globe");
	    showNetworkStatus = new AtomicBoolean(true);

	    this.latDisplay.setHorizontalAlignment(SwingConstants.CENTER);
	    this.lonDisplay.setHorizontalAlignment(SwingConstants.CENTER);
	    
	    this.add(latDisplay);
	    this.add(lonDisplay);
	}

	public String getAngleFormat()
	{
	    return this.angleFormat;
	}

	public String getElevationUnit()
	{
	    return this.elevationUnit;
	}

	public WorldWindow getEventSource()
	{
	     return this.eventSource;
	 }

	protected void handleCursorPositionChange(PositionEvent event)
	 {
	     Position newPos = event.getPosition();
	     // A null position means the cursor is not over the globe, so the latitude label is
	     // cleared and the longitude label shows "Off-Globe".
	     if (newPos != null)
	     {
	         String las = makeAngleDescription("Lat", newPos.getLatitude());
	         String los = makeAngleDescription("Lon", newPos.getLongitude());
	 
	         latDisplay.setText(las);
	         lonDisplay.setText(los);
	     }
	     else
	     {
	         latDisplay.setText("");
	         lonDisplay.setText("Off-Globe");
	     }
	 }

	public boolean isShowNetworkStatus()
	 {
	     return this.showNetworkStatus.get();
	 }
	
	protected String makeAngleDescription(String label, Angle angle)
	 {
	     String s;
	 
	     // Only the exact DMS key selects degrees-minutes-seconds, and any other string falls back
	     // to decimal degrees. The decimal form pads the number to seven characters, so 5.25 with
	     // label "Lat" gives "Lat  5.2500°".
	     if ("gov.nasa.worldwind.Geom.AngleDMS".equals(this.angleFormat))
	         s = String.format("%s %s", label, angle.toDMSString());
	     else
	         s = String.format("%s %7.4f\u00B0", label, angle.degrees);
	 
	     return s;
	 }

	/**
	 * PositionListener callback fired as the cursor moves over the window; all the work is
	 * delegated so subclasses can override handleCursorPositionChange.
	 */
	public void moved(PositionEvent event)
	 {
	     this.handleCursorPositionChange(event);
	 }

	public void setAngleFormat(String format)
	 {
	     // Null is rejected, but any other string is accepted without validation.
	     if (format == null)
	     {
	         String message = "StringIsNull";
	         throw new IllegalArgumentException(message);
	     }
	 
	     this.angleFormat = format;
	 }
	
	public void setElevationUnit(String unit)
	 {
	     if (unit == null)
	     {
	         String message = "StringIsNull";
	         throw new IllegalArgumentException(message);
	     }
	 
	     this.elevationUnit = unit;
	 }

	public void setEventSource(WorldWindow newEventSource)
    {
	     // Listeners are removed from the old window before being added to the new one, so the
	     // panel never hears from two windows. Passing null detaches the panel completely.
	     if (this.eventSource != null)
	     {
	         this.eventSource.removePositionListener(this);
	         this.eventSource.removeRenderingListener(this);
	     }
	 
	     if (newEventSource != null)
	     {
	         newEventSource.addPositionListener(this);
	         newEventSource.addRenderingListener(this);
	     }
	 
	     this.eventSource = newEventSource;
	 }

	public void stageChanged(RenderingEvent event)
	 {
	     if (!event.getStage().equals("gov.nasa.worldwind.RenderingEvent.BeforeBufferSwap"))
	         return;
	 
	     EventQueue.invokeLater(new Runnable()
	     {
	        public void run()
	        {
	        // NO IMPLEMENTATION
	        } // end of run method
	     }); // end of Runnable class
	 }
} // end of Class
