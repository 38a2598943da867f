/*
 * Exercises the integer, color, double and string preference wrappers against java.util.prefs.
 * Before each test a fresh node is created under the user root, named with System.nanoTime so that
 * runs do not see each other's keys, and after each test it is removed again so that nothing is
 * left in the user's preference store.
 */
package edu.valrotra.epo.jamaseis.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PreferenceValueTest
{
   private Preferences node;

   @BeforeEach
   void createNode()
   {
      node = Preferences.userRoot().node("jamaseis-test-" + System.nanoTime());
   }

   @AfterEach
   void removeNode() throws Exception
   {
      node.removeNode();
   }

   @Test
   void valueRoundTripsAndResetGoesBackToTheDefault()
   {
      final PreferenceInteger numLines = new PreferenceInteger("numLines", 8);
      assertEquals(8, numLines.getValue(node));
      // With an explicit null default, nothing stored yields null; the constructor's default of 8
      // is used only by the one-argument getValue.
      assertNull(numLines.getValue(node, null));
      numLines.setValue(node, 24);
      assertEquals(24, numLines.getValue(node));
      assertFalse(numLines.isDefaultValue(node));
      // After 24 was stored, reset brings back 8, and isDefaultValue switches from false to true.
      numLines.reset(node);
      assertEquals(8, numLines.getValue(node));
      assertTrue(numLines.isDefaultValue(node));
   }

   @Test
   void colorKeepsItsAlphaAlsoThroughText()
   {
      final PreferenceColor selection = new PreferenceColor("selectionColor", Color.BLACK);
      // An alpha of 125 makes the check fail if either the stored form or the text form keeps only
      // the red, green and blue parts.
      final Color color = new Color(255, 255, 0, 125);
      selection.setValue(node, color);
      assertEquals(color, selection.getValue(node));
      // Round trip through the text form: the text read back is written again, and the alpha must
      // still be 125.
      selection.setValueAsText(node, selection.getValueAsText(node, null));
      assertEquals(125, selection.getValue(node).getAlpha());
   }

   @Test
   void badTextReadsAsDefaultAndNullRemovesTheKey()
   {
      final PreferenceDouble latitude = new PreferenceDouble("latitude", 1.5);
      // Unparsable raw text already stored under the key makes getValue return the default of 1.5,
      // while setValueAsText rejects the same text with a NumberFormatException.
      node.put("latitude", "north");
      assertEquals(1.5, latitude.getValue(node));
      assertThrows(NumberFormatException.class, () -> latitude.setValueAsText(node, "north"));
      final PreferenceString server = new PreferenceString("ftpServerName", "def");
      server.setValue(node, "localhost");
      // Setting null deletes the key from the node rather than storing a value.
      server.setValue(node, null);
      assertNull(node.get("ftpServerName", null));
   }
}
