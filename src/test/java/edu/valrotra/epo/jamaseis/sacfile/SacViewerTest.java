/*
 * Writes a three-sample SAC file with SacFile and checks that SacViewer, after loading it through
 * its "Choose File" button, lists each sample's value and time. Because invokeAndWait returns only
 * after doClick has finished, a Swing Timer running on the event thread selects and approves the
 * file in the viewer's file chooser dialog and disposes of any other dialog that appears. The
 * table is read only after invokeAndWait and the timer have stopped.
 */
package edu.valrotra.epo.jamaseis.sacfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SacViewerTest
{
   /** 2024-02-14 13:05:07.123 UTC. */
   private static final long START = 1707915907123L;

   /**
    * Depth-first search for a button by its label, descending into every nested container; returns
    * null when no button matches.
    */
   private static JButton button(Container container, String text)
   {
      for (Component child : container.getComponents())
      {
         if (child instanceof JButton && text.equals(((JButton)child).getText()))
         {
            return (JButton)child;
         }
         JButton button = child instanceof Container ? button((Container)child, text) : null;
         if (button != null)
         {
            return button;
         }
      }
      return null;
   }

   @Test
   void showsSamplesAndTimesOfFileWrittenBySacFile(@TempDir Path dir) throws Exception
   {
      File file = dir.resolve("test.sac").toFile();
      SacFile sac = SacFile.createNewFile(file, new RemoteSourceProperties("Name", "AM_R1234_00_EHZ", "Town",
         40.5f, -100.5f, IDeviceProperties.UNKNOWN));
      sac.addSample(-3.5f);
      sac.addSample(7f);
      sac.addSample(12f);
      // Start START and end START + 100 for three samples give two steps of 50 ms, so the middle
      // sample's time is START + 50, as checked below.
      sac.setHeader(START, START + 100L, 3);
      sac.close();
      JFrame frame = new JFrame();
      SacViewer[] viewer = new SacViewer[1];
      // approves the viewer's file chooser with the file once it shows, and closes any other
      // dialog (a load error)
      Timer timer = new Timer(50, e ->
      {
         for (Window window : Window.getWindows())
         {
            if (window instanceof JDialog && window.isShowing())
            {
               // The first component of the dialog's content pane is what tells the viewer's file
               // chooser apart from another dialog.
               Component content = ((JDialog)window).getContentPane().getComponent(0);
               if (content instanceof JFileChooser)
               {
                  ((JFileChooser)content).setSelectedFile(file);
                  ((JFileChooser)content).approveSelection();
               }
               else
               {
                  window.dispose();
               }
            }
         }
      });
      SwingUtilities.invokeAndWait(() ->
      {
         viewer[0] = new SacViewer(frame);
         timer.start();
         button(frame, "Choose File").doClick();
      });
      timer.stop();
      frame.dispose();
      // Column 1 holds the sample values as text, with 12f shown as "12" and no ".0", and column 2
      // holds the time in milliseconds: row 1 is START + 100 / (3 - 1) = START + 50.
      assertEquals(3, viewer[0].getRowCount());
      assertEquals("-3.5", viewer[0].getValueAt(0, 1));
      assertEquals("12", viewer[0].getValueAt(2, 1));
      assertEquals(Long.toString(START + 50L), viewer[0].getValueAt(1, 2));
   }
}
