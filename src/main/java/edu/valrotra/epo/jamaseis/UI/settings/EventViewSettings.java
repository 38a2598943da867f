/*
 * Builds the globe section of the event view settings: a disable-globe check box with a restart
 * label and a hidden log button, a display-globe check box, and a two-entry map quality combo.
 * reset copies JamaseisOptions into the widgets, and save writes back only the values that differ;
 * save throws when isDataValid fails. Both check boxes call setEnabled on every item change. As a
 * result, the combo is editable only while the globe is not disabled and is displayed, and this
 * still holds after reset changes the boxes.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeUtils;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class EventViewSettings
    extends AbstractSettingsEditor
{
    /**
     * Looked up once at construction; getTitle returns this cached text.
     */
    private final String title = TextHandler.getInstance().get("EVENT_VIEW");

    private final JCheckBox disableGlobe;
    private final JButton  disableGlobeButton;
    private final JCheckBox displayGlobe;
    private final JComboBox<String> mapQuality;

    /**
     * EventView settings
     *
     */
    public EventViewSettings(WindowManager windowManager)
    {
        addItemsPanel().setBorder(
            BorderFactory.createTitledBorder(
                    TextHandler.getInstance().get("GLOBE_SETTINGS")));

        disableGlobe = new JCheckBox(
            TextHandler.getInstance().get("DISABLE_GLOBE"));
        // Starts disabled and hidden; reset shows it only after GlobeUtils.is3DError reports a
        // failure, and nothing here hides it again.
        disableGlobeButton = new JButton("WorldWind error, please check the Log");
        disableGlobeButton.setToolTipText("Show Log");
        disableGlobeButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e)
            {
                windowManager.getLogView().setVisible(true);
            }
        });
        disableGlobeButton.setEnabled(false);
        disableGlobeButton.setVisible(false);
        disableGlobe.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                setEnabled();
            }
        });
        add(disableGlobe, createRestartLabel(), disableGlobeButton);

        displayGlobe = new JCheckBox(
            TextHandler.getInstance().get("DISPLAY_GLOBE"));
        displayGlobe.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                setEnabled();
            }
        });
        add(displayGlobe);

        mapQuality = new JComboBox<>();
        // Entry order is what reset and save rely on: index 0 is wireframe, stored as "wire", and
        // index 1 is satellite, stored as "satellite".
        final DefaultComboBoxModel<String> defaultComboBoxModel =
            new DefaultComboBoxModel<>(
                new String[]{
                    TextHandler.getInstance().get("MAP_QUALITY_WIREFRAME"),
                    TextHandler.getInstance().get("MAP_QUALITY_SATELLITE")});
        mapQuality.setModel(defaultComboBoxModel);
        add(
            createLabel(
                TextHandler.getInstance().get("MAP_QUALITY") + ":"),mapQuality);

        // Set the initial state of the disabled fields
        setEnabled();
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public void reset()
    {
        JamaseisOptions options = JamaseisOptions.getInstance();
        if (GlobeUtils.is3DError())
        {
            // The enabled check skips redundant calls once the button has been revealed.
            if (!disableGlobeButton.isEnabled())
            {
                disableGlobeButton.setEnabled(true);
                disableGlobeButton.setVisible(true);
            }
        }
        // setSelected fires the item listeners only when the state actually changes, and that
        // reruns setEnabled.
        disableGlobe.setSelected(options.isDisableGlobe());
        displayGlobe.setSelected(options.isDisplayGlobe());
        // Any stored value other than "satellite", including null or "wire", selects the wireframe
        // entry.
        if ("satellite".equals(options.getMapQuality()))
        {
            mapQuality.setSelectedIndex(1);
        }
        else
        {
            mapQuality.setSelectedIndex(0);
        }
    }

    @Override
    public void save()
    {
        if (!isDataValid())
        {
            throw new RuntimeException("Bad data at save");
        }

        JamaseisOptions options = JamaseisOptions.getInstance();

        // Each option is written only when it differs from the stored value.
        if (options.isDisableGlobe() != disableGlobe.isSelected())
        {
            options.setDisableGlobe(disableGlobe.isSelected());
        }

        if (options.isDisplayGlobe() != displayGlobe.isSelected())
        {
            options.setDisplayGlobe(displayGlobe.isSelected());
        }

        // Example: index 1 with "wire" stored sets "satellite", while index 1 with "satellite"
        // stored writes nothing. At most one of the two branches applies.
        if (mapQuality.getSelectedIndex() == 1 &&
            !"satellite".equals(options.getMapQuality()))
        {
            options.setMapQuality("satellite");
        }
        if (mapQuality.getSelectedIndex() == 0 &&
            !"wire".equals(options.getMapQuality()))
        {
            options.setMapQuality("wire");
        }
    }


    /**
     * Set the enabled current state of fields
     */
    private final void setEnabled()
    {
        // Disabling the globe wins: while it is selected the combo is off whatever displayGlobe
        // says; otherwise the combo follows displayGlobe.
        if (disableGlobe.isSelected())
        {
            mapQuality.setEnabled(false);
        }
        else
        {
            if (displayGlobe.isSelected())
            {
                mapQuality.setEnabled(true);
            }
            else
            {
                mapQuality.setEnabled(false);
            }
        }
    }
}
