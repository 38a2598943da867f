package edu.valrotra.epo.jamaseis.UI.seismicdisplay.filter;

import com.oregondsp.signalProcessing.filter.iir.PassbandType;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.filter.ButterworthFilter;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.filter.FilterFactory;
import edu.valrotra.epo.jamaseis.filter.MedianFilter;
import edu.valrotra.epo.jamaseis.help.HelpTopic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Timer;

/**
 * Modal dialog choosing the filter of an event record: none, low-pass, high-pass or band-pass
 * Butterworth, or median, with a preview of the record's selection as it would be filtered. OK
 * ends in <code>record.setFilter</code>; Cancel leaves the record as it was.
 * <p>
 * Cutoffs are entered as periods in seconds, or as frequencies in Hz. The low cutoff is the
 * long-period (low-frequency) corner that a high-pass or band-pass uses; the high cutoff is the
 * short-period (high-frequency) corner that a low-pass or band-pass uses.
 */
public final class EventFilterView extends BaseDialog
{
   private static final long serialVersionUID = 1L;
   private static final int NUM_CHARS = 7;
   private static final Dimension PREVIEW_SIZE = new Dimension(640, 260);

   private final JRadioButton noneButton = new JRadioButton(TextHandler.getInstance().get("NONE"));
   private final JRadioButton lowPassButton = new JRadioButton(TextHandler.getInstance().get("LOWPASS"));
   private final JRadioButton highPassButton = new JRadioButton(TextHandler.getInstance().get("HIGHPASS"));
   private final JRadioButton bandPassButton = new JRadioButton(TextHandler.getInstance().get("BANDPASS"));
   private final JRadioButton medianButton = new JRadioButton(TextHandler.getInstance().get("FILTER_MEDIAN"));
   private final JRadioButton periodButton = new JRadioButton("Period (s)");
   private final JRadioButton frequencyButton = new JRadioButton("Frequency (Hz)");
   private final FilterTextValue lowCutoff = new FilterTextValue(NUM_CHARS, "LOW_CUTOFF");
   private final FilterTextValue highCutoff = new FilterTextValue(NUM_CHARS, "HIGH_CUTOFF");
   private final FilterSeismogramPanel preview = new FilterSeismogramPanel();
   /** The preview is rebuilt on the next tick after a change, as in the stream view's scale dialog. */
   private final Timer redrawTimer;
   private boolean redrawFlag;
   /** Whether the cutoff fields now hold frequencies rather than periods. */
   private boolean showingFrequency;
   private EventRecord record;

