/*
 * Drives the helicorder panel with made-up mouse events and checks the shared stream model. Moving
 * over the plot sets the mouse time, a left-button drag selects a time span for the panel's index
 * 3, a click clears the selection, and leaving the panel resets the mouse time to zero. A remote
 * source with id HELITEST feeds the panel, and an observer records which update types the model
 * announces. The observer, the source, the data manager entry and the data folder are all removed
 * afterwards, because the model and options are shared.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.streamview.RemoteDataSource;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.Selection;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Observer;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class HelicorderPanelTest
{
   /**
    * Builds an event at the given point with a click count of one and no popup trigger; modifiers
    * holds the extended masks held down, button the button whose state changed.
    */
   private static MouseEvent mouse(HelicorderPanel panel, int id, int modifiers, int button, int x, int y)
   {
      return new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button);
   }

   @Test
   void testDragSelectsAndClickClears() throws Exception
   {
      JamaseisPreferences.configure();
      final StreamModel model = StreamModel.getInstance(null);
      final RemoteSourceProperties props = new RemoteSourceProperties("Heli", "HELITEST", "here", 0f, 0f,
         DeviceManager.getInstance().getDeviceType(0));
      final RemoteDataSource source = new RemoteDataSource(props, JamaseisDataManager.get(props), DataForm.REMOTE_RAW);
      // Synchronized because the model may notify from the thread that builds the image while the
      // test thread reads the set.
      final Set<Object> updates = Collections.synchronizedSet(new HashSet<>());
      final Observer observer = (o, arg) -> updates.add(arg);
      model.addObserver(observer);
      try
      {
         // The 3 given here is the index the selection reports below.
         final HelicorderPanel panel = new HelicorderPanel(3, model);
         panel.setSize(800, 400);
         panel.setDataSource(source);
         // The image is built in the background; until then the mouse is over no time.
         for (long end = System.currentTimeMillis() + 10000;
            model.getMouseTime() == 0L && System.currentTimeMillis() < end;)
         {
            // The move is sent again every 100 ms for up to 10 s, because a move sent before the
            // image exists leaves the mouse time at zero.
            panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_MOVED, 0, MouseEvent.NOBUTTON, 300, 100));
            Thread.sleep(100);
         }
         assertNotEquals(0L, model.getMouseTime());
         assertTrue(updates.contains(StreamModel.updateType.MOUSE_TIME_CHANGED));

         final int left = InputEvent.BUTTON1_DOWN_MASK;
         // Press at (300, 100), then drag to (500, 300): 200 pixels down on a panel 400 pixels
         // high.
         panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_PRESSED, left, MouseEvent.BUTTON1, 300, 100));
         panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_DRAGGED, left, MouseEvent.NOBUTTON, 500, 300));
         final Selection selection = model.getSelection();
         assertEquals(3, selection.getIndex());
         // the drag goes down about four of the eight lines
         final long line = JamaseisOptions.getInstance().getTimePerLine() * 60000L;
         // With 15 minutes per line, for example, one line is 900000 ms, so the span must exceed
         // 1800000 ms.
         assertTrue(selection.getEndTime() - selection.getStartTime() > 2 * line);
         assertTrue(updates.contains(StreamModel.updateType.SELECTION_CHANGED));

         panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, 500, 300));
         // A click after release, without a drag, clears the selection.
         panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1, 500, 300));
         assertNull(model.getSelection());
         // x = 900 lies beyond the 800-pixel width.
         panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_EXITED, 0, MouseEvent.NOBUTTON, 900, 300));
         assertEquals(0L, model.getMouseTime());
      }
      finally
      {
         model.deleteObserver(observer);
         source.close();
         JamaseisDataManager.remove(props);
         final File dir = JamaseisOptions.getInstance().getDataLocation("HELITEST");
         if (dir.exists())
         {
            try (Stream<Path> paths = Files.walk(dir.toPath()))
            {
               // Reverse order lists children before their folders, so each folder is already
               // empty when File.delete reaches it.
               paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
         }
      }
   }
}
