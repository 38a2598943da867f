/*
 * Builds the main stream window: a top row of navigation and selection buttons, six SourcePanel
 * rows over one StreamModel, and a status strip with the mouse time and a clock. A one-second
 * Swing timer ticks both the clock and the navigation bar. The instance observes the StreamModel
 * and the JamaseisOptions singleton. In update it enables the selection buttons, refreshes the
 * mouse time and strip visibility, and rebuilds data forms of DMC or remote sources. Window
 * geometry round-trips through the options' screen-size string: setVisible(true) applies it
 * through setScreenSize, and terminateProgram writes it back through saveScreenSize before the JVM
 * exits.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.ClockTime;
import edu.valrotra.epo.jamaseis.UI.DesktopUtilFns;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.MouseLocationDisplay;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.jAmaseisBorderFactory;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.OptionsConst;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Main frame for StreamView
 *
 */
public final class StreamView
implements Observer, OptionsConst, TextConstants, TimeConstants
{
    /** Minimum window dimension */
    private static final int MINIMUM_HEIGHT = 600;

    /** Minimum window dimension */
    private static final int MINIMUM_WIDTH = 800;

    /** The main stream view frame */
    private final JFrame frame = new JFrame();

    /** Navigational buttons */
    private final JPanel buttonsPanel;

    /** Real time clock display */
    private final ClockTime clockTime;

    /** Stream view menu bar instance */
    private final StreamViewMenuBar menubar;

    /** Single repeating timer for updates and animations */
    private final Timer secondTimer;

    /** Mouse location display component */
    private final MouseLocationDisplay mouseLocationDisplay;

    /** Buttons that are enabled only while a selection exists */
    private final JButton extractSelection, saveSac;

    /** StreamView's model */
    private final StreamModel streamModel;

    /** The action listener for this view */
    private final StreamViewActionListener streamViewActionListener;

    /**
     * Builds a stream view with the supplied stream-model associated to it.
     *
     * @param theStreamModel the StreamModel to display data from
     * @param windows        the current window manager instance
     */
    public StreamView(final StreamModel theStreamModel,
            final WindowManager windows
    )
    {
        final JPanel sourcePanels;

        // The frame is created by its field initializer, so it can become the default dialog owner
        // before any component is built.
        JamaseisDialog.setDefaultDialogOwner(frame);

        streamModel = theStreamModel;
        // This listener serves the Extract Selection and Save SAC buttons and answers hasSelection
        // in update; the menu bar builds its own listener over the same model, so both read the
        // same current selection.
        streamViewActionListener = new StreamViewActionListener(streamModel,
            windows);

        frame.setTitle("jAmaseis " +
            TextHandler.getInstance().get("STREAM_VIEW"));

        // Create GUI interface

        buttonsPanel = new JPanel();

        //
        // "Go to event view" button
        //
        final JButton gotoEventView = new JButton(TextHandler.getInstance().get(
            "GO_TO_EVENT_VIEW"));
        // The event view button has its own listener rather than going through the menu action
        // path, because its command is not a MenuItem text.
        gotoEventView.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                windows.showEventView();
            }
        });

        //
        // "Extract Selection" button
        //
        extractSelection = StreamViewMenu.MenuItem.EXTRACT_SELECTION.
            createButton(streamViewActionListener);

        //
        // "Save SAC" button
        //
        saveSac = StreamViewMenu.MenuItem.SAVE_SAC_FILE.
            createButton(streamViewActionListener);

        // Build the panel

        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
        final NavigationButtonBar navigationButtonBar = new NavigationButtonBar(
            streamModel);
        // The same navigation bar instance is later added to the one-second timer, so it receives
        // the ticks as well as button clicks.
        buttonsPanel.add(navigationButtonBar);

        // The glue takes the spare width, keeping the navigation bar at the left and pushing the
        // selection buttons, event view button and logo to the right.
        buttonsPanel.add(Box.createHorizontalGlue());
        // Both selection buttons start disabled because their MenuItem constants are declared with
        // enabled false; update turns them on only once the model reports a selection.
        buttonsPanel.add(extractSelection);
        buttonsPanel.add(gotoEventView);
        buttonsPanel.add(saveSac);

        final JComponent logo = GuiUtilFns.getIrisLogo();
        logo.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 5));
        buttonsPanel.add(logo);

        // Add menu

        menubar = new StreamViewMenuBar(streamModel, windows);
        frame.setJMenuBar(menubar);
        DesktopUtilFns.setDefaultMenuBar(menubar);

        final JamaseisOptions options = JamaseisOptions.getInstance();
        // Initial visibility comes from the options; afterwards update re-reads it on ALL or
        // STREAMVIEWSETTINGS notifications.
        buttonsPanel.setVisible(options.isNavButtonsDisplayed());

        // Add source panels
        sourcePanels = new JPanel();
        sourcePanels.setLayout(new BoxLayout(sourcePanels, BoxLayout.PAGE_AXIS));

        // A fixed six rows are built, each given its index 0 through 5; the count does not follow
        // how many sources the model holds.
        for (int i = 0; i < 6; i++)
        {
            final SourcePanel panel = new SourcePanel(i, streamModel, windows);
            sourcePanels.add(panel);
        }

        // bottom panel

        mouseLocationDisplay = new MouseLocationDisplay();
        // Hidden when disabled in the options, and update then also skips pushing mouse times into
        // it.
        mouseLocationDisplay.getComponent().setVisible(
            options.isMouseLocationDisplayed());

        // clock
        clockTime = new ClockTime();

        // Create a repeating timer with a one second delay
        secondTimer = new Timer(1000, clockTime);

        // the navigation bar also listens to the one second tick
        secondTimer.addActionListener(navigationButtonBar);

        // enable the timer
        secondTimer.start();

        // bottom
        final JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());

        // The clock sits at the right of the status strip and the mouse location at the left.
        statusPanel.add(clockTime.getComponent(), BorderLayout.EAST);
        statusPanel.add(mouseLocationDisplay.getComponent(), BorderLayout.WEST);
        statusPanel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());

        // Puts the layout together

        final JPanel overallPanel = new JPanel(new BorderLayout());
        // BorderLayout gives the source rows all the spare height, while the button row and status
        // strip keep their preferred heights.
        overallPanel.add(buttonsPanel, BorderLayout.NORTH);
        overallPanel.add(sourcePanels, BorderLayout.CENTER);
        overallPanel.add(statusPanel, BorderLayout.SOUTH);

        frame.getContentPane().add(overallPanel);

        // add listeners

        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the close box does not hide the frame; it goes through
        // terminateProgram, which saves the geometry and exits.
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                terminateProgram();
            }
        });

        // The frame cannot be resized below 800 by 600 pixels; observer registration follows pack,
        // so notifications arrive only once the window is fully built.
        frame.setMinimumSize(new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT));

        // Size the frame to its contents
        frame.pack();

        // we need to know about selection changes...
        streamModel.addObserver(this);

        // to control the buttons panel visibility
        options.addObserver(this);
    }

    /**
     * @return the main frame
     */
    public JFrame getFrame()
    {
        return frame;
    }

    /*
     * Save the position of the window
     */
    public void saveScreenSize()
    {
        final JamaseisOptions options = JamaseisOptions.getInstance();
        // The stored string decides whether geometry is persisted at all: an empty value means
        // none was loaded, so none is written. The value "UNKNOWN" is not empty and gets
        // overwritten.
        String s = options.getScreenSizeInfo();

        if (s.isEmpty())
        {
            // we did not have a value when we loaded the options,
            // so dont create one for saving in the options file
            return;
        }

        // Produces exactly the five comma-separated fields setScreenSize expects:
        // state,x,y,width,height, for example "6,0,0,1920,1080" for a maximized frame, since 6 is
        // Frame.MAXIMIZED_BOTH.
        final StringBuilder builder = new StringBuilder();
        builder.append(frame.getExtendedState());
        builder.append(",");
        builder.append(frame.getX());
        builder.append(",");
        builder.append(frame.getY());
        builder.append(",");
        builder.append(frame.getWidth());
        builder.append(",");
        builder.append(frame.getHeight());
        s = builder.toString();

        options.setScreenSizeInfo(s);
    }

    /**
     * Set the initial window position at startup from the prior settings
     */
    private void setScreenSize(boolean makeVisible)
    {
        final JamaseisOptions options = JamaseisOptions.getInstance();
        final int curState = frame.getExtendedState();
        String s = options.getScreenSizeInfo();
        int state = curState;

        // The full-screen option forces maximizing whatever the stored state says.
        if (options.isFullScreenDisplay())
        {
            state |= Frame.MAXIMIZED_BOTH;
        }

        if (!s.isEmpty() && !"UNKNOWN".equals(s))
        {
            // The limit of 6 makes a string with more than five fields come back as six parts, so
            // only exactly five fields are accepted; anything else leaves the bounds untouched.
            final String[] parts = s.split(",", 6);
            if (parts.length == 5)
            {
                // 0 = extended state
                state |= UtilFns.parseInt(parts[0]);

                // The stored state is OR'd into the current one, so it can only add flags. When
                // both maximized bits are set the stored bounds are skipped; "0,100,50,900,700"
                // instead calls setBounds(100, 50, 900, 700).
                if ((state & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH)
                {
                    // 1 = bounds x
                    // 2 = bounds y
                    // 3 = bounds width
                    // 4 = bounds height
                    final int x = UtilFns.parseInt(parts[1]);
                    final int y = UtilFns.parseInt(parts[2]);
                    final int width = UtilFns.parseInt(parts[3]);
                    final int height = UtilFns.parseInt(parts[4]);

                    frame.setBounds(x, y, width, height);
                }
            }
        }

        // The extended state is only touched when the options changed it from the frame's current
        // state.
        if (curState != state)
        {
            if ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
            {
                // For a window both maximized and iconified, the maximized state is applied and
                // the frame shown first, then the iconified bit added; clearing makeVisible stops
                // the frame being shown a second time below.
                if ((state & Frame.ICONIFIED) == Frame.ICONIFIED)
                {
                    // apply the state without iconified first and show the
                    // frame, then apply the full state
                    frame.setExtendedState(state & ~Frame.ICONIFIED);
                    if (makeVisible)
                    {
                        frame.setVisible(true);
                        makeVisible = false;
                    }
                    frame.setExtendedState(state);
                }
                else
                {
                    frame.setExtendedState(state);
                }
            }
            else
            {
                frame.setExtendedState(state);
            }
        }

        // On every other path the frame is shown here, after bounds and state are in place.
        if (makeVisible)
        {
            frame.setVisible(true);
        }
    }

    /*
     * Show or hide the window
     */
    public void setVisible(boolean visible)
    {
        // A request that matches the current visibility does nothing. Showing goes through
        // setScreenSize, so the stored geometry is reapplied each time the frame becomes visible.
        if (visible != frame.isVisible())
        {
            if (visible)
            {
                setScreenSize(visible);
            }
            else
            {
                frame.setVisible(visible);
            }
        }
    }

    /** Exits the program */
    public void terminateProgram()
    {
        // Geometry must be saved first, because System.exit does not return.
        saveScreenSize();
        System.exit(0);
    }

    @Override
    public void update(Observable observable, Object type)
    {
        // Options notifications are handled fully here and return; any other observable counts
        // only when its argument is a StreamModel.updateType.
        if (observable instanceof JamaseisOptions)
        {
            if (!(type instanceof JamaseisOptions.UpdateType))
            {
                return;
            }

            final JamaseisOptions.UpdateType optionsUpdate =
                (JamaseisOptions.UpdateType) type;
            switch (optionsUpdate)
            {
                // Both ALL and STREAMVIEWSETTINGS re-read both visibility flags; other options
                // update types change nothing here.
                case ALL:
                case STREAMVIEWSETTINGS:
                    final JamaseisOptions options = JamaseisOptions.getInstance();
                    mouseLocationDisplay.getComponent().setVisible(options.
                        isMouseLocationDisplayed());
                    buttonsPanel.setVisible(options.isNavButtonsDisplayed());
                    break;
                default:
                    break;
            }

            return;
        }
        else if (!(type instanceof StreamModel.updateType))
        {
            return;
        }

        final StreamModel.updateType streamUpdate = (StreamModel.updateType) type;

        if (streamUpdate == StreamModel.updateType.SELECTION_CHANGED)
        {
            // hasSelection asks the model for its selection at notification time, so the buttons
            // follow the model's current state rather than the event alone.
            if (streamViewActionListener.hasSelection() == false)
            {
                extractSelection.setEnabled(false);
                saveSac.setEnabled(false);
            }
            else
            {
                extractSelection.setEnabled(true);
                saveSac.setEnabled(true);
            }
        }
        else if (streamUpdate == StreamModel.updateType.MOUSE_TIME_CHANGED)
        {
            final JamaseisOptions options = JamaseisOptions.getInstance();
            // No time is pushed while the mouse display is hidden.
            if (!options.isMouseLocationDisplayed())
            {
                return;
            }
            mouseLocationDisplay.setTime(streamModel.getMouseTime());
        }
        else if (streamUpdate == StreamModel.updateType.SELECTION_CLEARED)
        {
            extractSelection.setEnabled(false);
            saveSac.setEnabled(false);
        }
        else if (streamUpdate == StreamModel.updateType.SOURCE_ADDED)
        {
            // Each DMC or remote source in the model gets a fresh DataForm copied from its offset,
            // filter and magnification, not only the newly added one; local sources keep theirs.
            final List<DataSource> sources = streamModel.getSources();
            for (final DataSource source : sources)
            {
                // if the current source was not imported
                if (!(source.isDmcSource() || source.isRemoteSource()))
                {
                    continue;
                }
                // set a new data form keeping offset, filter and magnification
                final int offset = source.getDataForm().getOffset();
                final FilterDescriptor filter = source.getDataForm().
                    getFilterDescriptor();
                final int magnification = source.getDataForm().
                    getMagnification();
                source.setDataForm(new DataForm(offset, filter, magnification,
                    true));
            }
        }
    }
}
