/*
 * Checks the shared JamaseisOptions singleton: a per-source plot color that is not set follows the
 * general plot color until it is set itself, and resetToDefaults rebuilds the font at its default
 * size. Both tests end with resetToDefaults so that their changes do not leak into other tests
 * using the same instance.
 */
package edu.valrotra.epo.jamaseis.options;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class JamaseisOptionsTest
{
   @Test
   void unsetSourceColorFollowsThePlotColor()
   {
      final JamaseisOptions options = JamaseisOptions.getInstance();
      options.setPlotColorSource(true);
      options.setPlotColor(Color.RED);
      assertEquals(Color.RED, options.getPlotColor(3));
      options.setPlotColor(3, Color.GREEN);
      assertEquals(Color.GREEN, options.getPlotColor(3));
      options.resetToDefaults();
   }

   @Test
   void resetRebuildsTheFont()
   {
      final JamaseisOptions options = JamaseisOptions.getInstance();
      final int defaultSize = options.getFont().getSize();
      options.setFontSize(defaultSize + 10);
      options.resetToDefaults();
      assertEquals(defaultSize, options.getFont().getSize());
   }
}
