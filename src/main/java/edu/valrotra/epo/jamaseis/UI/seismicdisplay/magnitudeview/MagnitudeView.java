/*
 * Lets the user measure a magnitude by placing two markers on a working copy of an event record.
 * setEventRecord makes the copy, registers this view as its observer and builds the panel images.
 * A mouse press picks the nearer marker and a press or drag moves it through setLeftLine or
 * setRightLine. The copy then notifies update, which refreshes the labels and repaints. OK hands
 * the copy's results and a snapshot of the panel to the caller's record. OK, Cancel and any hiding
 * of the dialog all end in clearEventRecord, which detaches the copy.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.magnitudeview;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.DoublePixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.IntegerPixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.SeismogramImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.UnitLocation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.XAxisAbsoluteTimeImage;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels.YAmpAxisImageSmall;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.eventview.IEventRecord;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal dialog computing the magnitude of an AS-1 record. It shows the record's selection (with its
 * offset) and two marker lines: the user drags the left one onto the peak whose amplitude is
 * measured and the right one onto the next peak, so their spacing is the period. The markers and
 * the body-wave or surface-wave choice are made on a copy of the record; OK copies them back
 * together with an image of the seismogram for the report.
 */
public final class MagnitudeView implements Observer
{
   /** Half width, in pixels, of the window searched for the largest sample around the mouse. */
   private static final int SEARCH_PIXELS = 3;
   /**
    * Padding in pixels added to the computed height of the x axis and to the width of the y axis.
    */
   private static final int AXISGAP = 12;
   /**
    * Amplitude range used when the selection's peak truncates to 0, for example any peak below 1
    * count, so the axis and the y translator still get a nonzero span of -50..50.
    */
   private static final int DEFAULTAMP = 50;

   /**
    * The selection with its axes and the two marker lines.
    */
   private final class MagnitudePanel extends JPanel
   {
      private static final long serialVersionUID = 1L;
      /**
       * The axes, the seismogram and both translators are replaced together in createImages and
       * stay null until it first succeeds, so checking xtrans for null covers all five.
       */
      private XAxisAbsoluteTimeImage xAxis;
      private YAmpAxisImageSmall yAxis;
      private SeismogramImage seisImage;
      /**
       * Maps timestamps from the selection's first to its last sample onto 0..width of the
       * seismogram image.
       */
      private IntegerPixelCoordinateTranslator xtrans;
      /**
       * Maps amplitudes -maxAmp..maxAmp onto the seismogram image's height.
       */
      private DoublePixelCoordinateTranslator ytrans;
      /** true while the left marker is dragged, false for the right one */
      private boolean movingLeft;

      private MagnitudePanel()
      {
         setPreferredSize(new Dimension(900, 400));
         addComponentListener(new ComponentAdapter()
         {
            @Override
            public void componentResized(ComponentEvent e)
            {
               // The images are sized to the panel, so every resize rebuilds them at the new size.
               createImages();
            }
         });
         MouseAdapter mouse = new MouseAdapter()
         {
            @Override
            public void mouseDragged(MouseEvent e)
            {
               moveMarker(e.getX());
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
               // Reads the field once so that the null check and the later uses refer to the same
               // record.
               EventRecord record = _record;
               if (record == null || xtrans == null)
               {
                  return;
               }
               // The seismogram is drawn to the right of the y axis, so the axis width is
               // subtracted to get a pixel inside the seismogram.
               int x = e.getX() - yAxis.getImage().getWidth();
               // Chooses the marker nearer the press; on a tie the left one wins, e.g. press at
               // 100 with markers at 90 and 110.
               movingLeft = Math.abs(x - xtrans.integerToPixel(record.getLeftLineTime())) <= Math.abs(x
                  - xtrans.integerToPixel(record.getRightLineTime()));
               // Moving on the press as well lets a single click place the marker without a drag.
               moveMarker(e.getX());
            }
         };
         addMouseListener(mouse);
         addMouseMotionListener(mouse);
      }

