/*
 * Holds a DmcSelectionModel and mirrors it in the side controls. The dialog observes the model: a
 * change of its query parameters reloads the stations through DMCProgressDialog, and a change of
 * its selected source refreshes the three source labels. The Get Stations button writes the chosen
 * networks and channel type into the model. load fills the controls from the current
 * communication, pushes its query into the model and clears the selection. setDmcCommunication
 * swaps the communication for both this dialog and its globe panel, then runs load again.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.DMCProgressDialog;
import edu.valrotra.epo.jamaseis.UI.globe.DmcGlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeUtils;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dmcselectionview.ChannelType;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSelectionModel;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.QueryParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Map view for choosing a remote source: the stations of the chosen networks and channel type that
 * lie in the visible part of the globe are drawn (at most 50, another 50 on shuffle). Clicking one
 * looks up its first online channel, which becomes the selected source.
 */
public final class DmcSourceSelectionDialog extends BaseDialog implements Observer
{
   private static final int GLOBE_SIZE = 600;
   private static final int NETWORK_LIST_ROWS = 8;
   private static final long serialVersionUID = 1L;

   private final JComboBox<ChannelType> channelTypeSelector;
   /**
    * Not final because setDmcCommunication replaces it; load, loadSources and the buttons always
    * read the current value.
    */
   private DmcCommunication dmcCommunication;
   private final DmcGlobePanel globePanel;
   /**
    * Handed to the globe panel at construction; this dialog observes it for query and selection
    * changes.
    */
   private final DmcSelectionModel model;
   private final JList<String> networkList;
   private final DefaultListModel<String> networkListModel;
   /**
    * Shown in all three source labels while the selected source is NONE.
    */
   private final String noneText = "- " + TextHandler.getInstance().get("NONE") + " -";
   private final JLabel onlineLabel;
   private final JLabel siteLabel;
   private final JLabel sourceLabel;

