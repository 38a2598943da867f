/*
 * Checks the amplitude axis tick labels for symmetric ranges, reading the label texts back in
 * order.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AxisLabelsTest
{
   private static List<String> ticks(AxisLabels labels)
   {
      final List<String> texts = new ArrayList<>();
      labels.getTheTickMarks().forEach(label -> texts.add(label.getText()));
      return texts;
   }

   @Test
   void amplitudeTicksCoverSymmetricAndLargeRanges()
   {
      // For -1250 to 1250 the ticks fall on multiples of 500 inside the range, giving five labels;
      // for plus or minus 200000 the step is 100000, giving only three labels.
      assertEquals(List.of("-1000", "-500", "0", "500", "1000"), ticks(AxisLabels.makeYAmpAxisLabels(10, 400, -1250, 1250)));
      assertEquals(List.of("-100000", "0", "100000"), ticks(AxisLabels.makeYAmpAxisLabels(12, 300, -200000, 200000)));
      assertEquals(5, ticks(AxisLabels.makeYAmpAxisLabels(12, 300, -3000000, 3000000)).size());
   }
}
