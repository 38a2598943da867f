package edu.valrotra.epo.jamaseis.UI.settings;

import javax.swing.JPanel;

/**
 * One tab of the settings window. SettingsWindow checks isDataValid on every editor before it
 * calls save on any of them.
 */
public interface SettingsEditor {
    /**
     * Return the main.Panel for this tab.
     *
     * @return JPanel - tab panel
     */
    JPanel getPanel();

    /**
     * Return the Name of this tab.
     *
     * @return String - Tab title
     */
    String getTitle();

    /** This method is used to validate the data before committing to changes. */
    boolean isDataValid();

    /** 'Reset' initial values to current values. */
    void reset();

    /** Commit changes (if any). */
    void save();

}
