/*
 * Records whether the newest local source should upload screenshots; this step follows the
 * data-sharing step. The constructor places an explanation label above a checkbox, which starts
 * checked. getNext gets the last local source from the shared sources list through
 * takeLastLocalSource, copies the checkbox state into its send-screenshots flag, appends it back,
 * and passes it to getNextAfterShare. ShareDataPanel creates this panel only when data sharing is
 * checked, and reuses it when it is already the stored successor.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;

/**
 * This panel is to prompt the user to allow/deny the sharing of screenshots
 * with the outreach website.
 */
public final class ShareScreenshotsPanel extends BaseSharePanel {

    /**
     * Sharing of screenshots check box.
     */
    private JCheckBox uploadCheckBox;

    /**
     * Sharing of screenshots explanation label.
     */
    private JLabel uploadScreenshotsLabel = new JLabel();

    /**
     * Creates a new ShareScreenshotsPanel from the sources and the predecessor
     * panel.
     * 
     * @param sources
     *            List of valid sources.
     * @param predecessor
     *            The predecessor panel.
     */
    public ShareScreenshotsPanel(final List<Source> sources,
            final WizardPanel predecessor) {

        super(sources, predecessor);

        uploadCheckBox = new JCheckBox();

        uploadScreenshotsLabel.setText(TextHandler.getLabelHtml(TextHandler
                .getInstance().get("WIZ_SCRNSHOT_TEXT")));

        uploadCheckBox
                .setText(TextHandler.getInstance().get("UPLOAD_SCREENSHOTS"));

        final GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);

        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(layout
                                .createParallelGroup(GroupLayout.LEADING)
                                .add(uploadScreenshotsLabel,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .add(uploadCheckBox))
                        .addContainerGap()));

        // Label and checkbox sit 18 pixels apart. The trailing container gap is at least 339 and
        // can grow without limit, so both stay pinned to the top of the panel.
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(uploadScreenshotsLabel,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(uploadCheckBox)
                        .addContainerGap(339, Short.MAX_VALUE)));

        // Default to uploading screenshots
        uploadCheckBox.setSelected(true);
    }

    @Override
    public JComponent getFocusDefaultComponent() {
        // Keyboard focus starts on the checkbox, so the choice can be toggled right away.
        return uploadCheckBox;
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel#getNext()
     */
    @Override
    public WizardPanel getNext() {

        final List<Source> sources = getSources();
        // When this returns null, the flag is left unset and nothing is appended; null is still
        // handed to getNextAfterShare.
        final LocalSource currSource = takeLastLocalSource(sources);

        if (currSource != null) {
            // If we have a source to process, then do so
            if (uploadCheckBox.isSelected()) {
                currSource.setSendScreenshots(true);
            } else {
                currSource.setSendScreenshots(false);
            }

            // The source goes back at the end of the list, so a later step that takes the last
            // local source finds this one again with its updated flag.
            sources.add(currSource);
        }

        // Which panel comes next is decided by the shared base-class logic, not by this panel.
        return getNextAfterShare(currSource);
    }

}
