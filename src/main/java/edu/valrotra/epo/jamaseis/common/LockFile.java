package edu.valrotra.epo.jamaseis.common;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

/**
 * An exclusive lock on a file, held until close, so that only one process uses a directory.
 */
public final class LockFile
{
   /**
    * Creates the file and its folder if needed and locks it.
    *
    * @param file the lock file
    * @return the lock, or null if the file is locked already (by this or another process) or
    *         cannot be opened
    */
   public static LockFile createLock(File file)
   {
      FileChannel channel = null;
      try
      {
         file.getAbsoluteFile().getParentFile().mkdirs();
         channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
         FileLock lock = channel.tryLock();
         if (lock != null)
         {
            return new LockFile(channel);
         }
      }
      catch (IOException | OverlappingFileLockException ex)
      {
         // locked within this process, or the file cannot be opened
      }
      UtilFns.closeQuietly(channel);
      return null;
   }

   private final FileChannel channel;

   private LockFile(FileChannel channel)
   {
      this.channel = channel;
   }

   /**
    * Releases the lock; closing the channel releases it. Calling it again does nothing.
    */
   public void close()
   {
      UtilFns.closeQuietly(channel);
   }
}
