/*
 * Keeps five linked combo-box models in step: one list of complete
 * station/network/channel/location entries and four lists of the single codes, so a user can pick
 * either a whole entry or one code at a time. Entries come in through addStaChaNetLoc or through
 * the SeedLink station handler that processStation delegates to. Each new entry adds only its
 * network code; the station, location and channel lists are rebuilt when a selection changes.
 * contentsChanged handles selection events from all five models, narrowing each lower list to
 * codes that match the levels above it and keeping the entry selection matched to the code
 * selections.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import com.fendalia.slinkutil.ISLinkStationProcessor;
import com.fendalia.slinkutil.SLinkStationHandler;

import edu.valrotra.epo.jamaseis.UI.ListComboBoxModel;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLocComparator;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements IStaChaNetLoc itself by reading the current selection of each code model, which lets
 * it pass this to the update methods and to the StaChaNetLoc helpers.
 */
public class StaChaNetLocComboBoxModels implements ListDataListener, ISLinkStationProcessor, IStaChaNetLoc {
    private static final Logger logger = JamaseisLog.getLogger(StaChaNetLocComboBoxModels.class);

    private static final boolean selectFirstElementFlag = false;

    /**
     * Holds the full entries; the four code models are derived from it, and its iteration order
     * drives every rebuild.
     */
    private final ListComboBoxModel<IStaChaNetLoc> scnlModel = new ListComboBoxModel<IStaChaNetLoc>(false);
    private final ListComboBoxModel<String> channelModel;
    private final ListComboBoxModel<String> locationModel;
    private final ListComboBoxModel<String> networkModel;
    private final ListComboBoxModel<String> stationModel;

    private final SLinkStationHandler sLinkStationHandler;

    /**
     * Set while contentsChanged updates models, so the selection events those updates fire back
     * into this listener return at once instead of recursing.
     */
    private boolean processingChange;

    public StaChaNetLocComboBoxModels() {
        channelModel = new ListComboBoxModel<String>(false);
        locationModel = new ListComboBoxModel<String>(false);
        networkModel = new ListComboBoxModel<String>(false);
        stationModel = new ListComboBoxModel<String>(false);

        scnlModel.addListDataListener(this);
        channelModel.addListDataListener(this);
        locationModel.addListDataListener(this);
        networkModel.addListDataListener(this);
        stationModel.addListDataListener(this);

        // processDataStream hands the result of getStaChaNetLoc() to addElement; the outer-class
        // qualifier makes the call reach this class's private addElement.
        sLinkStationHandler = new SLinkStationHandler() {
            @Override
            public void processDataStream() {
                StaChaNetLocComboBoxModels.this.addElement(getStaChaNetLoc());
            }
        };
    }

    private void addChannelCode(IStaChaNetLoc scnl) {
        String channelCode = scnl.getChannelCode();

        if (!channelModel.containsElement(channelCode))
            channelModel.addElement(channelCode);
    }

    /**
     * Skips an entry already listed, so a repeat adds nothing. Only the network code is added here
     * because the station, location and channel lists depend on the selected levels above them and
     * are refilled by the update methods.
     */
    private void addElement(IStaChaNetLoc scnl) {
        if (!scnlModel.containsElement(scnl)) {
            scnlModel.addElement(scnl);
            addNetworkCode(scnl);
        }
    }

    private void addLocationCode(IStaChaNetLoc scnl) {
        String locationCode = scnl.getLocationCode();

        if (!locationModel.containsElement(locationCode))
            locationModel.addElement(locationCode);
    }

    private void addNetworkCode(IStaChaNetLoc scnl) {
        String networkCode = scnl.getNetworkCode();

        if (!networkModel.containsElement(networkCode))
            networkModel.addElement(networkCode);
    }

    public void addStaChaNetLoc(IStaChaNetLoc scnl) {
        // Copies the four codes into a new StaChaNetLoc so the list holds an instance of that
        // class rather than the caller's object.
        scnl = new StaChaNetLoc(scnl.getStationCode(), scnl.getNetworkCode(), scnl.getChannelCode(), scnl.getLocationCode());
        addElement(scnl);
    }

