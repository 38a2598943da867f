/*
 * Shows one event record's processed complete data as a trace between two display times, with an
 * amplitude axis on the left and a time axis below, and lets the user drag out a selection that is
 * shaded over the trace. setRecord, setDisplayRange, setVertZoomLevel and resizing all lead to
 * createImages, which rebuilds the three images and the pixel-to-time translator from the current
 * size and font metrics. The mouse handlers and paintComponent act only once that translator and
 * the images exist, so nothing is selected or drawn before a record is set and the panel is shown
 * with room for the trace. Mouse times go to the SelectionViewModel as they change, and the chosen
 * times are read back through the two getters.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.selectionview;

import edu.valrotra.epo.jamaseis.UI.seismicdisplay.IntegerPixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.SeismogramImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisAbsoluteTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YAmpAxisImageSmall;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * The seismogram of the selection view: the record's complete (padded) data, processed with its
 * offset and filter, drawn between the display times with an amplitude and a time axis. The user
 * drags across the trace to choose the selection, which is shaded; the time under the mouse goes to
 * the SelectionViewModel.
 */
public final class SelectionSeismogramPanel extends JPanel
{
   private static final long serialVersionUID = 1L;
   /** Replaces a zero maximum amplitude, as the filter preview does. */
   private static final int DEFAULTAMP = 50;
   /**
    * Extra pixels added to both axis sizes beyond the room for text and ticks.
    */
   private static final int AXISGAP = 12;
   /**
    * Opacity of the selection shading, low enough that the trace stays visible through it.
    */
   private static final float SELECTION_ALPHA = 0.35f;

   private final SelectionViewModel model;
   private EventRecord record;
   /**
    * Set to the record's complete range by setRecord and changed by setDisplayRange; they fix the
    * time span the translator maps onto the trace width.
    */
   private long displayStartTime, displayEndTime;
   /**
    * The selection may reach outside the display range; paintComponent clamps it to the trace.
    */
   private long selectionStartTime, selectionEndTime;
   /**
    * Anchor of the current drag, set on press; each drag step orders it against the current time.
    */
   private long dragStartTime;
   /**
    * Counts taken off the maximum amplitude on each side of the amplitude window.
    */
   private int vertZoomLevel;
   private XAxisAbsoluteTimeImage xAxis;
   private YAmpAxisImageSmall yAxis;
   private SeismogramImage seisImage;
   private IntegerPixelCoordinateTranslator xtrans;

