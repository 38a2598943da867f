package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.seismicdisplay.HelicorderCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisRelativeTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YTimeAxisImage;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.HelicorderDataSource;
import edu.valrotra.epo.jamaseis.streamview.Selection;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * Draws the helicorder of one source slot: a time-of-day axis on the left, a minutes-within-line
 * axis below and the trace of the model's display time in between, with the model's selection
 * over it when it belongs to this slot. A left-button drag on the trace becomes the model's
 * selection and a click clears it; moving the mouse sets the model's mouse time.
 * <p>
 * Notifications only mark the image stale. A background thread builds the next image, at most
 * every REDRAW_INTERVAL ms, and also when the present start moves on or the panel is resized.
 */
public final class HelicorderPanel extends JPanel implements Observer, MouseListener, MouseMotionListener,
   Runnable
{
   private static final long serialVersionUID = 1L;

   private static final Logger logger = JamaseisLog.getLogger(HelicorderPanel.class);

   /** Gap between an axis label and its ticks, as in ImageProvider. */
   private static final int AXISGAP = 4;

   private static final long REDRAW_INTERVAL = 500L;

   /** Alpha of the selection drawn over the trace. */
   private static final int SELECTION_ALPHA = 96;

   /**
    * One built image and where its trace lies, so mouse positions map to the times it shows.
    */
   private static final class Drawing
   {
      private final BufferedImage image;
      private final HelicorderCoordinateTranslator translator;
      private final int plotX;
      private final Dimension plotSize;
      private final long startTime;

      private Drawing(BufferedImage image, HelicorderCoordinateTranslator translator, int plotX,
         Dimension plotSize, long startTime)
      {
         this.image = image;
         this.translator = translator;
         this.plotX = plotX;
         this.plotSize = plotSize;
         this.startTime = startTime;
      }
   }

   private final int heliIndex;
   private final StreamModel streamModel;
   private volatile DataSource dataSource;
   private volatile Drawing drawing;
   private final Object redrawLock = new Object();
   private boolean redraw = true;
   /** The time where the left-button drag started, 0 when there is none. */
   private long dragStartTime;

   public HelicorderPanel(int heliIndex, StreamModel streamModel)
   {
      this.heliIndex = heliIndex;
      this.streamModel = streamModel;
      addMouseListener(this);
      addMouseMotionListener(this);

      final Thread thread = new Thread(this, "Helicorder" + heliIndex);
      thread.setDaemon(true);
      thread.start();
   }

   /**
    * Builds the image of the current source and display time for the current size.
    *
    * @return the drawing, or null when there is no source or no room
    */
   private Drawing createDrawing()
   {
      final DataSource source = dataSource;
      final int width = getWidth();
      final int height = getHeight();
      if (source == null || width <= 0 || height <= 0)
      {
         return null;
      }

      final JamaseisOptions options = JamaseisOptions.getInstance();
      final int numLines = options.getNumLines();
      final int minutesPerLine = options.getTimePerLine();
      final long timePerLine = minutesPerLine * 60000L;
      final long startTime = streamModel.getFirstTimeDisplayed();
      final int tickLength = options.getTickLength();
      final Color axisBackColor = options.getAxisBGColor();
      final Color axisColor = options.getAxisColor();
      final Font font = options.getFont();

      final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
      final Graphics2D g = image.createGraphics();
      final FontRenderContext frc = g.getFontRenderContext();
      // sample labels that reserve the room of the axes, as in ImageProvider
      final Rectangle2D xbounds = new TextLayout("88m", font, frc).getBounds();
      final Rectangle2D ybounds = new TextLayout("88:88", font, frc).getBounds();
      final int yAxisWidth = (int) Math.ceil(ybounds.getWidth()) + tickLength + AXISGAP;
      final int xAxisHeight = (int) Math.ceil(xbounds.getHeight()) + tickLength + AXISGAP;
      final Dimension plotSize = new Dimension(width - yAxisWidth, height - xAxisHeight);
      if (plotSize.width <= 0 || plotSize.height <= 0)
      {
         g.dispose();
         return null;
      }

      // A source with a time offset is shown through its delayed wrapper.
      final DataForm dataForm = source.getDataForm();
      final DataRange dataRange = HelicorderDataSource.getInstance(source).getProcessedRange(startTime,
         startTime + numLines * timePerLine, dataForm);
      final HelicorderImage helicorderImage = new HelicorderImage(plotSize, options, startTime,
         dataForm.getMagnification(), options.getPlotColor(heliIndex), options.getPlotBGColor(),
         options.getPlotZeroLineColor(), dataRange, numLines, minutesPerLine,
         source.getSourceProperties().getDeviceType().getMaxValue());
      final YTimeAxisImage yAxisImage = new YTimeAxisImage(new Dimension(yAxisWidth, plotSize.height), ybounds,
         startTime, numLines, timePerLine, tickLength, axisBackColor, axisColor, font, UnitLocation.NONE);
      final XAxisRelativeTimeImage xAxisImage = new XAxisRelativeTimeImage(
         new Dimension(plotSize.width, xAxisHeight), xbounds, 0, timePerLine, tickLength, axisBackColor,
         axisColor, font, UnitLocation.NONE);

      g.setColor(axisBackColor);
      g.fillRect(0, 0, width, height);
      g.drawImage(yAxisImage.getImage(), 0, 0, null);
      g.drawImage(helicorderImage.getImage(), yAxisWidth, 0, null);
      g.drawImage(xAxisImage.getImage(), yAxisWidth, plotSize.height, null);
      g.dispose();

      return new Drawing(image, helicorderImage.getTranslator(), yAxisWidth, plotSize, startTime);
   }

   /**
    * Maps the mouse position to the time shown there.
    *
    * @param clamp true to take the nearest point of the trace when the mouse is outside it
    * @return the time, or 0 when there is no image or the mouse is outside the trace
    */
   private long getTime(MouseEvent e, boolean clamp)
   {
      final Drawing d = drawing;
      if (d == null)
      {
         return 0L;
      }
      int x = e.getX() - d.plotX;
      int y = e.getY();
      if (clamp)
      {
         x = Math.max(0, Math.min(x, d.plotSize.width - 1));
         y = Math.max(0, Math.min(y, d.plotSize.height - 1));
      }
      else if (x < 0 || x >= d.plotSize.width || y < 0 || y >= d.plotSize.height)
      {
         return 0L;
      }
      return d.translator.screenToTime(new Point(x, y));
   }

   /**
    * A plain click clears the selection.
    */
   @Override
   public void mouseClicked(MouseEvent e)
   {
      if (SwingUtilities.isLeftMouseButton(e))
      {
         streamModel.clearSelection();
      }
   }

   @Override
   public void mouseDragged(MouseEvent e)
   {
      if (dragStartTime != 0L)
      {
         final long time = getTime(e, true);
         streamModel.setSelection(new Selection(heliIndex, dragStartTime, time));
         streamModel.setMouseTime(time);
      }
   }

   @Override
   public void mouseEntered(MouseEvent e)
   {
   }

   @Override
   public void mouseExited(MouseEvent e)
   {
      streamModel.setMouseTime(0L);
   }

   @Override
   public void mouseMoved(MouseEvent e)
   {
      streamModel.setMouseTime(getTime(e, false));
   }

   /**
    * Only a left-button press on the trace starts a selection; the popup trigger belongs to the
    * source panel.
    */
   @Override
   public void mousePressed(MouseEvent e)
   {
      dragStartTime = 0L;
      if (SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger())
      {
         dragStartTime = getTime(e, false);
      }
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
      dragStartTime = 0L;
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      final Drawing d = drawing;
      if (d == null)
      {
         if (dataSource != null)
         {
            requestRedraw();
         }
         return;
      }
      g.drawImage(d.image, 0, 0, null);
      if (d.image.getWidth() != getWidth() || d.image.getHeight() != getHeight())
      {
         requestRedraw();
      }

      final Selection selection = streamModel.getSelection();
      if (selection != null && selection.getIndex() == heliIndex)
      {
         final Color c = JamaseisOptions.getInstance().getSelectionColor();
         g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), SELECTION_ALPHA));
         // the end is exclusive for the translator, so a one-point selection still shows
         for (final Rectangle r : d.translator.getRectangles(selection.getStartTime(), selection.getEndTime() + 1))
         {
            g.fillRect(d.plotX + r.x, r.y, Math.max(r.width, 1), r.height);
         }
      }
   }

   private void requestRedraw()
   {
      synchronized (redrawLock)
      {
         redraw = true;
         redrawLock.notifyAll();
      }
   }

   /**
    * Builds images until the program ends. It waits for a request, or checks every REDRAW_INTERVAL
    * whether the present start has moved on.
    */
   @Override
   public void run()
   {
      try
      {
         while (true)
         {
            synchronized (redrawLock)
            {
               while (!redraw && !isStartMoved())
               {
                  redrawLock.wait(REDRAW_INTERVAL);
               }
               redraw = false;
            }
            try
            {
               drawing = createDrawing();
            }
            catch (RuntimeException ex)
            {
               logger.warn("could not draw helicorder " + heliIndex, ex);
            }
            repaint();
            Thread.sleep(REDRAW_INTERVAL);
         }
      }
      catch (InterruptedException ex)
      {
         // the thread ends
      }
   }

   private boolean isStartMoved()
   {
      final Drawing d = drawing;
      return d != null && d.startTime != streamModel.getFirstTimeDisplayed();
   }

   /**
    * @param newDataSource the source to show, or null
    * @return the source shown before
    */
   public DataSource setDataSource(DataSource newDataSource)
   {
      final DataSource oldDataSource = dataSource;
      dataSource = newDataSource;
      requestRedraw();
      return oldDataSource;
   }

   /**
    * Selection changes only repaint; mouse time changes are ignored; anything else from the model,
    * the source or the options asks for a new image.
    */
   @Override
   public void update(Observable o, Object arg)
   {
      if (arg == StreamModel.updateType.SELECTION_CHANGED || arg == StreamModel.updateType.SELECTION_CLEARED)
      {
         repaint();
      }
      else if (arg != StreamModel.updateType.MOUSE_TIME_CHANGED)
      {
         requestRedraw();
      }
   }
}
