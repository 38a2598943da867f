package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import edu.valrotra.epo.jamaseis.UI.MouseLocationDisplay;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.DoublePixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.IntegerPixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisRelativeTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YDegreeAxisImage;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This class contains the fields for rendering the Y degree and X time axis on the send panel.  
 **/
public class TravelTimeDisplay implements ComponentListener, MouseListener, MouseMotionListener, Observer, TravelTimeConst {
	
	/**
	 * The vertical dimension of the area reserved for the graphics
	 */
	private static final int GRAPHIC_BUFFER_SPACE = 60;

    /** The buffer around the panel to allow dragging the seimogram off screen */
    private static final int JPANEL_BUFFER = 50;
	
    /** The space between the axis label text and the axis itself. */
	private static final int LABELBUFFER = 6;
	
    /** The number of milliseconds in one minute. */
	private static final int MILLIS_PER_MIN = 60000;
    
    /** The number of minutes to display on the X axis when the plot is fully zoomed out. */
	private static final double ONE_HUNDRED_MINUTES = 100.0;

    /** The number of pixels on either side of a pick to use for setting and moving picks. */
	private static final int PICKPIXELBUFFER = 3;

    /** The maximum height of the displayed seismogram */
    private static final double SEISMOGRAMMAXHEIGHTPERCENT = 100.0;
	
    /** The button states */  
    private enum ButtonState{
        /** The mouse is down and over a pick */
        DOWNONPICK, 
        /** The mouse is down and over a seismogram */
        DOWNONSEIS,
        /** The mouse button is up */
        UP,
    }
    /** The current state of the mouse buttons. */
    private ButtonState buttonState;
    
	/** The user entry of the number of degrees to display on the degree axis. */
	private volatile int _numDegrees;

	/** The percentage to zoom the scrollpanel size. */
	private volatile int _zoom;
	
	/** The component to display, either the JScrollPane or the JPanel. */
	private final JComponent component;
	
	/**  A reference to the cached data this object characterizes. */
	private DataRange data;
	
	/** The actual wave to be drawn onscreen/printed. */
	private TravelTimeImage graphImage;
	
	/** 
	 * True if the traveltime panel and all of it's displayed info can be edited. 
	 */
	private boolean isEditable;
	
	/** The JPanel that contains the graphics of the display of the travel time. */
	private final JPanel panel;
	
	/** A reference to the mouse location indicator. */
	private final MouseLocationDisplay mouseLocationDisplay;
	
	/** The previous location for the mouse. */
	private Point mousePrevLoc;
	
	/** The current EventRecord. */
	private EventRecord record;
	
	/** The minimum panel size. */
	private final Dimension panelSize = new Dimension();

    /** The panel size may be larger than the visible area */
    private final Dimension panelZoomedSize = new Dimension();
	
	/** The size of each scrollbar. */
	private final Dimension scrollbarSize = new Dimension();
	
	/** The actual scroll panel. */
	private final JScrollPane scrollPane;
	
	/**  The time coordinate translator. */
	private IntegerPixelCoordinateTranslator transX;
	
	/**  The degree coordinate translator. */
	private DoublePixelCoordinateTranslator transY;
	
	/** The relative time axis on the bottom of the Travel Time. */
	private XAxisRelativeTimeImage xAxis;
	
	/** The height of the X axis. */
	private int xAxisHeight;
	
	/** The degree axis on the left side of the Travel Time Display. */
	private YDegreeAxisImage yAxis;
	
	/** The width of the Y axis. */
	private int yAxisWidth;
	
