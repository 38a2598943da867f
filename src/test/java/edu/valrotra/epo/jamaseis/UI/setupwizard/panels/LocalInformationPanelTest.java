/*
 * Checks that the setup wizard's local information page rejects a source whose latitude is 95 and
 * accepts the same source once its latitude is 45.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocalInformationPanelTest
{
   @Test
   void latitudeOutOfRangeRefused()
   {
      final LocalSource source = new LocalSource();
      source.setStationID("ABCDE");
      source.setLatitude(95f);
      source.setLongitude(10f);
      source.setElevation(100);
      final List<Source> sources = new ArrayList<>(List.of(source));

      assertFalse(new LocalInformationPanel(sources, null).verify());
      // Only the latitude changes between the two checks, so the refusal comes from that value
      // alone.
      source.setLatitude(45f);
      assertTrue(new LocalInformationPanel(sources, null).verify());
   }
}