      private void createImages()
      {
         EventRecord record = _record;
         // The Graphics is only used to measure label text, and it is null while the panel is not
         // displayable, in which case nothing is built and a later resize retries.
         Graphics g = getGraphics();
         if (record == null || g == null)
         {
            if (g != null)
            {
               g.dispose();
            }
            return;
         }
         DataRange data = getDisplayedData(record);
         long start = data.getFirstTimeStamp();
         long end = data.getLastTimeStamp();
         // An empty selection or one with a single timestamp has no time span to scale, so the old
         // images are kept.
         if (end <= start)
         {
            g.dispose();
            return;
         }
         JamaseisOptions options = JamaseisOptions.getInstance();
         int tickSize = options.getTickLength();
         Font f = options.getFont();
         FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
         // Sample strings give the size of the widest expected time and amplitude labels, from
         // which the axis sizes are derived.
         Rectangle2D xbounds = new TextLayout("88:88:88", f, frc).getBounds();
         Rectangle2D ybounds = new TextLayout("-88888", f, frc).getBounds();
         g.dispose();
         // Room for two rows of label text plus the tick and the gap.
         int xAxisHeight = 2 * (int) Math.ceil(xbounds.getHeight()) + tickSize + AXISGAP;
         int yAxisWidth = (int) Math.ceil(ybounds.getWidth()) + (int) Math.ceil(ybounds.getHeight()) + tickSize
            + AXISGAP;
         Dimension seisSize = new Dimension(getWidth() - yAxisWidth, getHeight() - xAxisHeight);
         // If the panel is smaller than the axes, the old images are kept rather than built with a
         // non-positive size.
         if (seisSize.width <= 0 || seisSize.height <= 0)
         {
            return;
         }
         // The range is symmetric about zero, so the trace's largest excursion on either side just
         // fits.
         int maxAmp = (int) data.maxAmplitude();
         if (maxAmp == 0)
         {
            maxAmp = DEFAULTAMP;
         }
         xAxis = new XAxisAbsoluteTimeImage(new Dimension(seisSize.width, xAxisHeight), xbounds, start, end, tickSize,
            options.getAxisBGColor(), options.getAxisColor(), f, UnitLocation.AXIS);
         yAxis = new YAmpAxisImageSmall(new Dimension(yAxisWidth, seisSize.height), ybounds, -maxAmp, maxAmp, tickSize,
            options.getAxisBGColor(), options.getAxisColor(), f, UnitLocation.AXIS);
         seisImage = new SeismogramImage(seisSize, start, end, data, maxAmp, 0);
         xtrans = IntegerPixelCoordinateTranslator.makeXTranslator(start, end, seisSize.width);
         ytrans = DoublePixelCoordinateTranslator.makeYTranslator(-maxAmp, maxAmp, seisSize.height);
         repaint();
      }

      /**
       * Puts the marker being moved on the largest sample within a few pixels of x.
       */
      private void moveMarker(int x)
      {
         EventRecord record = _record;
         if (record == null || xtrans == null)
         {
            return;
         }
         // The pixel is clamped to 0..width, then widened by SEARCH_PIXELS on each side and
         // clamped again; e.g. pixel 2 gives a search over pixels 0..5, converted to a time range.
         int width = seisImage.getImage().getWidth();
         int pixel = Math.max(0, Math.min(width, x - yAxis.getImage().getWidth()));
         long start = xtrans.pixelToInteger(Math.max(0, pixel - SEARCH_PIXELS));
         long end = xtrans.pixelToInteger(Math.min(width, pixel + SEARCH_PIXELS));
         if (movingLeft)
         {
            record.setLeftLine(start, end);
         }
         else
         {
            record.setRightLine(start, end);
         }
      }

      @Override
      protected void paintComponent(Graphics g)
      {
         JamaseisOptions options = JamaseisOptions.getInstance();
         // The whole panel is filled first so that areas not covered by the images have the axis
         // background.
         g.setColor(options.getAxisBGColor());
         g.fillRect(0, 0, getWidth(), getHeight());
         EventRecord record = _record;
         // Until createImages succeeds only the background is shown.
         if (seisImage == null || record == null)
         {
            return;
         }
         int yAxisWidth = yAxis.getImage().getWidth();
         int seisHeight = seisImage.getImage().getHeight();
         // Layout: y axis at the left, seismogram to its right, x axis under the seismogram.
         g.drawImage(yAxis.getImage(), 0, 0, null);
         g.drawImage(seisImage.getImage(), yAxisWidth, 0, null);
         g.drawImage(xAxis.getImage(), yAxisWidth, seisHeight, null);
         g.setColor(options.getMarkerColor());
         // A marks the left line, where the amplitude is read; T marks the right one, whose
         // spacing from A gives the period.
         drawMarker(g, yAxisWidth, seisHeight, record.getLeftLineTime(), record.getLeftLineAmp(), "A");
         drawMarker(g, yAxisWidth, seisHeight, record.getRightLineTime(), record.getRightLineAmp(), "T");
      }

