/*
 * Drives the start time of a StreamModel's display from a row of buttons and a date chooser. The
 * back and forward buttons shift the start by one line, half a screen or a full screen. A "now"
 * button and a realtime toggle return to the present or pause updates. Every move passes through
 * addFirstTimeOffset or setFirstTimeDisplayed, which update the model, then resync the chooser,
 * the toggle's text and colour and the forward buttons, and reset the now-timeout counter. Button
 * visibility and labels come from the options' line count and minutes per line, and are rebuilt on
 * the Swing event thread whenever those options notify this observer.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.DateChooser;
import edu.valrotra.epo.jamaseis.UI.DateViewer;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class NavigationButtonBar extends JPanel
  implements ActionListener, Observer, TextConstants, TimeConstants
{
  private static final long serialVersionUID = 1L;

  // for timing out the nowButton if autoUpdate isn't working
  private int nowTimeoutCounter;

  private final StreamModel model;

  private final JButton backFull;

  private final JButton backHalf;

  private final JButton backOne;

  private final JButton forwardFull;

  private final JButton forwardHalf;

  private final JButton forwardOne;

  private final JButton nowButton;

  private final JButton updateButton;

  private final String updateButtonDisableText;

  private final String updateButtonEnableText;

  private final DateChooser dateChoice;

  public NavigationButtonBar(StreamModel theModel)
  {
    super();

    this.model = theModel;

    final JamaseisOptions options = JamaseisOptions.getInstance();
    final TextHandler textHandler = TextHandler.getInstance();

    this.backFull = new JButton();
    this.backHalf = new JButton();
    this.backOne = new JButton();
    this.forwardOne = new JButton();
    this.forwardHalf = new JButton();
    this.forwardFull = new JButton();
    this.nowButton = new JButton(textHandler.get("NOW"));

    // set button labels
    this.updateButtonDisableText = textHandler.get("Disable Realtime Updates",
      true);
    this.updateButtonEnableText = textHandler.get("Enable Realtime Updates",
      true);
    this.updateButton = new JButton();

    // The chooser starts on the date of the model's current first displayed time.
    this.dateChoice = new DateChooser("GO_TO_DATE",
      new Date(model.getFirstTimeDisplayed()), new DateViewer());

    // Seeks to the start of the chosen day only when it differs from the day now shown, passing
    // false so the chooser is not rewritten from inside its own change event.
    this.dateChoice.getTextComponent().addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        if ("date".equals(evt.getPropertyName()))
        {
          final long dateToSeek = JamaseisCalendar
            .computeStartOfDay(dateChoice.getDate().getTime());
          final long currStartTime = model.getFirstTimeDisplayed();

          if (!JamaseisCalendar.inSameDay(currStartTime, dateToSeek))
            setFirstTimeDisplayed(dateToSeek, false);
        }
      }
    });

    ActionListener offsetListener;

    offsetListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        final long offset;

        // Minutes per line become milliseconds, negated to move back; for example, 15 minutes per
        // line gives -900000 ms.
        offset = -1 * options.getTimePerLine() * 60000L;

        addFirstTimeOffset(offset);
      }
    };

    this.backOne.addActionListener(offsetListener);

    offsetListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        final long offset;

        // Half a screen: 12 lines at 15 minutes is 180 minutes, or 10800000 ms, halved to 5400000
        // ms (90 minutes) backward.
        offset = -1 * options.getNumLines() * options.getTimePerLine() * 60000L
          / 2;

        addFirstTimeOffset(offset);
      }
    };

    this.backHalf.addActionListener(offsetListener);

    offsetListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        final long offset;

        // A full screen is every line's span, so the previous screen ends where the current one
        // began.
        offset = -1 * options.getNumLines() * options.getTimePerLine() * 60000L;

        addFirstTimeOffset(offset);
      }
    };

    this.backFull.addActionListener(offsetListener);

    offsetListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        final long offset;

        offset = options.getTimePerLine() * 60000L;

        addFirstTimeOffset(offset);
      }
    };

    this.forwardOne.addActionListener(offsetListener);

    offsetListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {

        final long offset;

        offset = options.getNumLines() * options.getTimePerLine() * 60000L
          / 2;

        addFirstTimeOffset(offset);
      }
    };

    this.forwardHalf.addActionListener(offsetListener);

    offsetListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        final long offset;

        offset = options.getNumLines() * options.getTimePerLine() * 60000L;

        addFirstTimeOffset(offset);
      }
    };

    this.forwardFull.addActionListener(offsetListener);

    this.nowButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        now();
      }
    });

    this.updateButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {

        // toggle between pausing realtime updates and returning to the present
        if (updateButtonDisableText.equals(updateButton.getText()))
        {
          model.setPauseUpdate(true);
          enableFutureButtons();
        }
        else
        {
          now();
        }
      }
    });

    // Option changes reach update, which rebuilds the labels and visibility for the new line
    // settings.
    options.addObserver(this);

    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    add(this.backFull);
    add(this.backHalf);
    add(this.backOne);
    add(this.forwardOne);
    add(this.forwardHalf);
    add(this.forwardFull);
    add(this.nowButton);
    add(this.updateButton);
    // Left to right: back moves from largest to smallest, forward moves from smallest to largest,
    // then now, the toggle and the date field.
    add(this.dateChoice.getDisplayComponent());
    add(Box.createHorizontalGlue());

    // Labels and visibility must be set once here, since update only runs after an option change.
    setButtonLabels();

    enableFutureButtons();
  }

  public void actionPerformed(ActionEvent e)
  {
    final int updatesTimeout;

    // in case auto-update has stopped, time out Now button if it's pressed
    // multiple times in a row
    if (!this.model.isAutoUpdate()
      && (updatesTimeout = JamaseisOptions.getInstance().getUpdatesTimeout()) > 0)
    {
      if (++this.nowTimeoutCounter >= updatesTimeout)
        now();
    }
    else
      clearNowTimeout();
  }

  /**
   * Shifts the model, then refreshes the chooser from the model's resulting start time rather than
   * from the offset.
   */
  private void addFirstTimeOffset(long offset)
  {
    this.model.addFirstTimeOffset(offset);

    updateDateChoice();

    enableFutureButtons();
    clearNowTimeout();
  }

  private void clearNowTimeout()
  {
    if (this.nowTimeoutCounter != 0)
      this.nowTimeoutCounter = 0;
  }

  /**
   * Forward moves are disabled while the model auto-updates and enabled once it is paused; the
   * toggle is refreshed first so both reflect the same state.
   */
  private void enableFutureButtons()
  {
    initUpdateButton();

    final boolean autoUpdate = this.model.isAutoUpdate();
    this.forwardOne.setEnabled(!autoUpdate);
    this.forwardHalf.setEnabled(!autoUpdate);
    this.forwardFull.setEnabled(!autoUpdate);
  }

  private void initUpdateButton()
  {
    final boolean autoUpdate = this.model.isAutoUpdate();

    // Black disable text while updates run, red enable text while they are paused.
    if (autoUpdate)
    {
      final JButton button = this.updateButton;

      button.setForeground(Color.black);
      button.setText(this.updateButtonDisableText);
    }
    else
    {
      final JButton button = this.updateButton;

      button.setForeground(Color.red);
      button.setText(this.updateButtonEnableText);
    }
  }

  /**
   * Unpauses first, then hands 0 to the model with a chooser refresh, so the date field shows
   * whatever start time the model settles on.
   */
  private void now()
  {
    this.model.setPauseUpdate(false);
    setFirstTimeDisplayed(0L, true);
  }

  private void setButtonLabels()
  {
    final JamaseisOptions options = JamaseisOptions.getInstance();

    // Turn off/on appropriate buttons
    if (options.getNumLines() == 1)
    {
      this.backFull.setVisible(true);
      this.backOne.setVisible(false);
      this.backHalf.setVisible(false);
      this.forwardOne.setVisible(false);
      this.forwardHalf.setVisible(false);
      this.forwardFull.setVisible(true);
    }
    else if (options.getNumLines() == 2)
    {
      this.backFull.setVisible(true);
      this.backOne.setVisible(false);
      this.backHalf.setVisible(true);
      this.forwardOne.setVisible(false);
      this.forwardHalf.setVisible(true);
      this.forwardFull.setVisible(true);
    }
    else
    {
      this.backFull.setVisible(true);
      this.backOne.setVisible(true);
      this.backHalf.setVisible(true);
      this.forwardOne.setVisible(true);
      this.forwardHalf.setVisible(true);
      this.forwardFull.setVisible(true);
    }

    // Set appropriate button labels

    // backFull button
    if ((options.getNumLines() * options.getTimePerLine()) >= 60L)
    {
      this.backFull.setText("-"
        + (options.getTimePerLine() * options.getNumLines()) / 60L
        + " Hr");
      this.forwardFull.setText("+"
        + (options.getTimePerLine() * options.getNumLines()) / 60L
        + " Hr");
    }
    else
    {
      this.backFull.setText("-"
        + (options.getTimePerLine() * options.getNumLines()) + " Min");
      this.forwardFull.setText("+"
        + (options.getTimePerLine() * options.getNumLines()) + " Min");
    }

    // backHalf button
    if (((options.getNumLines() * options.getTimePerLine()) / 2) >= 60L)
    {
      this.backHalf
        .setText("-"
          + ((options.getTimePerLine() * options.getNumLines()) / 2)
          / 60L + " Hr");
      this.forwardHalf.setText("+"
        + ((options.getTimePerLine() * options.getNumLines()) / 2) / 60L
        + " Hr");
    }
    else
    {
      this.backHalf
        .setText("-"
          + ((options.getTimePerLine() * options.getNumLines()) / 2)
          + " Min");
      this.forwardHalf.setText("+"
        + ((options.getTimePerLine() * options.getNumLines()) / 2) + " Min");
    }

    // backOne button
    if (options.getTimePerLine() >= 60L)
    {
      this.backOne.setText("-" + options.getTimePerLine() / 60L + " Hr");
      this.forwardOne.setText("+" + options.getTimePerLine() / 60L + " Hr");
    }
    else
    {
      this.backOne.setText("-" + options.getTimePerLine() + " Min");
      this.forwardOne.setText("+" + options.getTimePerLine() + " Min");
    }
  }

  private void setFirstTimeDisplayed(long time, boolean updateDateChoice)
  {
    // The model receives the requested time; the chooser is then refreshed from the model's own
    // first displayed time.
    time = this.model.setFirstTimeDisplayed(time);

    if (updateDateChoice)
      updateDateChoice();

    enableFutureButtons();
    clearNowTimeout();
  }

  public void update(final Observable o, final Object arg)
  {
    // Notifications may arrive on any thread, so the call is reposted to the event thread and
    // returns, and setButtonLabels only runs there.
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          update(o, arg);
        }
      });

      return;
    }

    setButtonLabels();
  }

  private void updateDateChoice()
  {
    final long time;

    time = this.model.getFirstTimeDisplayed();
    // The chooser is set from the model's stored start, kept in step after each move.
    this.dateChoice.setDate(JamaseisCalendar.computeDate(time));
  }
}
