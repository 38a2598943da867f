/*
 * Wizard page that probes the available serial ports for seismometers of the device type chosen
 * for the newest source, lists those not already set up, and lets the user pick one or opt for
 * manual setup. The constructor lays out the page and runs detection once; the retry button clears
 * the list and runs detection again. getNext copies the picked seismometer's device type, serial
 * properties and port into the last source and routes to a manual or a local-information page.
 * getPrev drops that last local source before going back.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Auto-detects serial seismometers and lists them for selection.
 * 
 */
public final class DetectedSeismometersPanel extends SetupWizardPanel
{
    /**
     * Property(ies)
     */
    private final DefaultListModel<SeismometerInfo> model =
            new DefaultListModel<>();

    /**
     * Component(s)
     */
    private final JLabel errorLabel;
    private final JSeparator errorLine;
    private final JLabel introLabel;
    private final JScrollPane jScrollPane1;
    private final JCheckBox manualSetupCheckBox;
    private final JButton retryDetectionButton;
    private final JLabel returnLaterLabel;
    /**
     * Shows the model's entries with single selection; getNext reads the selected entry, and
     * verify requires one unless manual setup is checked.
     */
    private final JList sourceList;

    /**
     * Constructors
     */
    public DetectedSeismometersPanel(final List<Source> sources,
            final WizardPanel predecessor)
    {
        super(sources, predecessor, PanelPositionType.INNER);

        introLabel = new JLabel();
        returnLaterLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        sourceList = new JList<SeismometerInfo>(model);
        manualSetupCheckBox = new JCheckBox();
        errorLine = new JSeparator();
        errorLabel = new JLabel();
        retryDetectionButton = new JButton();

        introLabel.setText("<HTML>"
                             + TextHandler.getInstance().get(
                                     "RETRY_DETECTION_TEXT1"));
        returnLaterLabel.setText(TextHandler.getInstance().get("RETRY_DETECTION_TEXT2"));
        sourceList.setFont(new Font("Lucida Grande", 0, 13));
        sourceList
                .setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(sourceList);

        manualSetupCheckBox.setText(TextHandler.getInstance().get("MANUAL_SETUP"));
        manualSetupCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                manualSetupCheckBoxActionPerformed(evt);
            }
        });

        errorLine.setForeground(new Color(0, 51, 255));

        errorLabel.setForeground(new Color(0, 51, 255));
        errorLabel.setText(TextHandler.getInstance().get("RETRY_DETECTION_ERROR"));

        retryDetectionButton.setText(TextHandler.getInstance().get("RETRY_DETECTION"));
        retryDetectionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                retryDetectionButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);
        // Horizontally, the intro text with the error line, the return-later label, the list, the
        // check box and retry button row, and the error label share one column; the list, intro
        // text and error line stretch with the width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createSequentialGroup()
                                        .add(errorLabel)
                                        .addContainerGap(190, Short.MAX_VALUE))
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                        .add(manualSetupCheckBox)
                                                        .addPreferredGap(LayoutStyle.RELATED, 159, Short.MAX_VALUE)
                                                        .add(retryDetectionButton, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE))
                                                .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                        .add(3, 3, 3)
                                                        .add(returnLaterLabel)))
                                        .add(153, 153, 153))
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                .add(GroupLayout.LEADING, errorLine, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                                                .add(introLabel, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE))
                                        .addContainerGap()))));
        // Vertically, the list has a fixed 180-pixel height, and the stretchable gap above the
        // error label pushes the error message to the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(introLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(returnLaterLabel)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(manualSetupCheckBox)
                                .add(retryDetectionButton))
                        .addPreferredGap(LayoutStyle.RELATED, 93, Short.MAX_VALUE)
                        .add(errorLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(errorLine, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        // The error message starts hidden; verify shows it when nothing is chosen and hides it
        // again once the choice is valid.
        errorLabel.setVisible(false);
        errorLine.setVisible(false);

        // Detection runs during construction, so the list is already filled when the constructor
        // returns.
        autoDetection();
    }

    /**
     * Runs the detection and lists the newly found seismometers
     */
    private void autoDetection()
    {
        final List<Source> sources = getSources();

        // With no sources there is no device type to search for, and the list stays empty.
        if (sources.isEmpty())
            return;

        // run the detection, but filter out any found sources that already
        // exist (as indicated by the list of sources)
        Source source = sources.get(sources.size() - 1);
        // The newest source, the one being set up, supplies the device type to detect.
        IDeviceProperties deviceProps = source.getDeviceType();

        // Only the serial ports reported as available are searched.
        final List<SeismometerInfo> localSources =
                AutoDetectDialog.execute(deviceProps,
                        getAvailableSerialPorts());

        if (!localSources.isEmpty())
        {
            SeismometerInfo detected;
            
            for (int i = 0; i < localSources.size(); i++)
            {
                detected = localSources.get(i);
                
                // Only sources before the last are compared, and each is cast to LocalSource, so
                // the list must hold only local sources before the last. A detection is dropped
                // when both its device type and its comm port equal those of an earlier source,
                // for example the same model found again on a port already in use.
                for (int j = 0; j < sources.size() - 1; j++)
                {
                    LocalSource local = (LocalSource) sources.get(j);
                    IDeviceProperties detectedDeviceType = detected.getDeviceType();
                    boolean deviceTypesMatch = local.getDeviceType().equals(detectedDeviceType);
                    boolean commportsMatch = local.getCommPort().equals(detected.getCommPort());
                    
                    if (deviceTypesMatch && commportsMatch)
                    {
                        detected = null;
                        break;
                    }
                }
                
                if (detected != null)
                    model.addElement(detected);
            }

            // auto-select the first one.
            if ((sourceList.getSelectedIndex() == -1) && (!model.isEmpty()))
                sourceList.setSelectedIndex(0);
        }
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.setupwizard.panels.SetupWizardPanel#getFocusDefaultComponent()
     */
    @Override
    public JComponent getFocusDefaultComponent()
    {
        return sourceList;
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.setupwizard.panels.SetupWizardPanel#getNext()
     */
    @Override
    public WizardPanel getNext()
    {
        List<Source> sources = getSources();

        // When manual setup is checked, the check box handler has cleared the selection, so this
        // step is skipped and the last source stays as it was.
        if (sourceList.getSelectedIndex() != -1)
        {
            SeismometerInfo selectedSource =
                    (SeismometerInfo) sourceList.getSelectedValue();
            
            // The last source in the list is the one being configured and must be a LocalSource.
            LocalSource currSource =
                    (LocalSource) sources.get(sources.size() - 1);

            // Serial properties are looked up by the detected device type's key instead of being
            // kept from the source.
            ISerialProperties serialProps =
                    DeviceManager.getInstance().getSerialProperties(
                            selectedSource.getDeviceType().getKey());
            currSource.setDeviceType(selectedSource.getDeviceType());
            currSource.setSerialProperties(serialProps);
            currSource.setCommPort(selectedSource.getCommPort());
        }

        // A successor of the matching kind is returned as it is. Otherwise a new page is built and
        // stored with setNext, replacing a successor of the other kind.
        WizardPanel successor = super.getNext();

        if (manualSetupCheckBox.isSelected())
        {
            if (successor instanceof ManualConfigurationPanel)
                return successor;
            successor = new ManualConfigurationPanel(sources, this);
        }
        else
        {
            if (successor instanceof LocalInformationPanel)
                return successor;
            successor = new LocalInformationPanel(sources, this);
        }

        setNext(successor);
        return successor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WizardPanel getPrev()
    {
        // Going back discards the last local source, including any device details that getNext
        // copied into it.
        removeLastLocalSource();

        return super.getPrev();
    }

    /**
     * Event handler
     * 
     * @param evt
     */
    private void manualSetupCheckBoxActionPerformed(ActionEvent evt)
    {
        if (manualSetupCheckBox.isSelected())
        {
            // Turning manual setup on disables and clears the list and hides the error, because
            // verify accepts the page with the box checked. Turning it off re-enables the list but
            // does not restore a selection.
            sourceList.setEnabled(false);
            sourceList.clearSelection();
            errorLabel.setVisible(false);
            errorLine.setVisible(false);
        }
        else
        {
            sourceList.setEnabled(true);
        }
    }

    /**
     * Event handler
     * 
     * @param evt
     */
    private void retryDetectionButtonActionPerformed(ActionEvent evt)
    {
        // Emptying the model also drops the selection, so autoDetection can auto-select the first
        // new entry.
        model.removeAllElements();
        autoDetection();
    }

    /**
     * @return True if a seismometer is selected or manual setup is chosen
     */
    @Override
    public boolean verify()
    {
        // Fails only when nothing is selected and manual setup is off, showing the error message
        // and line; otherwise both are hidden.
        if ((sourceList.getSelectedValuesList().isEmpty())
                && (!manualSetupCheckBox.isSelected()))
        {
            errorLabel.setVisible(true);
            errorLine.setVisible(true);

            return false;
        }

        errorLabel.setVisible(false);
        errorLine.setVisible(false);

        return true;
    }
}
