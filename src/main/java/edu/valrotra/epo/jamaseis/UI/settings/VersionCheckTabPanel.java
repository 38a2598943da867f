/*
 * Builds the version-check page of the settings dialog from two titled groups. The first holds a
 * checkbox for the daily automatic check and a label below it. The second holds a button that
 * starts a check at once. All visible text comes from TextHandler keys. reset loads the checkbox
 * from the shared JamaseisOptions and save writes it back, so edits exist only in the checkbox
 * until save runs.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;

public final class VersionCheckTabPanel extends AbstractSettingsEditor {

  private final String title;
  private final JButton versionCheckButton;
  private final JCheckBox versionCheckBox;
  
  
  
  public VersionCheckTabPanel() {
    title = TextHandler.getInstance().get("VERSION_CHECK");
    addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("VERSION_CHECK_AUTO")));    
    versionCheckBox = new JCheckBox(TextHandler.getInstance().get("VERSION_CHECK_TEXT1"));
    add(versionCheckBox);
    add(createLabel(TextHandler.getInstance().get("VERSION_CHECK_TEXT2")));
    
    addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("VERSION_CHECK_MANUAL")));
    versionCheckButton = new JButton(TextHandler.getInstance().get("VERSION_CHECK_NOW"));
    versionCheckButton.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent evt) {
        // The button goes straight to the shared checker thread and does not read the checkbox, so
        // a manual check runs even when the daily check is turned off.
        VersionCheckerThread.getInstance().checkForUpdates();
      }
      
    });
    add(versionCheckButton);
    addGap();
  }
  
  
  @Override
  public String getTitle() {
    return title;
  }
  
  
  @Override
  public void reset() {
    final JamaseisOptions options = JamaseisOptions.getInstance();
    // Overwrites any unsaved checkbox change with the stored option, which is why reset must run
    // before the page is shown.
    versionCheckBox.setSelected(options.isDailyVersionCheck());
  }
  
  
  @Override
  public void save() {
    final JamaseisOptions options = JamaseisOptions.getInstance();
    options.setDailyVersionCheck(versionCheckBox.isSelected());
  }

}