      private void drawMarker(Graphics g, int xoff, int height, long time, int amp, String label)
      {
         // Each marker is a full-height vertical line, a 12-pixel horizontal tick at its
         // amplitude, and its label near the top.
         int x = xoff + xtrans.integerToPixel(time);
         int y = ytrans.doubleToPixel(amp);
         g.drawLine(x, 0, x, height);
         g.drawLine(x - 6, y, x + 6, y);
         g.drawString(label, x + 4, 14);
      }
   }

   private static String format(double value)
   {
      // NaN or infinite values, e.g. a period or magnitude that cannot be computed yet, show as
      // "-"; other values get two decimals with a point whatever the default locale.
      return Double.isNaN(value) || Double.isInfinite(value) ? "-" : String.format(Locale.US, "%.2f", value);
   }

   /**
    * The samples the markers are placed on: the selection shifted by the record's offset, as
    * EventRecord places its initial markers.
    */
   private static DataRange getDisplayedData(EventRecord record)
   {
      return DataRangeUtils.createOffsetDataRange(record.getSelectedDataRange(), record.getOffset());
   }

   /** Working copy the markers are placed on; null while no record is shown. */
   private EventRecord _record;
   /** The caller's record, which gets the copy's results on OK. */
   private EventRecord _orgRecord;
   private final JamaseisDialog dialog;
   private final MagnitudePanel panel = new MagnitudePanel();
   /**
    * The radio buttons are labelled with the type constants themselves, which are also the values
    * written into the record.
    */
   private final JRadioButton bodyWave = new JRadioButton(IEventRecord.MAG_TYPE_BODY_WAVE);
   private final JRadioButton surfaceWave = new JRadioButton(IEventRecord.MAG_TYPE_SURFACE_WAVE);
   /**
    * The four labels are rewritten by updateValues after every change to the copy.
    */
   private final JLabel amplitudeLabel = new JLabel();
   private final JLabel periodLabel = new JLabel();
   private final JLabel distanceLabel = new JLabel();
   private final JLabel magnitudeLabel = new JLabel();