    private void addStationCode(IStaChaNetLoc scnl) {
        String stationCode = scnl.getStationCode();

        if (!stationModel.containsElement(stationCode))
            stationModel.addElement(stationCode);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        if (processingChange)
            return;

        Object source = e.getSource();

        // Events with both indices at -1 are taken as selection changes; any other event is
        // ignored.
        if (e.getIndex0() != -1 || e.getIndex1() != -1)
            ; //Single item changed. All potentially affected models have already been updated.
        else {
            processingChange = true;

            // A whole entry was picked. The first level, from network down, whose code differs
            // from the current selection is set to the entry's code, and each level below it is
            // rebuilt from the entry. Example: with IU.ANMO selected, picking IU.COLA leaves the
            // network alone, selects COLA, then rebuilds the location and channel lists for
            // IU.COLA.
            if (scnlModel.equals(source)) {
                IStaChaNetLoc scnl = getStaChaNetLoc();

                if (!scnl.getNetworkCode().equals(getNetworkCode())) {
                    networkModel.setSelectedElement(scnl.getNetworkCode());

                    updateStationModel(scnl);
                    updateLocationModel(scnl);
                    updateChannelModel(scnl);
                } else if (!scnl.getStationCode().equals(getStationCode())) {
                    stationModel.setSelectedElement(scnl.getStationCode());

                    updateLocationModel(scnl);
                    updateChannelModel(scnl);
                } else if (!scnl.getLocationCode().equals(getLocationCode())) {
                    locationModel.setSelectedElement(scnl.getLocationCode());

                    updateChannelModel(scnl);
                } else if (!scnl.getChannelCode().equals(getChannelCode())) {
                    channelModel.setSelectedElement(scnl.getChannelCode());
                }
            } else {
                // A single code was picked. The lists below it are rebuilt from the current
                // selections in network, station, location, channel order, because each rebuild
                // reads the selection the one before it just made.
                if (networkModel.equals(source)) {
                    updateStationModel(this);
                    updateLocationModel(this);
                    updateChannelModel(this);
                } else if (stationModel.equals(source)) {
                    updateLocationModel(this);
                    updateChannelModel(this);
                } else if (locationModel.equals(source)) {
                    updateChannelModel(this);
                } else if (channelModel.equals(source)) {
                    //No affected components
                }

                // Then selects the entry that matches the four selected codes; if that combination
                // is not listed, only a warning is logged and the entry selection stays as it was.
                if (!scnlModel.isEmpty()) {
                    IStaChaNetLoc scnl = new StaChaNetLoc(getStationCode(), getNetworkCode(), getChannelCode(), getLocationCode());

                    if (!scnlModel.containsElement(scnl))
                        logger.warn("SCNL list does not contain {}", scnl);
                    else {
                        scnlModel.setSelectedElement(scnl);

                        logger.debug("SCNL selecteed {}", scnl);
                    }
                }
            }

            processingChange = false;
        }
    }

    @Override
    public String getChannelCode() {
        return channelModel.getSelectedElement();
    }

    public ListComboBoxModel<String> getChannelModel() {
        return channelModel;
    }

    @Override
    public String getComparatorObject() {
        return StaChaNetLoc.getComparatorObject(this);
    }

    @Override
    public String getLocationCode() {
        return locationModel.getSelectedElement();
    }

    public ListComboBoxModel<String> getLocationModel() {
        return locationModel;
    }

    @Override
    public String getNetworkCode() {
        return networkModel.getSelectedElement();
    }

    public ListComboBoxModel<String> getNetworkModel() {
        return networkModel;
    }

    public ListComboBoxModel<IStaChaNetLoc> getScnlModel() {
        return scnlModel;
    }

    /**
     * Prefers the entry selected in the entry list; when the selected item is null or not an
     * IStaChaNetLoc, builds a new StaChaNetLoc from the four code selections.
     */
    public IStaChaNetLoc getStaChaNetLoc() {
        Object obj = scnlModel.getSelectedItem();
        if (obj instanceof IStaChaNetLoc) {
            return (IStaChaNetLoc) obj;
        } else {
            String networkCode = getNetworkCode();
            String stationCode = getStationCode();
            String locationCode = getLocationCode();
            String channelCode = getChannelCode();

            return new StaChaNetLoc(stationCode, networkCode, channelCode, locationCode);
        }
    }

    @Override
    public String getStationCode() {
        return stationModel.getSelectedElement();
    }

