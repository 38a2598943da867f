/*
 * Turns action commands from the stream-view menu items and selection buttons into window-manager
 * calls. The command string is mapped back to a MenuItem by findMenuItem, so it must equal the
 * item's localized text. Commands that need no data are dispatched in a first switch and return.
 * The rest need the model's current selection, resolved into a DataSource and DataRange before a
 * second switch. hasSelection lets the views enable or disable their selection controls.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.LogView;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.UI.settings.SettingsWindow;
import edu.valrotra.epo.jamaseis.UI.setupwizard.SetupWizardFrame;
import edu.valrotra.epo.jamaseis.UI.streamview.StreamViewMenu.MenuItem;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.Selection;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StreamViewActionListener implements ActionListener
{
    private final StreamModel streamModel;
    private final WindowManager windows;

    /**
     * 10 * 60 * 1000 = 600,000 ms is added on each side of the selection when extracting: a
     * selection from 1,000,000 to 1,300,000 ms reads data from 400,000 to 1,900,000 ms.
     */
    private static final long SELECTIONBUFFER = 10 * 60 * 1000; // 10 minutes (milliseconds)

    public StreamViewActionListener(StreamModel streamModel,
            WindowManager windows)
    {
        this.streamModel = streamModel;
        this.windows = windows;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        final String actionCommand = e.getActionCommand();
        final MenuItem menuItem = StreamViewMenu.findMenuItem(actionCommand);

        // Commands that match no item's text are ignored.
        if (menuItem == null)
        {
            return;
        }

        // Every case here returns, so only CREATE_SELECTION_IMAGE, SAVE_SAC_FILE and
        // EXTRACT_SELECTION reach the selection handling below.
        switch (menuItem)
        {
            case ABOUT_JAMASEIS:
                windows.showAboutWindow(windows.getStreamViewParent());
                return;

            case CREATE_SCREEN_SHOT:
                SaveScreenShotDialog.show(windows.getStreamViewParent(),
                    streamModel);
                return;

            case EVENT_VIEW:
                windows.showEventView();
                return;

            case JAMASEIS_HELP:
                final HelpWindow helpWindow = windows.getHelpWindow();
                helpWindow.showTopic(HelpTopic.STREAMVIEW);
                return;

            case LOG:
                final LogView logView = windows.getLogView();
                logView.setVisible(true);
                return;

            case MANAGE_SOURCES:
            case ADD_SOURCE:
                // Both items open the same window; the item itself is passed along so the window
                // can tell which one was chosen.
                windows.showSourcesManagerWindow(menuItem,
                    windows.getStreamViewParent());
                return;

            case EXIT_PROGRAM:
                windows.getStreamView().terminateProgram();
                return;

            case SOURCE_WIZARD:
                final SetupWizardFrame setupWizard = windows.getSetupWizard();
                // The wizard is reset before each showing.
                setupWizard.reset();
                setupWizard.setVisible(true);
                return;

            case SETTINGS:
                final SettingsWindow settingWindow =
                    windows.getSettingsWindow();
                settingWindow.reset();
                settingWindow.show(windows.getStreamViewParent());
                return;

            case VERSION_CHECK_NOW:
                VersionCheckerThread.getInstance().checkForUpdates();
                return;

            default:
                break;
        }

        // Without a selection, the selection commands are silently ignored.
        final Selection selection = getSelection();
        if (selection == null)
        {
            return;
        }

        // we have a selection, and need to handle one of the other actions
        // on it, lets try to find the data
        final DataSource dataSource;
        final DataRange selectedData;
        try
        {
            // An IllegalArgumentException from the source lookup or the range read is shown as a
            // dialog and stops the action.
            dataSource = streamModel.getDataSource(selection.getIndex());

            if (dataSource != null)
            {
                selectedData = dataSource.getRange(selection.getStartTime(),
                    selection.getEndTime());
            }
            else
            {
                selectedData = null;
            }
        }
        catch (IllegalArgumentException ex)
        {
            DialogUtils.showMessageDialog(null,
                "Could not process the current selection", ex);
            return;
        }

        // not enough data to do anything with (selection may have been
        // smaller than time delta).
        if ((selectedData == null) || (selectedData.getNumSamples() <= 0))
        {
            DialogUtils.showMessageDialog(null,
                "The current selection has no data. " +
                "Make a selection that contains data.");
            return;
        }

        final long selectionStartTime = selection.getStartTime();
        final long selectionEndTime = selection.getEndTime();

        switch (menuItem)
        {
            case EXTRACT_SELECTION:
                final ISourceProperties sourceProps =
                    dataSource.getSourceProperties();

                // extract selection expands the range slightly to show
                // more than the selected data in the selection view
                final DataRange completeData = dataSource.getRange(
                    selectionStartTime - SELECTIONBUFFER,
                    selectionEndTime + SELECTIONBUFFER);
                // The record carries the widened data but keeps the selection's own start and end
                // times.
                final EventRecord eventRecord = new EventRecord(sourceProps,
                    completeData, selectionStartTime, selectionEndTime);

                // retain the offset of the parent source
                final int sourceOffset = dataSource.getDataForm().getOffset();
                final int extractedOffset = eventRecord.getOffset();

                // The extracted record takes over the parent source's offset whenever the two
                // differ.
                if (sourceOffset != extractedOffset)
                {
                    eventRecord.setOffset(sourceOffset);
                }

                windows.showSelectionView(eventRecord, true,
                    windows.getStreamViewParent());
                return;

            case SAVE_SAC_FILE:
                final ISourceProperties sacSourceProps = dataSource.
                    getSourceProperties();
                // Unlike extraction, the SAC record uses only the selected range, without the
                // buffer.
                final EventRecord sacEventRecord = new EventRecord(sacSourceProps,
                    selectedData, selectionStartTime, selectionEndTime);

                final SaveSelectionSacDialog dialog =
                    windows.getSaveSacDialog();
                dialog.setEventRecord(sacEventRecord);
                dialog.show(windows.getStreamViewParent());

                return;

            // The image dialog receives the model, not the range already read.
            case CREATE_SELECTION_IMAGE:
                SaveSelectionImageDialog.show(windows.getStreamViewParent(),
                    streamModel);
                return;

            default:
                return;
        }
    }

    private Selection getSelection()
    {
        return streamModel.getSelection();
    }

    /**
     * True whenever the model currently holds a selection.
     */
    public boolean hasSelection()
    {
        return getSelection() != null;
    }
}