	public TravelTimeDisplay(MouseLocationDisplay mouseLocationDisplay, boolean isEditable) {
		panel = new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g) {
				final Graphics2D g2d = (Graphics2D) g;
				final JamaseisOptions options = JamaseisOptions.getInstance();
				g2d.setColor(options.getAxisBGColor());
				g2d.fillRect(0, 0, getWidth(), getHeight());
				
				// draw nothing for the moment
				if (yAxis == null || xAxis == null)
					return;
				
				// draw axes
				yAxisWidth = yAxis.getImage().getWidth();
				xAxisHeight = xAxis.getImage().getHeight();
				
				final BufferedImage theXAxis = xAxis.getImage();
	    		// The X axis sits at the bottom, right of the Y axis. The Y axis runs from the
	    		// top-left corner.
	    		g2d.drawImage(theXAxis, yAxisWidth, getHeight() - xAxisHeight, null);
	    		
				final BufferedImage theYAxis = yAxis.getImage();
	    		g2d.drawImage(theYAxis, 0, 0, null);
	    		
	    		// draw nothing more than axes if no record
	    		if (record == null)
	    			return;
	    				    		
	    		// draw the seismogram and other Y tides.
				final BufferedImage theTTImage = graphImage.getImage();
				g2d.drawImage(theTTImage, yAxisWidth, 0, null);
			}
		};
        
        // Only an editable view gets scrollbars and mouse handling. Otherwise the bare panel is
        // shown.
        if (isEditable) {
            scrollPane = new JScrollPane(
                panel, 
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
        );
        component = scrollPane;
        } else {
            scrollPane = null;
            component = panel;
        }
        this.mouseLocationDisplay = mouseLocationDisplay;
		// Defaults are the full 180 degrees at 1:1 zoom.
		saveNumDegrees(180);
		saveZoom(100);
		this.isEditable = isEditable;
		if (isEditable) {
            scrollPane.addComponentListener(this);
			panel.addMouseListener(this);
			panel.addMouseMotionListener(this);
		}
	}

	/** Clears the position displayed by the mouse location display. */
	private final void clearMouseLocation() {
		mouseLocationDisplay.setTime(0L);
	}
	
	/** A method required by ComponentListener. */
	public void componentHidden(ComponentEvent e) { }
	
	/** A method required by ComponentListener. */
	public void componentMoved(ComponentEvent e) { }

	/** A method required by ComponentListener that causes the screen image to be regenerated. */
	public void componentResized(ComponentEvent e) {
        // Set the size of the JPanel
        if (scrollPane != null) {
            // The scrollbar thickness is measured once, on the first resize, as scroll pane size
            // minus panel size. It is then reused.
            if (scrollbarSize.width == 0) {
                scrollbarSize.width = scrollPane.getWidth() - panel.getWidth();
                scrollbarSize.height = scrollPane.getHeight() - panel.getHeight();
            }
            // The unzoomed panel size is the scroll pane size less the scrollbars.
            panelSize.width = scrollPane.getWidth();
            panelSize.height = scrollPane.getHeight();
            panelSize.width -= scrollbarSize.width;
            panelSize.height -= scrollbarSize.height;
            updateSize();
        }
		makeImage();
    }
	
	/** A method required by ComponentListener. */
	public void componentShown(ComponentEvent e) { }
	
	/** Sets the record to display distance information. */
	public void displayDistanceInfo(boolean displayed) {
		// Requires a record to be set.
		this.record.setDistanceDisplayed(displayed);
		makeImage();
	}

	/** Returns the component to display. */
	public JComponent getComponent() {
		return component;
	}
	
	/** A convenience method to the graphics from the enclosing JPanel. */
	private Graphics getGraphics() {
		return panel.getGraphics();
	}

	/** A convenience method to get the height from the enclosing JPanel. */
	private int getHeight() {
		return panel.getHeight();
	}
	
	/** Retrieves the number of degrees the Y-axis displays. */
	public int getNumDegrees() {
		return _numDegrees;
	}
    
    /** Retrieves the pick nearest the specified X coordinate.
     * 
     * Returns null if the user did not click by a pick.
     * 
     * @param x The X coordinate of the mouse on the plot in pixels.
     * 
     * @return The location of the pick in system milliseconds, null otherwise.
     * 
     */
    private Long getPick(int x) {
        // A pick matches anywhere within 3 px either side of x, converted to seismogram time.
        final int lower = x - PICKPIXELBUFFER;
        final int upper = x + PICKPIXELBUFFER;
        // x is plot-relative. Points within PICKPIXELBUFFER of the right edge never match a pick.
        if (x > (getWidth() - yAxisWidth - PICKPIXELBUFFER))
            return null;
        final long lowerSeis = pixelToSeisTime(lower);
        final long upperSeis = pixelToSeisTime(upper);
        return record.getPick(lowerSeis, upperSeis);
        
    }
    
    /** Renders travel time and axes for printing. */
    public void getPrintableImage(Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;
        final JamaseisOptions options = JamaseisOptions.getInstance();
        g2d.setColor(options.getAxisBGColor());
        // Printing shifts everything down by GRAPHIC_BUFFER_SPACE, leaving that strip above the
        // plot.
        g2d.fillRect(0, GRAPHIC_BUFFER_SPACE, getWidth(), getHeight());
        
        // draw nothing for the moment
        if (yAxis == null || xAxis == null)
            return;
        
        // draw axes
        yAxisWidth = yAxis.getImage().getWidth();
        xAxisHeight = xAxis.getImage().getHeight();
        
        final BufferedImage theXAxis = xAxis.getImage();
        g2d.drawImage(theXAxis, yAxisWidth, getHeight() - xAxisHeight + GRAPHIC_BUFFER_SPACE, null);
        
        final BufferedImage theYAxis = yAxis.getImage();
        g2d.drawImage(theYAxis, 0, GRAPHIC_BUFFER_SPACE, null);
        
        // draw nothing more than axes if no record
        if (record == null)
            return;
        
        // draw the seismogram.
        final BufferedImage theTTImage = graphImage.getImage();
        g2d.drawImage(theTTImage, yAxisWidth, GRAPHIC_BUFFER_SPACE, null);
    }
    
	/** A convenience method to the width from the enclosing JPanel. */
	private int getWidth() {
		return panel.getWidth();
	}
	
	/** 
	 * Gets panel independent X pixel coordinate of the mouse.
	 * @param p The location of the current mouse event.
	 * @return The X coordinate in pixels of the mouse event referenced to the left (absolute zero).
	 */
	private int getX(Point p) {
		// Converts a panel x to a plot x by removing the Y axis width.
		return p.x - yAxisWidth;
	}
	
	/** Gets the current display percentage. */
	public int getZoom() {
		return _zoom;
	}
	
	/**
	 * This method returns true if the specified point obtained from a mouse event is on an axis.
	 * @param p The Point where the mouse is located for the event.
	 * @return True if the point is on an axis, false otherwise.
	 */
	private boolean isOnAxis(Point p) {
		if (p.x < yAxisWidth)
			return true;
		// Points below the plot's bottom edge belong to the X axis.
		if (p.y > (getHeight() - xAxisHeight))
			return true;
		return false;
	}
	
	/** 
	 * Generates data structures needed for final image generation.
	 */
	private void makeGraphics() {
		// Skipped until the panel has a width, because the axis and image sizes below would be
		// zero or negative.
		if (getWidth() == 0) {
			return;
		}
		if (record == null) {
			return;
		}
		
		int numDegrees;
		
		// An editable view keeps the user's degree count. Otherwise the count follows the record's
		// distance and is stored back.
		if (isEditable || record == null) {
			numDegrees = getNumDegrees();
		} else {
            final double distance = record.getDegreeDistance();
            // The distance is doubled before truncating, so 37.8 degrees gives 75.6, then 75,
            // clamped to 5..180.
            numDegrees = (int) (distance * 2);
            if (numDegrees < 5)
                numDegrees = 5;
            if (numDegrees > 180)
                numDegrees = 180;
            // The time span of the axis is numDegrees * 100/180 minutes. If the seismogram's time
            // plus one minute passes that span, the full 180 degrees is shown. For example, at 90
            // degrees the span is 50 minutes, so a location past 49 minutes forces 180.
            if (record.getSeismogramTimeLocation() + MILLIS_PER_MIN > (numDegrees * (SEISMOGRAMMAXHEIGHTPERCENT/180) * MILLIS_PER_MIN))
                numDegrees = 180;
			saveNumDegrees(numDegrees);
		}
		// Time axis upper bound in ms. For example, 90 degrees gives 100 * 90/180 = 50 minutes =
		// 3,000,000 ms. The double constant keeps the division from truncating.
		final long timeUB = (long) (ONE_HUNDRED_MINUTES * numDegrees/180 * MILLIS_PER_MIN);
		
		// Establish axes
		final JamaseisOptions options = JamaseisOptions.getInstance();
		final Font f = options.getFont();
		final Graphics g = getGraphics();
		final FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
		g.dispose();
		
		// The bounds of these sample strings set the label space reserved on each axis.
		final TextLayout xLabel = new TextLayout("88", f, frc);
		final TextLayout yLabel = new TextLayout("158", f, frc);
		
		final Rectangle2D xbounds = xLabel.getBounds();
		final Rectangle2D ybounds = yLabel.getBounds();

		final int ylabelWidth = (int) Math.ceil(ybounds.getWidth());
		final int ylabelHeight = (int) Math.ceil(ybounds.getHeight());
		final int xlabelHeight = (int) Math.ceil(xbounds.getHeight());
		
		// Axis width and height are the sum of label size, tick length and LABELBUFFER. They must
		// be set before the axes and translators are built below.
		yAxisWidth = ylabelWidth + ylabelHeight + options.getTickLength() + LABELBUFFER;
		xAxisHeight = xlabelHeight + xlabelHeight + options.getTickLength() + LABELBUFFER;
		
		xAxis = new XAxisRelativeTimeImage(
			new Dimension(getWidth() - yAxisWidth, xAxisHeight), xbounds, 
			0, timeUB, options.getTickLength(), 
			options.getAxisBGColor(), options.getAxisColor(), f, UnitLocation.AXIS
        );
		yAxis = new YDegreeAxisImage(
			new Dimension(yAxisWidth, getHeight() - xAxisHeight), ybounds, 
			0, numDegrees, options.getTickLength(), 
			options.getAxisBGColor(), options.getAxisColor(), f, UnitLocation.AXIS
        );

		// Get translators
		transX = IntegerPixelCoordinateTranslator.makeXTranslator(0, timeUB, getWidth() - yAxisWidth);
		transY = DoublePixelCoordinateTranslator.makeYTranslator(0, numDegrees, getHeight() - xAxisHeight);
		
		if (record == null)
			return;
		
		graphImage = new TravelTimeImage(
			timeUB, numDegrees, 
			getWidth() - yAxisWidth, getHeight() - xAxisHeight, 
			record, isEditable, record.isDistanceDisplayed()
        );
	}
	
	/**
	 * This method is responsible for re-rendering the graphics on the screen.
	 */
	private void makeImage() {
		makeGraphics();
		repaint();
	}

	/**
	 * This method watches for mouse clicks in order to register picks.  
	 * Current, only double clicks are registered as a click during the 
	 * picking process often results in the program thinking the user 
	 * wishes to drag the seismogram instead.
	 */
	public void mouseClicked(MouseEvent e) {
		if (this.record == null)
			return;
		final Point p = e.getPoint();
		final int clickCount = e.getClickCount();
		// A double click removes the pick near x if there is one, otherwise it adds a pick at x.
		if (clickCount == 2) {
			if (isOnAxis(p))
				return;
			final int x = getX(p);
			if (!removePick(x)) {
				final long pickInSeisTime = pixelToSeisTime(x);
				record.addPick(pickInSeisTime);
			}
		}
		repaint();
	}

	/**
	 * This method is responsible for moving the seismogram or pick that was selected.
	 */
	public void mouseDragged(MouseEvent e) {
		if (this.record == null)
			return;
		
		if (mouseLocationDisplay != null) {
			updateMouseLocation(e);
		}
		
		final Point p = e.getPoint();
		if (isOnAxis(p)) {
			return;
		}
		
		if (p.x > getWidth())
			return;
		
		if (buttonState == ButtonState.DOWNONPICK) {
			// Moves are applied step by step from the last drag position, so each event moves the
			// pick only by the latest delta.
			movePick(getX(mousePrevLoc), getX(p));
			mousePrevLoc = p;
		} else if (buttonState == ButtonState.DOWNONSEIS) {
			// The previous location is updated before moveSeis. A step that moveSeis rejects is
			// therefore dropped rather than carried into the next drag.
			final Point vector = new Point(p.x - mousePrevLoc.x, p.y - mousePrevLoc.y);
			mousePrevLoc = p;
			moveSeis(vector);
		}
		
		repaint();
	}
	
	/** Methods required to use MouseListener */
	public void mouseEntered(MouseEvent e) { }
	
	/** This method will clear the mouse location. */
	public void mouseExited(MouseEvent e) {
		if (this.record == null)
			return;
		if (mouseLocationDisplay != null) {
			clearMouseLocation();
		}
	}

	/** 
	 * This method updates the mouse location on the axis display.
	 */
	public void mouseMoved(MouseEvent e) {
		if (this.record == null) {
			return;
		}
		
		if (mouseLocationDisplay != null)
			updateMouseLocation(e);
	}

	/** 
	 * This method sets the buttonState based on the location the user 
	 * presses the mouse.  Picks are preferred over seismograms. 
	 */
	public void mousePressed(MouseEvent e) {
		if (this.record == null)
			return;
		final Point p = e.getPoint();
		if (!isOnAxis(p)) {
			final int x = getX(p);
			final Long pick = getPick(x);
			if (pick != null) {
					buttonState = ButtonState.DOWNONPICK;
					mousePrevLoc = p;
			}else if (graphImage.isOnSeis(new Point(x, p.y))) {
				buttonState = ButtonState.DOWNONSEIS;
				mousePrevLoc = p;
			}
		}			
		repaint();
	}

	/** This method updates the button state.  Picks and seismograms are no longer selected. */
	public void mouseReleased(MouseEvent e) {
		// Any release ends a pick or seismogram drag.
		buttonState = ButtonState.UP;
		repaint();
	}
	
	/**
	 * This method moves a pick or set of picks that have fallen within a 
	 * specified buffer by placing all picks in the buffer at the same 
	 * location the pick currently selected has moved to.
	 * @param from The location to move the pick from.
	 * @param to The location to move the pick to.
	 */
	private void movePick(int from, int to ) {
		// Drags ending within 6 px of the plot's right edge are ignored.
		if (to > getWidth() - yAxisWidth - 6)
			return;
		final int lower = from - PICKPIXELBUFFER;
		final int upper = from + PICKPIXELBUFFER;
		final long lowerSeisTime = pixelToSeisTime(lower);
		final long upperSeisTime = pixelToSeisTime(upper);
		final long atSeisTime = pixelToSeisTime(from);
		final long toInSeisTime = pixelToSeisTime(to);
		
		// Check for pick at the place we are moving
		final boolean isMovingPick = record.pickIsAtTime(atSeisTime);
		if (isMovingPick) {
			record.movePickAtTime(atSeisTime, toInSeisTime);
		} else {
			record.movePickInRange(lowerSeisTime, upperSeisTime, toInSeisTime);
		}
	}
	
	/**
	 * This method is responsible for keeping the seismogram data
	 * within the range of valid data when it is being moved.
	 * @param vector The pixels to move x and y.
	 */
	private void moveSeis(Point vector) {
		final int pixelsToMoveX = vector.x;
		final int pixelsToMoveY = vector.y;

		int seisLocPixX = transX.integerToPixel(record.getSeismogramTimeLocation());
		int seisLocPixY = transY.doubleToPixel(record.getDegreeDistance());

		// Do not permit the seismogram to be moved such that it is not partially visible.
		seisLocPixX += pixelsToMoveX;
		seisLocPixY += pixelsToMoveY;
		// The seismogram must keep at least JPANEL_BUFFER px inside the plot on each side
		// horizontally. Its top must stay within the plot vertically. A rejected move leaves the
		// location unchanged.
		if (seisLocPixX + JPANEL_BUFFER > getWidth() - yAxisWidth) {
			return;
		}
		if (seisLocPixX + graphImage.getSeisBIWidth() < JPANEL_BUFFER) {
			return;
		}
		if (seisLocPixY > (getHeight() - xAxisHeight))
			return;
		if (seisLocPixY < 0)
			return;

		record.setSeismogramLocation(
			transX.pixelToInteger(seisLocPixX),
			transY.pixelToDouble(seisLocPixY)
		);
	}
	
	private long pixelToSeisTime(int x) {
        final long axisTime = transX.pixelToInteger(x);
		// NOTE: This assumes that the earth model data starts at time zero!  Otherwise this mapping fails.
        final long seisTime = ((data.getFirstTimeStamp() - record.getSeismogramTimeLocation()) + axisTime);
        return seisTime;				
    }
	
	/** This method regenerates the buffered graphics image. */
	private void remakeImage() {
		// remake graphImage
		graphImage.remakeImage();
		repaint();
	}
	
	/** Removes the indicated pick. */
	private boolean removePick(int x) {
		// Returns whether the record reports a pick removed near x.
		return record.removePick(getPick(x));
	}

	/** 
	 * This method registers a repaint request for global usage.
	 */
	private void repaint() {
		component.repaint();
	}
	
	/** 
	 * This method saves a new value for the number of degrees 
	 * displayed on the Y Axis. 
	 */
	private void saveNumDegrees(int numDegrees) {
		_numDegrees = numDegrees;
	}
	
	/** 
	 * This method saves the new zoom factor in a thread safe manner. 
	 */
	private void saveZoom(int zoom) {
		_zoom = zoom;
	}
	
	/** 
	 * This method is required so that when the number of degrees 
	 * displayed on the degree axis is changed, the display gets 
	 * regenerated.
	 * @param numDegrees The number of degrees to display.
	 */
	public void setNumDegrees(int numDegrees) {
		saveNumDegrees(numDegrees);
		makeImage();
	}
	
    /**
     * Sets the event record to use with this view. 
     * 
     * @param newRecord The record to use with this view.
     */    
    public void setRecord(EventRecord newRecord) {
    	// Detaching from the old record stops its changes from reaching this view.
    	if (record != null)
    		record.deleteObserver(this);
    	
        if (newRecord == null) {
            this.record = null;
            this.data = null;
            this.graphImage = null;
    		makeImage();
            return;
        }

        this.record = newRecord;
		this.data = DataRangeUtils.createProcessedDataRange(
            newRecord.getSelectedDataRange(), newRecord.getDataForm()
        );
	
		int numDegrees;
		if (!newRecord.isDistanceComputed()) {
			long recordLength = data.getLastTimeStamp() - data.getFirstTimeStamp();
			long graphWidth = recordLength;

			// Axis span scales with record length, with 100 minutes mapping to 180 degrees. For
			// example, a 50 minute record (3,000,000 ms) gives 3,000,000 * 180 / 6,000,000 = 90
			// degrees. The result is clamped to 5..180.
			numDegrees = (int) (((double) graphWidth * 180) / (ONE_HUNDRED_MINUTES * MILLIS_PER_MIN));
			if (numDegrees < 5)
				numDegrees = 5;
			if (numDegrees > 180)
				numDegrees = 180;
			// Places the seismogram at half the degree span, at a time of twice the record length
			// per degree. For example, 3,000,000 ms over 90 degrees gives 2 * 33,333 = 66,666 ms
			// at 45 degrees. The 5 degree floor keeps the divisor above zero.
			newRecord.setSeismogramLocation(2 * (recordLength / numDegrees), numDegrees / 2);
		} else {
			// Automatically display only one wave if the distance has been computed.
			numDegrees = (int) (newRecord.getDegreeDistance()) * 2;
			if (numDegrees < 5)
				numDegrees = 5;
			if (numDegrees > 180)
				numDegrees = 180;
		}
		saveNumDegrees(numDegrees);
    	makeImage();
        // The observer is added after the location is set above, so that change does not trigger a
        // second redraw.
        record.addObserver(this);
    }
    
	/** 
	 * This method is required so that when the zoom value is 
	 * changed, the display gets scaled.
	 * @param zoom 100 = 1:1, 200 = 2:1, 50 = 1:2, etc.
	 */
	public void setZoom(int zoom) {
		saveZoom(zoom);
		updateSize();
		makeImage();
	}
	
	/** Handles the update on the event dispatch thread. */
	public void update(final Observable o, final Object arg) {
		// Observable notifications can arrive on any thread. Image and repaint work is moved onto
		// the Swing event dispatch thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { updateNow(o, arg); } } );
		} else {
			updateNow(o, arg);
		}
	}
	
	/** Causes regeneration of vector graphics for the image. */
	public void updateImage() {
		// Rebuilds the images without requesting a repaint.
		makeGraphics();
	}
	
	/**
	 * Updates the position of the mouse location indicator, if possible.
	 * @param e The MouseEvent the registered the mouse move
	 */
	private void updateMouseLocation(MouseEvent e) {
		final Point p = e.getPoint();
		if (isOnAxis(p) || (p.x > getWidth()) || (p.y < 0)) {
			clearMouseLocation();
		} else {
			final int x = getX(p);
			mouseLocationDisplay.setTime(pixelToSeisTime(x));
		}
	}

	/**
	 * Registers actual updating of this object.
	 */
	private void updateNow(Observable o, Object arg) {
		if (arg instanceof EventRecord.ChangeType) {
			switch((EventRecord.ChangeType) arg) {
				case WAVES:
				case PICK:
				case DEPTH:
					remakeImage();
					break;
				case SEISLOC:
					// A non-editable view derives its degree span from the seismogram location, so
					// the axes are rebuilt. An editable view keeps its axes and redraws only the
					// image.
					if (!isEditable)
						makeImage();
					else
						remakeImage();
					break;
				case SELECTION:
				case CALCULATIONS:
				case DATAFORM:
					makeImage();
					break;
			}
		}
	}

	/** 
	 * Updates the size of the JPanel part of this display.
	 */
	private void updateSize() {
        // Only resize if size has been set
        if (panelSize.width == 0)
            return;
        
        final int zoom = getZoom();
		// Integer scaling. For example, an 800 px width at zoom 150 gives 1200 px, and at zoom 50
		// gives 400 px.
		panelZoomedSize.width = panelSize.width * zoom / 100;
		panelZoomedSize.height = panelSize.height * zoom / 100;
			     
		// The minimum stays at the unzoomed size, so zooming below 100 cannot shrink the panel
		// under the visible area.
		panel.setMinimumSize(panelSize);
		panel.setPreferredSize(panelZoomedSize);
		panel.setSize(panelZoomedSize);
	}
}
