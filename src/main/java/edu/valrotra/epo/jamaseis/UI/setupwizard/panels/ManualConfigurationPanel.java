/*
 * Wizard page for choosing by hand the device type and serial port of the source from
 * getLastLocalSource. The device list is sorted and preselected with that source's current type,
 * the port list comes from getAvailableSerialPorts at construction, and verify returns false and
 * shows the error label while no port is chosen. getNext stores the type, its serial properties
 * and the port on the source, then reuses a linked LocalInformationPanel or creates one.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Sets the device type and the serial port of the local source by hand, when it was not detected.
 */
public final class ManualConfigurationPanel extends SetupWizardPanel
{
   private final JComboBox<IDeviceProperties> deviceTypeComboBox;
   /**
    * The message text is set once; verify only toggles its visibility.
    */
   private final JLabel errorLabel = new JLabel(TextHandler.getInstance().get("WIZ_MANCFG_ERR_PORT"));
   private final JComboBox<String> portComboBox;

   public ManualConfigurationPanel(final List<Source> sources, final WizardPanel predecessor)
   {
      super(sources, predecessor, PanelPositionType.INNER);

      final Vector<IDeviceProperties> deviceTypes = new Vector<>();
      // Only the supported devices are listed; unlike the seismometer question page, no generic
      // entry is added.
      DeviceManager.getInstance().addSupportedDevices(deviceTypes, true);
      Collections.sort(deviceTypes);
      deviceTypeComboBox = new JComboBox<>(deviceTypes);
      // Starts on the type already on the source, e.g. the one picked on an earlier page.
      deviceTypeComboBox.setSelectedItem(getLastLocalSource().getDeviceType());
      // With no available ports the combo box has no selected item, which verify rejects.
      portComboBox = new JComboBox<>(new Vector<>(getAvailableSerialPorts()));

      final ComponentsPanel componentsPanel = new ComponentsPanel();
      getPanel().add(componentsPanel.getPanel());
      componentsPanel.add(createLabelHtml("WIZ_MANCFG_TEXT"));
      componentsPanel.addLabeledComponents("DEVICE_TYPE", deviceTypeComboBox);
      componentsPanel.addLabeledComponents("DEVICE_PORT", portComboBox);
      componentsPanel.add(errorLabel);

      errorLabel.setForeground(new Color(0, 51, 255));
      errorLabel.setVisible(false);
   }

   @Override
   public JComponent getFocusDefaultComponent()
   {
      return portComboBox;
   }

   @Override
   public WizardPanel getNext()
   {
      final LocalSource currSource = getLastLocalSource();
      final IDeviceProperties deviceType = (IDeviceProperties) deviceTypeComboBox.getSelectedItem();
      currSource.setDeviceType(deviceType);
      // Serial properties are looked up by the chosen type's key, so they follow the type picked
      // here.
      currSource.setSerialProperties(DeviceManager.getInstance().getSerialProperties(deviceType.getKey()));
      currSource.setCommPort((String) portComboBox.getSelectedItem());

      WizardPanel successor = super.getNext();
      // A LocalInformationPanel already linked is reused so its entered values are kept.
      if (successor instanceof LocalInformationPanel)
         return successor;

      // Otherwise a new one with this page as predecessor is created and linked through setNext.
      successor = new LocalInformationPanel(getSources(), this);
      setNext(successor);
      return successor;
   }

   /**
    * @return True if a serial port is chosen
    */
   @Override
   public boolean verify()
   {
      final boolean valid = portComboBox.getSelectedItem() != null;
      // The error label follows the result of each check, hiding again once a port is chosen.
      errorLabel.setVisible(!valid);
      return valid;
   }
}
