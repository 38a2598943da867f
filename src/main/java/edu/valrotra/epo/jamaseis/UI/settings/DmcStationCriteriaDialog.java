/*
 * Dialog with one checkbox per DmcCommunication.FilterFlag value, used to edit the filter set that
 * DmcCommunication holds. Checkboxes are stored in FilterFlag.values() order, so index i in the
 * array always matches flag i. Pressing OK rewrites the set returned by getFilterFlagSet in place
 * from the ticked boxes and hides the dialog. An action from the given source re-syncs the boxes
 * from that set and shows the dialog, and other events go to BaseDialog.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication.FilterFlag;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class DmcStationCriteriaDialog extends BaseDialog implements TextConstants {

  private static final long serialVersionUID = 1L;

  /**
   * The component whose actions open the dialog; if it is null, every event goes to BaseDialog.
   */
  private final Object actionSource;

  private final JCheckBox checkBoxes[];
  private final DmcCommunication dmcCommunication;

  public DmcStationCriteriaDialog(final DmcCommunication dmcCommunication, 
          Component parent, Object actionSource) {
    super(parent);
    String text = TextHandler.getInstance().get("FILTER SELECTION", true);
    setTitle(text);
    this.dmcCommunication = dmcCommunication;
    this.actionSource = actionSource;

    addItemsPanel().setBorder(BorderFactory.createTitledBorder(""));
    EnumSet<DmcCommunication.FilterFlag> filterFlagSet = dmcCommunication.getFilterFlagSet();

    FilterFlag[] filterFlagValues = DmcCommunication.FilterFlag.values();
    checkBoxes = new JCheckBox[filterFlagValues.length];
    for (int index = 0; index < checkBoxes.length; ++index) {
      final FilterFlag filterFlag = filterFlagValues[index];
      text = TextHandler.getInstance().get(filterFlag.name(), true);
      JCheckBox checkBox = new JCheckBox(text);
      text = filterFlag.getHelpText();
      checkBox.setToolTipText(text);
      checkBoxes[index] = checkBox;
      checkBox.setSelected(filterFlagSet.contains(filterFlag));
      getComponentsPanel().addRow(ComponentsPanel.ConstraintValue.ANCHOR_WEST, checkBox);
    }
    
    setOKListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        EnumSet<DmcCommunication.FilterFlag> filterFlagSet = dmcCommunication.getFilterFlagSet();
        // The set is cleared first, so flags whose boxes were unticked are dropped rather than
        // kept.
        filterFlagSet.clear();
        FilterFlag[] filterFlagValues = DmcCommunication.FilterFlag.values();
        for (int index = 0; index < checkBoxes.length; ++index) {
          JCheckBox checkBox = checkBoxes[index];
          if (checkBox.isSelected()) {
            final FilterFlag filterFlag = filterFlagValues[index];
            filterFlagSet.add(filterFlag);
          }
        }
        setVisible(false);
      }
    });

    pack();

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Boxes are re-synced from the set on every open, so ticks left by closing without OK are
    // discarded.
    if (actionSource != null && actionSource.equals(e.getSource())) {
      FilterFlag[] filterFlagValues = DmcCommunication.FilterFlag.values();
      EnumSet<DmcCommunication.FilterFlag> filterFlagSet = dmcCommunication.getFilterFlagSet();
      for (int index = 0; index < checkBoxes.length; ++index) {
        FilterFlag filterFlag = filterFlagValues[index];
        JCheckBox checkBox = checkBoxes[index];
        checkBox.setSelected(filterFlagSet.contains(filterFlag));
      }
      setVisible(true);
    } else {
      super.actionPerformed(e);
    }
  }
}
