/*
 * Feeds four records to a MiniSeedMessageManager whose server.cfg points at the temporary
 * directory. It checks that records on either side of midnight UTC go to two day files and that
 * the last time stamp is the end of the newest record. It also checks that getAllSince returns, in
 * order, only the records that reach past the asked time.
 */
package edu.valrotra.epo.jamaseis.miniseed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.slinkutil.mseed.IntEncodedData;
import com.fendalia.slinkutil.mseed.MiniSeedCreator;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiniSeedMessageManagerTest
{
   /** 2024-02-15 00:00:00 UTC. */
   private static final long MIDNIGHT = 1707955200000L;

   @Test
   void storesDayFilesAndGivesRecordsBackSinceATime(@TempDir Path dir) throws Exception
   {
      Path cfg = dir.resolve("server.cfg");
      Files.writeString(cfg, "miniseeddirectory " + dir + "\n");
      StaChaNetLoc scnl = new StaChaNetLoc("STA", "XX", "BHZ", "00");
      MiniSeedMessageManager manager = new MiniSeedMessageManager(scnl, new ServerOptionsManager(cfg.toFile()));
      MiniSeedCreator creator = new MiniSeedCreator();
      creator.setStaChaNetLoc(scnl);
      // A hundred zero samples, encoded once and reused for every record.
      IntEncodedData data = new IntEncodedData(new int[100], 100);
      // two records before midnight UTC and two after: two day files
      for (int r = 0; r < 4; r++)
      {
         // Record r starts at MIDNIGHT + (r - 2) * 10 s: -20 s, -10 s, 0 and +10 s.
         creator.setValues(10.0, data.getEncodedData(), data.getEncodingFormat(), 100, r + 1,
            MIDNIGHT + (r - 2) * 10000L);
         manager.processMiniSeedMessage(creator.createMiniSeedMsg());
      }
      assertTrue(MiniSeedMessageManager.getFile(dir.toString(), scnl, new Date(MIDNIGHT - 1)).isFile());
      assertTrue(MiniSeedMessageManager.getFile(dir.toString(), scnl, new Date(MIDNIGHT)).isFile());
      // The newest record starts at MIDNIGHT + 10000, and its 100 samples, 10 ms apart, end 990 ms
      // later.
      assertEquals(MIDNIGHT + 10990L, manager.getLastTimeStamp());
      List<Long> starts = new ArrayList<>();
      // The record at -20 s ends at -19010 ms, before the asked -15000 ms, so it is left out.
      for (Iterator<IDataMessage> it = manager.getAllSince(MIDNIGHT - 15000L); it.hasNext();)
      {
         starts.add(it.next().getFirstTimeStamp());
      }
      assertEquals(List.of(MIDNIGHT - 10000L, MIDNIGHT, MIDNIGHT + 10000L), starts);
   }
}
