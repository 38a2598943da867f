package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Asks whether a seismometer is connected and of which device type. Yes adds a local source of
 * that type and goes on to its detection; No goes on to the remote stations.
 */
public final class LocalSeismometerPanel extends SetupWizardPanel
{
   private final ButtonGroup buttonGroup = new ButtonGroup();
   private final JComboBox<IDeviceProperties> deviceTypeComboBox;
   private final JRadioButton noRadioButton = new JRadioButton(TextHandler.getInstance().get("NO"));
   private final JRadioButton yesRadioButton = new JRadioButton(TextHandler.getInstance().get("YES"));

   public LocalSeismometerPanel(final List<Source> sources, final WizardPanel predecessor)
   {
      super(sources, predecessor, PanelPositionType.INNER);

      // As in the sources manager, GENERIC_DATAQ lets the detection find any supported DATAQ model.
      final Vector<IDeviceProperties> deviceTypes = new Vector<>();
      DeviceManager.getInstance().addSupportedDevices(deviceTypes, true);
      deviceTypes.add(IDeviceProperties.GENERIC_DATAQ);
      Collections.sort(deviceTypes);
      deviceTypeComboBox = new JComboBox<>(deviceTypes);

      final ComponentsPanel componentsPanel = new ComponentsPanel();
      getPanel().add(componentsPanel.getPanel());
      componentsPanel.add(createLabelHtml("WIZ_LOCSEIS_TEXT"));
      componentsPanel.add(yesRadioButton);
      componentsPanel.add(noRadioButton);
      componentsPanel.addLabeledComponents("DEVICE_TYPE", deviceTypeComboBox);

      buttonGroup.add(yesRadioButton);
      buttonGroup.add(noRadioButton);
      yesRadioButton.setSelected(true);
   }

   @Override
   public JComponent getFocusDefaultComponent()
   {
      return deviceTypeComboBox;
   }

   @Override
   public WizardPanel getNext()
   {
      final List<Source> sources = getSources();
      final WizardPanel successor;

      if (yesRadioButton.isSelected())
      {
         // The new source is the last one, whose device type the detection reads; going back
         // from the detection removes it again.
         final IDeviceProperties deviceType = (IDeviceProperties) deviceTypeComboBox.getSelectedItem();
         final LocalSource localSource = new LocalSource();
         localSource.setDeviceType(deviceType);
         localSource.setSerialProperties(DeviceManager.getInstance().getSerialProperties(deviceType.getKey()));
         sources.add(localSource);
         successor = new DetectedSeismometersPanel(sources, this);
      }
      else
      {
         successor = new RemoteConfigurationPanel(sources, this);
      }

      setNext(successor);
      return successor;
   }
}
