/*
 * Shows the status of a local data source in an info panel. The constructor rejects any source
 * that is not a LocalDataSource, adds a device-status label and then passes the source to
 * setDataSource. setValues lets the superclass fill its own fields first, then copies the source's
 * status text into the label and its error text into the label's tooltip.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.LocalDataSource;

import javax.swing.JLabel;

/**
 * This is the GUI panel for showing a local source's properties.
 * 
 */
public final class LocalSourceInfoPanel extends SourceInfoPanel {
    private static final long serialVersionUID = 1L; private final JLabel deviceStatus;

    public LocalSourceInfoPanel(final DataSource dataSource) {
        super(dataSource);
        if (dataSource instanceof LocalDataSource == false) {
            throw new IllegalArgumentException("Expected a local data source.");
        }

        deviceStatus = addLabels("DEVICE_STATUS", 20, "UNKNOWN");

        // Initialize settings from the data source
        setDataSource(dataSource);
    }

    private LocalDataSource getLocalDataSource() {
        return (LocalDataSource)getDataSource();
    }

    /**
     * Sets the stored values into appropriate GUI elements.
     */
    @Override
    protected void setValues() {
        // With no source, these empty defaults clear both the label text and the tooltip.
        String deviceText = "";
        String deviceToolTip = "";

        super.setValues();

        deviceStatus.setVisible(true);

        final LocalDataSource dataSource = getLocalDataSource();
        if (dataSource != null) {
            deviceText = dataSource.getStatusText();
            deviceToolTip = dataSource.getErrorText();
        }

        // Each value is written only when it differs, so repeated refreshes with an unchanged
        // status leave the label alone.
        if (!UtilFns.equals(deviceText, deviceStatus.getText())) {
            deviceStatus.setText(deviceText);
        }

        if (!UtilFns.equals(deviceToolTip, deviceStatus.getToolTipText())) {
            deviceStatus.setToolTipText(deviceToolTip);
        }
    }
}