   public DmcSourceSelectionDialog(final DmcCommunication dmcCommunication, final Component parent)
   {
      super(parent, new JPanel(new BorderLayout()), BorderLayout.EAST);
      this.dmcCommunication = dmcCommunication;
      setResizable(true);

      model = new DmcSelectionModel(dmcCommunication.getQueryParameters());
      // Observing starts here, before load runs at the end of the constructor, so any notification
      // from load's setQueryParameters and setSelectedSource calls already reaches update.
      model.addObserver(this);

      globePanel = GlobeUtils.createDmcGlobePanel(model, dmcCommunication, this);
      // This preferred size sets the map's share of the layout when pack runs.
      globePanel.getComponent().setPreferredSize(new Dimension(GLOBE_SIZE, GLOBE_SIZE));
      getOverallPanel().add(globePanel.getComponent(), BorderLayout.CENTER);

      addItemsPanel().setBorder(BorderFactory.createTitledBorder(
            TextHandler.getInstance().get("STATIONS_ON_MAP", true)));

      networkListModel = new DefaultListModel<String>();
      networkList = new JList<String>(networkListModel);
      // With more networks than these rows, the list scrolls inside its JScrollPane.
      networkList.setVisibleRowCount(NETWORK_LIST_ROWS);
      addLabeledComponents("NETWORKS", new JScrollPane(networkList), true,
            ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

      channelTypeSelector = new JComboBox<ChannelType>(ChannelType.values());
      addLabeledComponents("CHANNEL_TYPE", channelTypeSelector, true);

      final JButton getStationsButton = new JButton();
      addLabeledComponents("GET_STATIONS", getStationsButton, true);
      // Builds a new QueryParameters object from the current list selection and the combo box and
      // sets it on the model; update then reloads the stations when the model reports
      // QUERY_PARAMETERS.
      getStationsButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            // No network selected places no network restriction on the query.
            model.setQueryParameters(new QueryParameters(
                  new ArrayList<String>(networkList.getSelectedValuesList()),
                  (ChannelType) channelTypeSelector.getSelectedItem()));
         }
      });

      final JButton shuffleButton = new JButton();
      addLabeledComponents("SHUFFLE_STATIONS", shuffleButton, true);
      shuffleButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            // Leaves the query parameters as they are, so no reload through update is asked for
            // here.
            model.getDatabase().shuffle();
         }
      });

      // A second titled section holds the three labels that update fills for the selected source.
      addItemsPanel().setBorder(BorderFactory.createTitledBorder(
            TextHandler.getInstance().get("SELECTED_SOURCE", true)));
      sourceLabel = new JLabel();
      addLabeledComponents("STATION_ID", sourceLabel, true);
      siteLabel = new JLabel();
      addLabeledComponents("STATION_LOCATION", siteLabel, true);
      onlineLabel = new JLabel();
      addLabeledComponents("STATUS", onlineLabel, true);

      // Fills the lists and the model before pack, so the computed size fits the filled controls.
      load();
      pack();
   }

   public DmcCommunication getDmcCommunication()
   {
      return dmcCommunication;
   }

   public DmcSource getSelectedSource()
   {
      return model.getSelectedSource();
   }

   /**
    * Fills the network list and the stations from the communication's query parameters, and clears
    * the selection.
    */
   private void load()
   {
      setTitle(dmcCommunication.getSourceSelectionText());
      final QueryParameters queryParams = dmcCommunication.getQueryParameters();
      networkListModel.clear();
      for (final String network : queryParams.getNetworks())
      {
         networkListModel.addElement(network);
      }
      // The query's networks go in first, then the other known codes, skipping ones already
      // present. If the query has no repeats, its networks fill rows 0 to size-1, which the
      // selection below relies on. For example, query [IU, US] and known codes [AK, IU] give IU,
      // US, AK, and rows 0 and 1 are selected.
      for (final String network : DMCProgressDialog.getNetworkCodes(dmcCommunication, this))
      {
         if (!networkListModel.contains(network))
         {
            networkListModel.addElement(network);
         }
      }
      networkList.setSelectionInterval(0, queryParams.getNetworks().size() - 1);
      // The combo box shows the query's channel type, so pressing Get Stations unchanged rebuilds
      // the same query.
      channelTypeSelector.setSelectedItem(queryParams.getChannelType());
      // Pushes the communication's own query into the model, so the stations shown match it.
      model.setQueryParameters(queryParams);
      // A source picked from another communication's stations is not kept.
      model.setSelectedSource(DmcSource.NONE, false);
   }

   /**
    * Replaces the stations by those matching the model's query.
    */
   private void loadSources()
   {
      // The database keeps and reorders the list it is given, so it gets a list of its own.
      model.getDatabase().setSources(new LinkedList<PartialDmcSource>(
            DMCProgressDialog.getPartialSources(model.getQueryParameters(), dmcCommunication, this)));
   }

   public void setDmcCommunication(final DmcCommunication dmcCommunication)
   {
      this.dmcCommunication = dmcCommunication;
      // The globe panel gets the new communication before load refills the lists and model.
      globePanel.setDmcCommunication(dmcCommunication);
      load();
   }

   @Override
   public void update(final Observable o, final Object arg)
   {
      // Enum constants are compared by identity; any other argument is ignored.
      if (arg == DmcSelectionModel.ChangeType.QUERY_PARAMETERS)
      {
         loadSources();
      }
      else if (arg == DmcSelectionModel.ChangeType.SOURCE_SELECTION)
      {
         final DmcSource source = model.getSelectedSource();
         // With no source, all three labels show noneText rather than stale values from the
         // earlier selection.
         if (source == DmcSource.NONE)
         {
            sourceLabel.setText(noneText);
            siteLabel.setText(noneText);
            onlineLabel.setText(noneText);
         }
         else
         {
            sourceLabel.setText(source.toString());
            siteLabel.setText(source.getLocation());
            // The status text follows model.isSelectedOnline at the moment the selection changes.
            onlineLabel.setText(TextHandler.getInstance().get(
                  model.isSelectedOnline() ? "ONLINE" : "NOT_ONLINE", true));
         }
      }
   }
}