   public MagnitudeView(final WindowManager windows, JDialog owner)
   {
      dialog = JamaseisDialog.createDialog(owner, TextHandler.getInstance().get("COMPUTE_MAGNITUDE"), true);

      JPanel instructions = new JPanel(new GridLayout(0, 1));
      instructions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
         TextHandler.getInstance().get("INSTRUCTIONS")));
      instructions.add(new JLabel("  - Drag the line marked A onto the peak whose amplitude is measured."));
      instructions.add(new JLabel("  - Drag the line marked T onto the next peak: the spacing of the lines is the period."));
      instructions.add(new JLabel("  - Choose body waves (P) or surface waves; the magnitude uses the AS-1 response."));

      ButtonGroup group = new ButtonGroup();
      group.add(bodyWave);
      group.add(surfaceWave);
      // Only the working copy gets the chosen type; the caller's record sees it after OK.
      ActionListener typeListener = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            EventRecord record = _record;
            if (record != null)
            {
               record.setMagType(bodyWave.isSelected() ? IEventRecord.MAG_TYPE_BODY_WAVE
                  : IEventRecord.MAG_TYPE_SURFACE_WAVE);
            }
         }
      };
      bodyWave.addActionListener(typeListener);
      surfaceWave.addActionListener(typeListener);

      // Horizontal gap of 16 and vertical gap of 4 pixels between the type buttons and the value
      // labels.
      JPanel values = new JPanel(new FlowLayout(FlowLayout.LEFT, 16, 4));
      values.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
         TextHandler.getInstance().get("MAGNITUDE")));
      values.add(bodyWave);
      values.add(surfaceWave);
      values.add(amplitudeLabel);
      values.add(periodLabel);
      values.add(distanceLabel);
      values.add(magnitudeLabel);

      JButton okButton = new JButton(TextHandler.getInstance().get("OK"));
      JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
      JButton helpButton = new JButton(TextHandler.getInstance().get("HELP"));
      okButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            EventRecord record = _record;
            EventRecord orgRecord = _orgRecord;
            if (record != null && orgRecord != null)
            {
               // This must run before clearEventRecord, which nulls both fields; the snapshot is
               // the panel as currently drawn, markers included.
               orgRecord.replaceComputations(record);
               orgRecord.setImage(EventRecord.ImageType.MAGNITUDE, GuiUtilFns.createImage(panel));
            }
            clearEventRecord();
            dialog.setVisible(false);
         }
      });
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Cancel drops the copy, so the caller's record keeps its earlier markers and type.
            clearEventRecord();
            dialog.setVisible(false);
         }
      });
      helpButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            windows.getHelpWindow().showTopic(HelpTopic.MAGNITUDEVIEW);
         }
      });
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okButton);
      buttons.add(cancelButton);
      buttons.add(helpButton);

      JPanel south = new JPanel(new BorderLayout());
      south.add(values, BorderLayout.CENTER);
      south.add(buttons, BorderLayout.SOUTH);
      JPanel content = new JPanel(new BorderLayout());
      content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      content.add(instructions, BorderLayout.NORTH);
      content.add(panel, BorderLayout.CENTER);
      content.add(south, BorderLayout.SOUTH);
      dialog.getContentPane().add(content);
      ContainerwideListener.create(dialog, cancelButton, okButton);
      dialog.pack();
      dialog.addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentHidden(ComponentEvent e)
         {
            // Closing the dialog in any other way also detaches the copy; after OK or Cancel this
            // second call finds the fields already null and does nothing.
            clearEventRecord();
         }
      });
   }

   /**
    * Safe to call repeatedly: with no record shown it only resets the fields to null.
    */
   private void clearEventRecord()
   {
      if (_record != null)
      {
         // Deregisters this view so that the discarded copy no longer calls update.
         _record.deleteObserver(this);
      }
      _record = null;
      _orgRecord = null;
   }

   /**
    * Works on a copy of the record until OK. Must be called before show.
    */
   public void setEventRecord(EventRecord record)
   {
      // Any previous copy is detached before a new one is made.
      clearEventRecord();
      _orgRecord = record;
      _record = new EventRecord(record);
      // Observation starts before updateValues, so every later marker or type change is followed.
      _record.addObserver(this);
      // Any type other than body wave, including none, shows surface waves as chosen.
      if (IEventRecord.MAG_TYPE_BODY_WAVE.equals(_record.getMagType()))
      {
         bodyWave.setSelected(true);
      }
      else
      {
         surfaceWave.setSelected(true);
      }
      updateValues();
      // If the panel is not yet displayable this builds nothing, and the first resize after
      // showing builds the images instead.
      panel.createImages();
   }

   public void show(Component parent)
   {
      dialog.show(parent);
   }

   /**
    * Follows the copy's marker and type changes.
    */
   public void update(Observable o, Object arg)
   {
      // A moved marker changes the amplitude, period and magnitude, and the repaint redraws the
      // lines at their new place.
      updateValues();
      panel.repaint();
   }

   private void updateValues()
   {
      EventRecord record = _record;
      if (record == null)
      {
         return;
      }
      // The amplitude is the left marker's raw value in counts; the period, distance and magnitude
      // go through format, so values not yet computed show as "-".
      amplitudeLabel.setText("Amplitude A: " + record.getLeftLineAmp() + " counts");
      periodLabel.setText("Period T: " + format(record.getPeriod()) + " s");
      distanceLabel.setText(TextHandler.getInstance().get("DISTANCE") + ": " + format(record.getDegreeDistance())
         + "\u00b0");
      magnitudeLabel.setText(TextHandler.getInstance().get("MAGNITUDE") + ": " + format(record.getMagnitude()));
   }
}