    public ListComboBoxModel<String> getStationModel() {
        return stationModel;
    }

    @Override
    public String getUniqueId() {
        String networkCode = getNetworkCode();
        String stationCode = getStationCode();
        String locationCode = getLocationCode();
        String channelCode = getChannelCode();

        // Passes the codes in network, station, location, channel order, which differs from the
        // station, network, channel, location order of the StaChaNetLoc constructor used elsewhere
        // in this class.
        return StaChaNetLoc.getUniqueId(networkCode, stationCode, locationCode, channelCode);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        //No-op
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        //No-op
    }

    public boolean isEmpty() {
        return scnlModel.isEmpty();
    }

    @Override
    public String processStation(InputSource input) throws ParserConfigurationException, SAXException, IOException {
        return sLinkStationHandler.processStation(input);
    }

    public void removeAllElements() {
        // Returns at once when the entry list is empty, and the code models are then left
        // untouched.
        if (isEmpty())
            return;

        scnlModel.removeAllElements();

        channelModel.removeAllElements();
        locationModel.removeAllElements();
        stationModel.removeAllElements();
        networkModel.removeAllElements();
    }

    public void selectFirstElement() {
        scnlModel.selectFirstElement();
    }

    public void setHideElements(boolean hide) {
        scnlModel.setHideElements(hide);

        networkModel.setHideElements(hide);
        stationModel.setHideElements(hide);
        locationModel.setHideElements(hide);
        channelModel.setHideElements(hide);
    }

    /**
     * Only the entry and network lists are sorted here; the station, location and channel lists
     * are sorted each time they are rebuilt.
     */
    public void sort() {
        scnlModel.sort(new IStaChaNetLocComparator());
        networkModel.sort();
    }

    /**
     * Rebuilds the channel list from the entries whose network, station and location match def.
     */
    private void updateChannelModel(IStaChaNetLoc def) {
        // The codes are read before clearing because def may be this, whose getters read the very
        // selections that removeAllElements drops.
        String networkCode = def.getNetworkCode();
        String stationCode = def.getStationCode();
        String locationCode = def.getLocationCode();
        String channelCode = def.getChannelCode();

        channelModel.removeAllElements();
        // The list is cleared and refilled with elements hidden, then sorted before they are shown
        // again; addChannelCode drops duplicate codes.
        channelModel.setHideElements(true);
        for (IStaChaNetLoc scnl : scnlModel) {
            if (!scnl.getNetworkCode().equals(networkCode))
                continue;
            if (!scnl.getStationCode().equals(stationCode))
                continue;
            if (!scnl.getLocationCode().equals(locationCode))
                continue;

            addChannelCode(scnl);
        }

        channelModel.sort();
        channelModel.setHideElements(false);

        channelModel.setSelectedElement(channelCode);

        channelModel.selectFirstElement();
    }

    /**
     * Same pattern as updateChannelModel one level up: keeps the location codes of entries whose
     * network and station match def.
     */
    private void updateLocationModel(IStaChaNetLoc def) {
        String networkCode = def.getNetworkCode();
        String stationCode = def.getStationCode();
        String locationCode = def.getLocationCode();

        locationModel.removeAllElements();
        locationModel.setHideElements(true);
        for (IStaChaNetLoc scnl : scnlModel) {
            if (!scnl.getNetworkCode().equals(networkCode))
                continue;
            if (!scnl.getStationCode().equals(stationCode))
                continue;

            addLocationCode(scnl);
        }

        locationModel.sort();
        locationModel.setHideElements(false);

        locationModel.setSelectedElement(locationCode);

        locationModel.selectFirstElement();
    }

    /**
     * Keeps the station codes of entries whose network matches def.
     */
    private void updateStationModel(IStaChaNetLoc def) {
        String networkCode = def.getNetworkCode();
        String stationCode = def.getStationCode();

        stationModel.removeAllElements();
        stationModel.setHideElements(true);
        for (IStaChaNetLoc scnl : scnlModel) {
            if (!scnl.getNetworkCode().equals(networkCode))
                continue;

            addStationCode(scnl);
        }

        stationModel.sort();
        stationModel.setHideElements(false);

        stationModel.setSelectedElement(stationCode);

        stationModel.selectFirstElement();
    }
}
