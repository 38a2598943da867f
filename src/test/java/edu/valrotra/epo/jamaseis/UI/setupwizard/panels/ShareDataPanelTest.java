/*
 * Checks that stepping back through the setup wizard and forward again does not duplicate
 * channels. One local source on TESTDATA passes through the share, screenshots and channel codes
 * pages. Leaving the channel codes page grows the source list to more than one entry. Repeating
 * the steps must give back the same channel codes page and leave the list size unchanged.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShareDataPanelTest
{
   @Test
   void backAndNextKeepsEveryChannel()
   {
      final LocalSource source = new LocalSource();
      source.setStationID("ABCDE");
      source.setCommPort("TESTDATA");
      source.setSerialProperties(SerialPropertiesUtils.createSerialProperties(ISerialProperties.UNKNOWN, 3));
      final List<Source> sources = new ArrayList<>(List.of(source));

      final ShareDataPanel sharePanel = new ShareDataPanel(sources, null);
      final ShareScreenshotsPanel screenshotsPanel = (ShareScreenshotsPanel) sharePanel.getNext();
      final ChannelCodesPanel channelPanel = (ChannelCodesPanel) screenshotsPanel.getNext();
      assertTrue(channelPanel.verify());
      // Its result is not used; the call itself turns the one source into several list entries, as
      // the next check shows.
      channelPanel.getNext();
      final int channels = sources.size();
      assertTrue(channels > 1);

      // back to the share page, then Next twice: the channel codes page comes again
      sharePanel.getNext();
      assertSame(channelPanel, screenshotsPanel.getNext());
      assertEquals(channels, sources.size());
   }
}
