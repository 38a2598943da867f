/*
 * Shows three single-selection lists side by side and chains them. Choosing a network fetches its
 * station codes, and choosing a station fetches its sources; each lookup goes through
 * DMCProgressDialog with this dialog's communication. Each step first empties the lists to its
 * right, so a listed source always belongs to the network and station currently selected. The
 * network list is filled once, in the constructor. The getters read the chosen source, and
 * isSourceSelected tells whether they may be called.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.DMCProgressDialog;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists for choosing a remote source step by step: the networks, the stations of the chosen
 * network, and the location and channel codes of the chosen station.
 */
public final class ExplorerDialog extends BaseDialog
{
   private static final int LISTS_WIDTH = 660;
   private static final int LISTS_HEIGHT = 350;
   private static final long serialVersionUID = 1L;

   /**
    * Final: the dialog serves one communication for its whole life, unlike the map dialog.
    */
   private final DmcCommunication dmcCommunication;
   private final JList<String> networkList;
   /**
    * The three models are owned here; the selection listeners clear and refill them.
    */
   private final DefaultListModel<String> networkListModel = new DefaultListModel<String>();
   private final JList<DmcSource> sourceList;
   private final DefaultListModel<DmcSource> sourceListModel = new DefaultListModel<DmcSource>();
   private final JList<String> stationList;
   private final DefaultListModel<String> stationListModel = new DefaultListModel<String>();

   public ExplorerDialog(final DmcCommunication dmcCommunication, final Component parent)
   {
      super(parent, new JPanel(new BorderLayout()), BorderLayout.SOUTH);
      this.dmcCommunication = dmcCommunication;
      setTitle(dmcCommunication.getStreamExplorerText());
      setResizable(true);

      // One row of three equal columns; the order of the addList calls sets networks, stations and
      // sources from left to right.
      final JPanel listsPanel = new JPanel(new GridLayout(1, 3));
      listsPanel.setPreferredSize(new Dimension(LISTS_WIDTH, LISTS_HEIGHT));
      networkList = addList(listsPanel, networkListModel, TextHandler.getInstance().get("NETWORK_CODE"));
      stationList = addList(listsPanel, stationListModel, TextHandler.getInstance().get("STATION_CODE"));
      // Each source is shown by its toString, the default rendering of a JList.
      sourceList = addList(listsPanel, sourceListModel, TextHandler.getInstance().get("LOCATION_CODE")
            + " / " + TextHandler.getInstance().get("CHANNEL_CODE"));
      getOverallPanel().add(listsPanel, BorderLayout.CENTER);

      // Fetched once; no later step refreshes the network codes.
      for (final String network : DMCProgressDialog.getNetworkCodes(dmcCommunication, this))
      {
         networkListModel.addElement(network);
      }

      networkList.addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(final ListSelectionEvent e)
         {
            // Events still adjusting are skipped, so dragging across rows makes one lookup, after
            // release, rather than one per row.
            if (!e.getValueIsAdjusting())
            {
               // Both lists to the right are cleared even when the selection becomes empty, so no
               // stations or sources of a previous network remain.
               stationListModel.clear();
               sourceListModel.clear();
               final String network = networkList.getSelectedValue();
               if (network != null)
               {
                  for (final String station : DMCProgressDialog.getStationCodes(network,
                        ExplorerDialog.this.dmcCommunication, ExplorerDialog.this))
                  {
                     stationListModel.addElement(station);
                  }
               }
            }
         }
      });

      stationList.addListSelectionListener(new ListSelectionListener()
      {
         @Override
         public void valueChanged(final ListSelectionEvent e)
         {
            if (!e.getValueIsAdjusting())
            {
               sourceListModel.clear();
               final String network = networkList.getSelectedValue();
               final String station = stationList.getSelectedValue();
               // Both values are checked, since either list may have no selection, for example
               // right after the station list is cleared.
               if (network != null && station != null)
               {
                  for (final DmcSource source : DMCProgressDialog.getSources(network, station,
                        ExplorerDialog.this.dmcCommunication, ExplorerDialog.this))
                  {
                     sourceListModel.addElement(source);
                  }
               }
            }
         }
      });
   }

   /**
    * Adds a single-selection list under a title to the panel.
    */
   private static <T> JList<T> addList(final JPanel panel, final DefaultListModel<T> listModel, final String title)
   {
      final JList<T> list = new JList<T>(listModel);
      // With single selection, getSelectedValue is the one chosen item, which the getters rely on.
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      final JScrollPane scrollPane = new JScrollPane(list);
      scrollPane.setBorder(BorderFactory.createTitledBorder(title));
      panel.add(scrollPane);
      return list;
   }

   public void addOKListener(final ActionListener actionListener)
   {
      // The listener is handed to BaseDialog's setOKListener unchanged.
      setOKListener(actionListener);
   }

   public String getChannelCode()
   {
      // getSelectedValue returns null when no source is chosen, so these four getters need
      // isSourceSelected to be true first.
      return sourceList.getSelectedValue().getChannelCode();
   }

   public String getLocationCode()
   {
      return sourceList.getSelectedValue().getLocationCode();
   }

   public String getNetwork()
   {
      return sourceList.getSelectedValue().getNetworkCode();
   }

   public String getStation()
   {
      return sourceList.getSelectedValue().getStationCode();
   }

   /**
    * @return true when a location and channel of a station is chosen
    */
   public boolean isSourceSelected()
   {
      // Only a row in the rightmost list counts; a network or station alone does not.
      return sourceList.getSelectedValue() != null;
   }
}
