/*
 * Command-line check that reads miniSEED records from one file or a whole directory tree and
 * prints each record with the length of its data array. At the end it prints three times: the
 * earliest start time, the start of the record read just after that earliest one, and the latest
 * end time. For a directory, addFile collects the files into a sorted set, which is then read
 * through MiniSeedDataIterator. A single file is read by iterating the MiniSeedFile itself.
 */
package edu.valrotra.epo.jamaseis.ws;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedDataIterator;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedFile;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class MiniSeedDataTest {
  /**
   * Recurses into directories and adds each non-hidden plain entry. Hidden directories are still
   * descended into, because the directory test comes first. The TreeSet orders files by
   * MiniSeedFile's natural ordering, so two files that compare equal are kept once.
   */
  private static void addFile(final SortedSet<MiniSeedFile> miniSeedFiles, final File file) {
    if (file.isDirectory()) {
      final File[] files = file.listFiles();
      // listFiles returns null when the directory cannot be listed, and that subtree is then
      // skipped.
      if (files == null) {
        return;
      }
      for (int i = 0; i < files.length; i++) {
        addFile(miniSeedFiles, files[i]);
      }
    } else if (!file.isHidden()) {
      miniSeedFiles.add(new MiniSeedFile(file));
    }
  }

  public static void main(final String[] args) {
    if (args.length == 0) {
      System.out.print(MiniSeedDataTest.class.getName() + " miniSEED_file_or_dir");
      return;
    }
    // One Date is reused for all three summary lines by calling setTime before each format.
    final Date date = new Date(0);
    // These start values mean "not seen yet", so the summary prints only the times that changed.
    long firstTimeStamp = Long.MAX_VALUE;
    long secondTimeStamp = Long.MIN_VALUE;
    long lastTimeStamp = Long.MIN_VALUE;
    JamaseisLog.configureLogger();
    final File file = new File(args[0]);
    if (file.isDirectory()) {
      final SortedSet<MiniSeedFile> miniSeedFiles = new TreeSet<MiniSeedFile>();
      addFile(miniSeedFiles, file);
      System.out.println("found " + miniSeedFiles.size() + " miniSEED files");
      final long time = 0;
      final Iterator<MiniSeedData> it = MiniSeedDataIterator.createMiniSeedDataIterator(miniSeedFiles.iterator(),
          time);
      while (it.hasNext()) {
        final MiniSeedData miniSeedData = it.next();
        long timeStamp = miniSeedData.getFirstTimeStamp();
        // A new earliest start resets secondTimeStamp, so it ends as the start of the next record
        // read after the earliest. For starts 100, 50, 70, 30, 40 this gives first 30 and second
        // 40.
        if (timeStamp < firstTimeStamp) {
          firstTimeStamp = timeStamp;
          secondTimeStamp = Long.MIN_VALUE;
        } else if (secondTimeStamp == Long.MIN_VALUE) {
          secondTimeStamp = timeStamp;
        }
        timeStamp = miniSeedData.getLastTimeStamp();
        if (timeStamp > lastTimeStamp) {
          lastTimeStamp = timeStamp;
        }
        System.out.println(miniSeedData.toString() + "- " + miniSeedData.getMessageDataArray().length);
      }
    } else {
      // try-with-resources closes the file after reading. Any exception is printed, and the
      // summary below still runs.
      try (MiniSeedFile miniSeedFile = new MiniSeedFile(file)) {
        for (final MiniSeedData miniSeedData : miniSeedFile) {
          long timeStamp = miniSeedData.getFirstTimeStamp();
          if (timeStamp < firstTimeStamp) {
            firstTimeStamp = timeStamp;
            secondTimeStamp = Long.MIN_VALUE;
          } else if (secondTimeStamp == Long.MIN_VALUE) {
            secondTimeStamp = timeStamp;
          }
          timeStamp = miniSeedData.getLastTimeStamp();
          if (timeStamp > lastTimeStamp) {
            lastTimeStamp = timeStamp;
          }
          System.out.println(miniSeedData.toString() + "- " + miniSeedData.getMessageDataArray().length);
        }
      } catch (final Exception ex) {
        ex.printStackTrace();
      }
    }
    System.out.println("No more data");
    if (firstTimeStamp != Long.MAX_VALUE) {
      date.setTime(firstTimeStamp);
      System.out.printf("firstTimeStamp:  %s\n", MiniSeedData.getDefaultDateFormat().format(date));
    }
    if (secondTimeStamp != Long.MIN_VALUE) {
      date.setTime(secondTimeStamp);
      System.out.printf("secondTimeStamp: %s\n", MiniSeedData.getDefaultDateFormat().format(date));
    }
    if (lastTimeStamp != Long.MIN_VALUE) {
      date.setTime(lastTimeStamp);
      System.out.printf("lastTimeStamp:   %s\n", MiniSeedData.getDefaultDateFormat().format(date));
    }
  }
}