   public SelectionSeismogramPanel(SelectionViewModel model)
   {
      this.model = model;
      setPreferredSize(new Dimension(900, 330));
      addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentResized(ComponentEvent e)
         {
            // A resize keeps the current selection and only rebuilds the images for the new size.
            createImages(false);
         }
      });
      MouseAdapter mouse = new MouseAdapter()
      {
         @Override
         public void mouseDragged(MouseEvent e)
         {
            if (xtrans == null)
            {
               return;
            }
            long t = getTimeAt(e.getX());
            // Ordering anchor and current time keeps start <= end in either drag direction; e.g.
            // anchor 5000 and mouse at 3000 give 3000 to 5000.
            selectionStartTime = Math.min(dragStartTime, t);
            selectionEndTime = Math.max(dragStartTime, t);
            SelectionSeismogramPanel.this.model.setMouseTime(t);
            repaint();
         }

         @Override
         public void mouseMoved(MouseEvent e)
         {
            if (xtrans != null)
            {
               // Moving without a button only reports the time; the selection stays as it is.
               SelectionSeismogramPanel.this.model.setMouseTime(getTimeAt(e.getX()));
            }
         }

         @Override
         public void mousePressed(MouseEvent e)
         {
            if (xtrans == null)
            {
               return;
            }
            // A press starts a new, empty selection at the pressed time, so a click without a drag
            // replaces the old selection.
            dragStartTime = getTimeAt(e.getX());
            selectionStartTime = dragStartTime;
            selectionEndTime = dragStartTime;
            repaint();
         }
      };
      addMouseListener(mouse);
      addMouseMotionListener(mouse);
   }

   /**
    * Rebuilds the axes and the trace, e.g. after the record's offset or filter changed.
    *
    * @param resetSelection true to set the selection back to the record's selected range
    */
   public void createImages(boolean resetSelection)
   {
      EventRecord record = this.record;
      if (record == null)
      {
         return;
      }
      if (resetSelection)
      {
         // Only setRecord asks for this, so a new record starts with its stored selected range.
         DataRange selected = record.getSelectedDataRange();
         selectionStartTime = selected.getFirstTimeStamp();
         selectionEndTime = selected.getLastTimeStamp();
      }
      // A graphics context is needed just to measure the sample labels; it is null while the panel
      // is not displayable, so nothing is built until then.
      Graphics g = getGraphics();
      Dimension size = getSize();
      // An empty or reversed display range gives the translator no time span, so the previous
      // images are left in place.
      if (g == null || displayEndTime <= displayStartTime)
      {
         if (g != null)
         {
            g.dispose();
         }
         return;
      }
      JamaseisOptions options = JamaseisOptions.getInstance();
      int tickSize = options.getTickLength();
      Font f = options.getFont();
      FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
      // Sample labels reserve the axes' room: a clock time for the time axis and a signed
      // five-digit amplitude for the amplitude axis.
      Rectangle2D xbounds = new TextLayout("88:88:88", f, frc).getBounds();
      Rectangle2D ybounds = new TextLayout("-88888", f, frc).getBounds();
      g.dispose();
      // Two text lines, the tick and the gap; e.g. 12 px text and a 5 px tick give 2*12+5+12 = 41
      // px.
      int xAxisHeight = 2 * (int) Math.ceil(xbounds.getHeight()) + tickSize + AXISGAP;
      // Label width plus one text height, tick and gap; e.g. 40 px wide, 12 px high, 5 px tick
      // give 40+12+5+12 = 69 px.
      int yAxisWidth = (int) Math.ceil(ybounds.getWidth()) + (int) Math.ceil(ybounds.getHeight()) + tickSize + AXISGAP;
      Dimension seisSize = new Dimension(size.width - yAxisWidth, size.height - xAxisHeight);
      if (seisSize.width <= 0 || seisSize.height <= 0)
      {
         return;
      }

      // the vertical zoom slider of the selection view is scaled by the raw maximum amplitude
      int maxAmp = (int) record.getCompleteDataRange().maxAmplitude();
      // A flat record would make the window -0 to 0, so it gets a fixed half-height instead.
      if (maxAmp == 0)
      {
         maxAmp = DEFAULTAMP;
      }
      // The drawn trace is the offset- and filter-processed copy, while the scale above comes from
      // the raw data.
      DataRange data = DataRangeUtils.createProcessedDataRange(record.getCompleteDataRange(), record.getDataForm());
      xAxis = new XAxisAbsoluteTimeImage(new Dimension(seisSize.width, xAxisHeight), xbounds, displayStartTime,
         displayEndTime, tickSize, options.getAxisBGColor(), options.getAxisColor(), f, UnitLocation.AXIS);
      // The window shrinks symmetrically; e.g. maximum 1000 and zoom 200 give -800 to 800, with
      // the same values handed to the trace image below.
      yAxis = new YAmpAxisImageSmall(new Dimension(yAxisWidth, seisSize.height), ybounds, -maxAmp + vertZoomLevel,
         maxAmp - vertZoomLevel, tickSize, options.getAxisBGColor(), options.getAxisColor(), f, UnitLocation.AXIS);
      seisImage = new SeismogramImage(seisSize, displayStartTime, displayEndTime, data, maxAmp, vertZoomLevel);
      // Maps the display times onto 0 to the trace width in pixels, for getTimeAt and the
      // selection shading.
      xtrans = IntegerPixelCoordinateTranslator.makeXTranslator(displayStartTime, displayEndTime, seisSize.width);
      repaint();
   }

   public long getSelectionEndTime()
   {
      return selectionEndTime;
   }

   public long getSelectionStartTime()
   {
      return selectionStartTime;
   }

   /**
    * The time at a panel x coordinate, kept inside the trace.
    */
   private long getTimeAt(int x)
   {
      int width = seisImage.getImage().getWidth();
      // Removes the amplitude axis width and clamps to 0..width, so a drag past either end stops
      // at the first or last display time.
      int pixel = Math.max(0, Math.min(width, x - yAxis.getImage().getWidth()));
      return xtrans.pixelToInteger(pixel);
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      Graphics2D g2d = (Graphics2D) g;
      JamaseisOptions options = JamaseisOptions.getInstance();
      g2d.setColor(options.getAxisBGColor());
      g2d.fillRect(0, 0, getWidth(), getHeight());
      if (seisImage == null)
      {
         return;
      }
      // Amplitude axis at the left edge, trace to its right, time axis under the trace.
      int yAxisWidth = yAxis.getImage().getWidth();
      int seisHeight = seisImage.getImage().getHeight();
      g2d.drawImage(yAxis.getImage(), 0, 0, null);
      g2d.drawImage(seisImage.getImage(), yAxisWidth, 0, null);
      g2d.drawImage(xAxis.getImage(), yAxisWidth, seisHeight, null);

      // A selection wholly left or right of the trace ends up with x2 < x1 after clamping and is
      // not shaded.
      int x1 = Math.max(0, xtrans.integerToPixel(selectionStartTime));
      int x2 = Math.min(seisImage.getImage().getWidth(), xtrans.integerToPixel(selectionEndTime));
      if (x2 >= x1)
      {
         // The composite is restored after the fill so anything drawn later with this Graphics is
         // opaque again.
         Composite original = g2d.getComposite();
         g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, SELECTION_ALPHA));
         Color c = options.getSelectionColor();
         g2d.setColor(c);
         // A one-time selection has zero width and is still shown as a 1 px line.
         g2d.fillRect(yAxisWidth + x1, 0, Math.max(1, x2 - x1), seisHeight);
         g2d.setComposite(original);
      }
   }

   /**
    * Shows the data between the two times.
    */
   public void setDisplayRange(long startTime, long endTime)
   {
      displayStartTime = startTime;
      displayEndTime = endTime;
      // The selection is kept; only the shown span changes.
      createImages(false);
   }

   /**
    * Shows the record's complete data with its selected range as the selection.
    */
   public void setRecord(EventRecord record)
   {
      this.record = record;
      DataRange complete = record.getCompleteDataRange();
      displayStartTime = complete.getFirstTimeStamp();
      displayEndTime = complete.getLastTimeStamp();
      // Passing true takes the selection from the record's selected range.
      createImages(true);
   }

   /**
    * The vertical zoom narrows the amplitude window by this many counts on each side.
    */
   public void setVertZoomLevel(int level)
   {
      vertZoomLevel = level;
      // Rebuilds the amplitude axis and trace with the new window; the selection is kept.
      createImages(false);
   }
}
