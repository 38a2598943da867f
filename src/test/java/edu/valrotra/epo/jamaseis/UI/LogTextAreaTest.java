/*
 * Checks that the shared log area, fed through its output stream with an 80000-character line
 * followed by two short lines, still shows the two newest lines, in order, once the log is full.
 */
package edu.valrotra.epo.jamaseis.UI;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LogTextAreaTest
{
   @Test
   void fullLogKeepsTheNewestLines() throws Exception
   {
      final LogTextArea log = LogTextArea.getInstance();
      final OutputStream out = log.getOutputStream();
      for (String chunk : new String[] { "x".repeat(80000), "first line\n", "second line\n" })
      {
         out.write(chunk.getBytes(StandardCharsets.US_ASCII));
         out.flush();
      }
      // Waits for queued Swing work, so that text appended on the event thread is in the area
      // before getText reads it.
      SwingUtilities.invokeAndWait(() -> { });
      final String text = ((JTextArea) log.getComponent()).getText();
      assertTrue(text.contains("first line\nsecond line\n"));
   }
}