   /**
    * The record to filter is given by setEventRecord each time; the model is not needed for that.
    */
   public EventFilterView(final WindowManager windows, EventModel eModel)
   {
      super(null, new JPanel(new BorderLayout()), BorderLayout.SOUTH);
      setTitle(TextHandler.getInstance().get("SET_FILTER"));

      ButtonGroup typeGroup = new ButtonGroup();
      JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      typePanel.setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("FILTER")));
      for (JRadioButton b : new JRadioButton[] { noneButton, lowPassButton, highPassButton, bandPassButton,
         medianButton })
      {
         typeGroup.add(b);
         typePanel.add(b);
      }

      ButtonGroup unitGroup = new ButtonGroup();
      unitGroup.add(periodButton);
      unitGroup.add(frequencyButton);
      periodButton.setSelected(true);
      JPanel cutoffPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      cutoffPanel.add(new JLabel(TextHandler.getInstance().get("LOW_CUTOFF", true) + ":"));
      cutoffPanel.add(lowCutoff.getComponent());
      cutoffPanel.add(new JLabel(TextHandler.getInstance().get("HIGH_CUTOFF", true) + ":"));
      cutoffPanel.add(highCutoff.getComponent());
      cutoffPanel.add(periodButton);
      cutoffPanel.add(frequencyButton);

      // Presets: a low-pass at the period that brings out S waves, or surface waves.
      JButton sWaveButton = new JButton(TextHandler.getInstance().get("S_WAVE"));
      JButton surfaceWaveButton = new JButton(TextHandler.getInstance().get("SURFACE_WAVES"));
      cutoffPanel.add(sWaveButton);
      cutoffPanel.add(surfaceWaveButton);

      getComponentsPanel().add(typePanel, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);
      getComponentsPanel().add(cutoffPanel, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

      preview.setPreferredSize(PREVIEW_SIZE);
      preview.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
         BorderFactory.createLineBorder(Color.GRAY)));
      getOverallPanel().add(preview, BorderLayout.CENTER);

      JButton helpButton = new JButton(TextHandler.getInstance().get("HELP"));
      getBottomPanel().add(helpButton);
      helpButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            windows.getHelpWindow().showTopic(HelpTopic.EVENTFILTER);
         }
      });

      ActionListener changed = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            updateFields();
         }
      };
      for (AbstractButton b : new AbstractButton[] { noneButton, lowPassButton, highPassButton, bandPassButton,
         medianButton })
      {
         b.addActionListener(changed);
      }
      ActionListener unitChanged = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The shown numbers turn from periods to frequencies or back.
            if (frequencyButton.isSelected() == showingFrequency)
            {
               return;
            }
            showingFrequency = frequencyButton.isSelected();
            invert(lowCutoff);
            invert(highCutoff);
            redrawFlag = true;
         }
      };
      periodButton.addActionListener(unitChanged);
      frequencyButton.addActionListener(unitChanged);
      PropertyChangeListener valueChanged = new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            if (FilterTextValue.isValueChange(evt))
            {
               redrawFlag = true;
            }
         }
      };
      lowCutoff.addPropertyChangeListener(valueChanged);
      highCutoff.addPropertyChangeListener(valueChanged);
      sWaveButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setLowPass(FilterDescriptor.S_WAVE_FILTER_VALUE);
         }
      });
      surfaceWaveButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setLowPass(FilterDescriptor.SURFACE_WAVE_FILTER_VALUE);
         }
      });

      setOKListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            FilterDescriptor filter = getSelectedFilter();
            if (filter == null)
            {
               DialogUtils.showMessageDialog(EventFilterView.this, "The filter needs its cutoffs, greater than 0;"
                  + " a band pass needs its low cutoff below its high cutoff in frequency.");
               return;
            }
            record.setFilter(filter);
            setVisible(false);
         }
      });

      redrawTimer = new Timer(550, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            if (redrawFlag)
            {
               redrawFlag = false;
               updatePreview();
            }
         }
      });
      redrawTimer.setCoalesce(true);
      redrawTimer.setInitialDelay(0);
      addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentShown(ComponentEvent e)
         {
            redrawFlag = true;
            redrawTimer.start();
         }

         @Override
         public void componentHidden(ComponentEvent e)
         {
            redrawTimer.stop();
         }
      });
      pack();
   }

   /**
    * The filter the controls describe, or null when a cutoff it needs is missing or not positive,
    * or a band-pass's low cutoff is not below its high cutoff in frequency.
    */
   private FilterDescriptor getSelectedFilter()
   {
      if (lowPassButton.isSelected())
      {
         double high = getPeriod(highCutoff);
         return high > 0 ? FilterFactory.makeLowPassFilter(high) : null;
      }
      if (highPassButton.isSelected())
      {
         double low = getPeriod(lowCutoff);
         return low > 0 ? FilterFactory.makeHighPassFilter(low) : null;
      }
      if (bandPassButton.isSelected())
      {
         double low = getPeriod(lowCutoff);
         double high = getPeriod(highCutoff);
         return high > 0 && low > high ? FilterFactory.makeBandPassFilter(high, low) : null;
      }
      if (medianButton.isSelected())
      {
         return FilterFactory.makeMedianFilter();
      }
      return FilterFactory.getNoneFilter();
   }

   /**
    * The field's value as a period in seconds, or 0 when it is empty or zero.
    */
   private double getPeriod(FilterTextValue field)
   {
      if (field.isEmpty())
      {
         return 0;
      }
      double value = field.getNumber().doubleValue();
      if (value == 0 || periodButton.isSelected())
      {
         return value;
      }
      return 1 / value;
   }

   private void invert(FilterTextValue field)
   {
      if (!field.isEmpty())
      {
         field.setNumber(field.getNumber(), true);
      }
   }

   /**
    * Sets a period into the field, shown as a frequency when frequencies are chosen.
    */
   private void setPeriod(FilterTextValue field, double period)
   {
      field.setNumber(period, frequencyButton.isSelected());
   }

   private void setLowPass(double period)
   {
      lowPassButton.setSelected(true);
      setPeriod(highCutoff, period);
      updateFields();
   }

   /**
    * Shows the controls for the record's current filter. Must be called before show.
    */
   public void setEventRecord(EventRecord record)
   {
      this.record = record;
      periodButton.setSelected(true);
      showingFrequency = false;
      FilterDescriptor filter = record.getFilter();
      if (filter instanceof ButterworthFilter)
      {
         ButterworthFilter butterworth = (ButterworthFilter) filter;
         PassbandType bandType = butterworth.getBandType();
         if (bandType == PassbandType.LOWPASS)
         {
            lowPassButton.setSelected(true);
         }
         else if (bandType == PassbandType.HIGHPASS)
         {
            highPassButton.setSelected(true);
         }
         else
         {
            bandPassButton.setSelected(true);
         }
         if (bandType != PassbandType.LOWPASS)
         {
            setPeriod(lowCutoff, butterworth.getLowCutoffPeriod());
         }
         if (bandType != PassbandType.HIGHPASS)
         {
            setPeriod(highCutoff, butterworth.getHighCutoffPeriod());
         }
      }
      else if (filter instanceof MedianFilter)
      {
         medianButton.setSelected(true);
      }
      else
      {
         noneButton.setSelected(true);
      }
      updateFields();
   }

   /**
    * Enables the cutoffs the chosen filter uses and asks for a new preview.
    */
   private void updateFields()
   {
      lowCutoff.setEnabled(highPassButton.isSelected() || bandPassButton.isSelected());
      highCutoff.setEnabled(lowPassButton.isSelected() || bandPassButton.isSelected());
      redrawFlag = true;
   }

   /**
    * Draws the record's selection processed with its own offset and the chosen filter (unfiltered
    * while the cutoffs are incomplete).
    */
   private void updatePreview()
   {
      EventRecord record = this.record;
      if (record == null)
      {
         return;
      }
      FilterDescriptor filter = getSelectedFilter();
      if (filter == null)
      {
         filter = FilterFactory.getNoneFilter();
      }
      DataForm form = record.getDataForm();
      DataRange processed = DataRangeUtils.createProcessedDataRange(record.getSelectedDataRange(),
         new DataForm(form.getOffset(), filter, form.getMagnification(), form.isMeanOffsetActive()));
      preview.setEventRecord(new EventRecord(record, processed, processed.getRangeStartTime(),
         processed.getRangeEndTime()));
      preview.makeImage();
   }
}
