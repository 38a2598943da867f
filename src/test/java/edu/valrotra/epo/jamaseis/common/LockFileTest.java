/*
 * Checks that only one LockFile at a time can hold a lock file, that the file is free again after
 * close, and that a lock can be made in a folder that does not exist yet.
 */
package edu.valrotra.epo.jamaseis.common;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockFileTest
{
   @Test
   void secondLockRefusedUntilClosed(@TempDir Path dir)
   {
      final File file = new File(dir.toFile(), ".lock");
      final LockFile lock = LockFile.createLock(file);
      assertNotNull(lock);
      // A second lock on the same file returns null instead of throwing.
      assertNull(LockFile.createLock(file));
      lock.close();
      final LockFile again = LockFile.createLock(file);
      assertNotNull(again);
      again.close();
   }

   @Test
   void lockInMissingFolder(@TempDir Path dir)
   {
      final LockFile lock = LockFile.createLock(new File(dir.toFile(), "new/.lock"));
      assertNotNull(lock);
      lock.close();
   }
}
