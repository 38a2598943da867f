package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJPasswordField;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;

/**
 * This panel is to prompt the user to share station data with the outreach
 * website.
 */
public final class ShareDataPanel extends BaseSharePanel {

    /**
     * The message that is displayed if the information typed in the password
     * field is considered invalid.
     */
    private final JLabel errorLabel;

    /**
     * A simple decorative divider between an error message and other labels on
     * the panel.
     */
    private final JSeparator jSeparator;

    /**
     * Text field that takes in the password the user needs for the DMC to
     * authenticate the data upload.
     */
    private final ValidatedJPasswordField passwordField;

    /**
     * The label for the field that takes in the password the user needs for
     * the DMC to authenticate the data upload.
     */
    private final JLabel passwordLabel;

    /**
     * A check box that handles whether or not the DMC can retain data provided
     * by from that station.
     */
    private final JCheckBox shareDataCheckBox;

    /**
     * A label to explain what the shareDataCheckBox does.
     */
    private final JLabel shareDataLabel = new JLabel();

    /**
     * Creates a new ShareDataPanel from the sources and the predecessor panel.
     * 
     * @param sources List of valid sources.
     * @param predecessor The predecessor panel.
     */
    public ShareDataPanel(final List<Source> sources,
            final WizardPanel predecessor) {
        
        // The base class must be set up first; getPanel() below lays the controls out on the panel
        // it provides.
        super(sources, predecessor);
        
        shareDataCheckBox = new JCheckBox();
        passwordLabel = new JLabel();
        passwordField = new ValidatedJPasswordField();
        errorLabel = new JLabel();
        jSeparator = new JSeparator();

        // The "<HTML>" prefix makes the JLabel render the text as HTML, so long text wraps inside
        // the layout width.
        shareDataLabel.setText("<HTML>" + TextHandler
                .getInstance().get("WIZ_SHARE_TEXT1"));

        shareDataCheckBox
                .setText(TextHandler.getInstance().get("SHARE_DATA_TEXT"));
        // The listener only ever hides the error; the error is shown only when verify() fails.
        shareDataCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                shareDataCheckBoxActionPerformed(evt);
            }
        });

        passwordLabel.setText(TextHandler.getInstance().get("PASSWORD"));

        errorLabel.setForeground(new Color(0, 51, 255));
        // The error text comes from the password field itself, so the label always matches what
        // its validator rejects.
        errorLabel.setText(passwordField.getErrorMessage());

        jSeparator.setForeground(new Color(0, 51, 255));

        // Components go on getPanel(), not on this object, and the layout must be bound to that
        // same container.
        final GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout
                                        .createSequentialGroup()
                                        .add(29, 29, 29)
                                        .add(passwordLabel)
                                        .addPreferredGap(
                                                org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(passwordField,
                                                GroupLayout.PREFERRED_SIZE, 215,
                                                GroupLayout.PREFERRED_SIZE))
                                .add(GroupLayout.TRAILING,
                                        layout.createSequentialGroup()
                                                .addContainerGap()
                                                .add(jSeparator,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        540, Short.MAX_VALUE))
                                .add(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(errorLabel))
                                .add(layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(layout
                                                .createParallelGroup(
                                                        GroupLayout.LEADING)
                                                .add(shareDataLabel,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .add(shareDataCheckBox))
                                        .add(43, 43, 43)))
                        .addContainerGap()));
        // The stretchable 273 gap pushes the error label and separator to the bottom of the panel,
        // away from the password row.
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(shareDataLabel, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(
                                org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(shareDataCheckBox)
                        .addPreferredGap(
                                org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout
                                .createParallelGroup(GroupLayout.BASELINE)
                                .add(passwordLabel)
                                .add(passwordField,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                273, Short.MAX_VALUE).add(errorLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jSeparator, GroupLayout.PREFERRED_SIZE, 10,
                                GroupLayout.PREFERRED_SIZE).add(9, 9, 9)));
        // Both stay hidden until verify() finds an invalid password.
        errorLabel.setVisible(false);
        jSeparator.setVisible(false);
        // Sharing is on by default, so verify() requires a valid password unless the user clears
        // the box.
        shareDataCheckBox.setSelected(true);
    }

    @Override
    public JComponent getFocusDefaultComponent() {
        return shareDataCheckBox;
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel#getNext()
     */
    @Override
    public WizardPanel getNext() {

        WizardPanel successor;

        final List<Source> sources = getSources();
        // The last local source is taken off the list, updated and appended again, so it remains
        // the last entry. If there is none, nothing is added back.
        final LocalSource currSource = takeLastLocalSource(sources);

        if (currSource != null) {

            if (shareDataCheckBox.isSelected()) {

                // Update our source but do not actually attempt to connect
                currSource.setSendData(true);
                // getPassword() returns a char array; it is stored as a String on the source.
                currSource.setPassword(String.valueOf(passwordField
                        .getPassword()));
                currSource.setSendScreenshots(true);

            } else {

                // Update our source but do not actually attempt to connect
                currSource.setSendData(false);
                // Not sharing clears any password entered earlier, and screenshot sharing is
                // turned off with it.
                currSource.setPassword("");
                currSource.setSendScreenshots(false);
            }

            sources.add(currSource);
        }

        // The screenshots panel is reached only when data sharing is on.
        boolean delay = shareDataCheckBox.isSelected();
        
        if ( !delay ) {
            // Without sharing, the screenshots panel is skipped. currSource may be null here.
            return getNextAfterShare(currSource);
        }
        
        // See if we already have a created successor, we do not need to create
        // a new one each time this panel visits
        successor = super.getNext();

        // Reusing the existing successor keeps the user's screenshot choice when they go back and
        // forward again.
        if (successor instanceof ShareScreenshotsPanel) {
            return successor;
        }

        // The new panel shares the same sources list, so the changes made above are visible to it.
        successor = new ShareScreenshotsPanel(sources, this);
        setNext(successor);

        return successor;

    }

    private void shareDataCheckBoxActionPerformed(final ActionEvent evt) {

        // Do not show error messages if we are not sharing data!
        if (!shareDataCheckBox.isSelected()) {
            errorLabel.setVisible(false);
            jSeparator.setVisible(false);
        }
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel#verify()
     */
    @Override
    public boolean verify() {

        // The password field's own check runs first, so no server call is made for an entry it
        // already rejects.
        if (shareDataCheckBox.isSelected() && !passwordField.isValidEntry()) {

            // If our password field is invalid, display an error message.
            passwordField.requestFocusInWindow();
            errorLabel.setVisible(true);
            jSeparator.setVisible(true);
            return false;

        } else if (!shareDataCheckBox.isSelected()) {

            // If the checkBox is not selected, validate since we don't care.
            errorLabel.setVisible(false);
            jSeparator.setVisible(false);
            return true;
        }


        // Else they wish to share their data, and the password seems
        // syntactically valid, so we will need to confirm the password is
        // valid.
        final ShareDataProgressDialog shareDataProgressDialog = new ShareDataProgressDialog(
                getPanel());

        final List<Source> sources = getSources();
        // This assumes the last source is a LocalSource. An empty list throws
        // IndexOutOfBoundsException, and any other type throws ClassCastException.
        final LocalSource currSource = (LocalSource) sources.get(sources.size() - 1);
        
        // The typed password is put on the source before verification, so the server check uses
        // the current entry.
        currSource.setPassword(String.valueOf(passwordField.getPassword()));
        errorLabel.setVisible(false);
        jSeparator.setVisible(false);
        // This returns only after the background verifier has finished.
        final boolean verifiedFlag = shareDataProgressDialog.getIsVerified(currSource);

        if (verifiedFlag) {

            // The server's values are offered only after a successful check. A null result means
            // there were none or the user declined, and the source is left unchanged.
            final ISourceProperties sp = shareDataProgressDialog
                    .showUpdateDialog();

            if (sp != null) {
                currSource.setName(sp.getName());
                currSource.setLocation(sp.getLocation());
                currSource.setLatitude(sp.getLatitude());
                currSource.setLongitude(sp.getLongitude());
            }
        }

        // A station-information mismatch still counts as verified, so it does not block the
        // wizard.
        return verifiedFlag;
    }
}
