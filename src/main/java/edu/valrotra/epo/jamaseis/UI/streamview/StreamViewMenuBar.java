package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.DesktopUtilFns;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.streamview.StreamViewMenu.MenuItem;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.Logger;

/**
 * StreamView's menu bar.
 */
public final class StreamViewMenuBar extends JMenuBar implements Observer,
        Runnable
{
    private static final Logger logger = JamaseisLog.getLogger(StreamViewMenuBar.class);

    /** Serialization verification value */
    private static final long serialVersionUID = 1L;

    /** The stream model that may produce data events into this menu bar */
    private final StreamModel theStreamModel;

    /** This action listener handles action events on this menu and
     * reports whether we have a selection or not
     */
    private final StreamViewActionListener streamViewActionListener;

    /** This menu item is used to extract the current selection */
    private final JMenuItem extractSelection;

    /** This is menu item used to save the current selection as a sac file */
    private final JMenuItem saveSac;

    /** This menu item is used to create a screen shot of the stream view */
    private final JMenuItem screenShot;

    /** This menu item is used to save an image of the current selection */
    private final JMenuItem selectionImage;

    /**
     * Creates StreamView's menu bar.
     *
     * @param streamModel The stream view model to control.
     * @param windows     The current window manager instance
     */
    public StreamViewMenuBar(StreamModel streamModel,
            final WindowManager windows
    )
    {
        this.theStreamModel = streamModel;

        streamViewActionListener = new StreamViewActionListener(
            streamModel, windows);

        // make sure that updates to the stream occur with respect to the
        // menu bar
        this.theStreamModel.addObserver(this);

        JMenuItem extractSelection = null;
        JMenuItem saveSac = null;
        JMenuItem screenShot = null;
        JMenuItem selectionImage = null;

        // All items are added in declaration order, and their menus are created on first use.
        for (MenuItem mi : MenuItem.values())
        {
            final JMenu menu = mi.addMenu(this);
            final JMenuItem menuItem = mi.addMenuItem(menu,
                streamViewActionListener);

            switch (mi)
            {
                case EXTRACT_SELECTION:
                    extractSelection = menuItem;
                    break;

                case SAVE_SAC_FILE:
                    saveSac = menuItem;
                    break;

                case CREATE_SCREEN_SHOT:
                    screenShot = menuItem;
                    break;

                case CREATE_SELECTION_IMAGE:
                    selectionImage = menuItem;
                    break;

                default:
                    break;
            }
        }

        this.extractSelection = extractSelection;
        this.saveSac = saveSac;
        this.screenShot = screenShot;
        this.selectionImage = selectionImage;

        // Any failure registering the desktop about, quit and preferences handlers is only logged,
        // so the menu bar is still built.
        try
        {
            final String aboutCommand =
                MenuItem.ABOUT_JAMASEIS.getActionCommand();
            final String quitCommand =
                MenuItem.EXIT_PROGRAM.getActionCommand();
            final String preferencesCommand =
                MenuItem.SETTINGS.getActionCommand();

            // register the about, quit and preferences handlers
            DesktopUtilFns.setHandler(streamViewActionListener, aboutCommand,
                quitCommand, preferencesCommand);
        }
        catch (Throwable t)
        {
            logger.warn("Could not set about handler: {}", t.getMessage());
        }

        setBorder(new BevelBorder(BevelBorder.RAISED));

        // The model may already hold sources, so the items follow it now, not on its next change.
        run();
    }

    @Override
    public void run()
    {
        // Notifications may come from any thread, so the refresh is re-posted to the event
        // dispatch thread, where Swing components are changed.
        if (SwingUtilities.isEventDispatchThread() == false)
        {
            SwingUtilities.invokeLater(this);
            return;
        }

        final boolean selected = streamViewActionListener.hasSelection();
        // The selection image item follows the selection, like extract and save.
        setEnabled(selected, extractSelection, saveSac, selectionImage);

        final boolean hasContent = !theStreamModel.isEmpty();
        // The screenshot item is only available while the model has content.
        setEnabled(hasContent, screenShot);
    }

    /**
     * Utility function for enabling/disabling array of menu items
     *
     * @param enable
     *            : ENABLE / DISABLE
     * @param menuItems
     *            : an array of menu items
     */
    private void setEnabled(boolean enable, JMenuItem... menuItems)
    {
        for (JMenuItem menuItem : menuItems)
        {
            // Only items whose state actually differs are changed.
            if (menuItem.isEnabled() != enable)
            {
                menuItem.setEnabled(enable);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // The observable and argument are ignored; every notification refreshes all four items.
        run();
    }
}
