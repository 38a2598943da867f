/*
 * Runs as a background worker that prunes the data directory by age and by free disk space. The
 * class is both the Callable and the RunnableFuture: an internal FutureTask wraps call(), and
 * run(), get(), cancel() and isDone() delegate to it, so call() runs once per instance. start()
 * gives that work its own thread. call() prunes once, then runs tasks from a bounded queue, and
 * prunes again whenever no task arrives within the timeout, until the future is cancelled. Each
 * prune walks the directory tree, deletes directories whose parsed time is past the maximum age,
 * and records the oldest survivors so they can be removed while free space stays below the
 * threshold.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for data management of the JAmaseis file cache.  It deletes data
 * according to age and space available on the disk.
 *
 */
public class JamaseisDataManagerProcessor implements Callable<Boolean>, RunnableFuture<Boolean>, TimeConstants {
    /**
     * The Holder instantiates the singleton {@link #PROCESSOR}, and it gives us
     * lazy initialization without any extra caching.
     *
     */
    private static class JamaseisDataManagerProcessorHolder {
        private static final JamaseisDataManagerProcessor PROCESSOR = new JamaseisDataManagerProcessor();
    }

    private static final Logger logger = JamaseisLog.getLogger(JamaseisDataManagerProcessor.class);
    /**
     * Lower bound on the configured age, so a small positive setting still keeps data for at least
     * one hour.
     */
    private static final long MIN_MAX_AGE = 3600000L; // one hour

    public static JamaseisDataManagerProcessor getInstance() {
        logger.debug("data manager processor getInstance");
        return JamaseisDataManagerProcessorHolder.PROCESSOR;
    }

    /**
     * Guarded by the lock in start() so that only one worker thread is created, however many
     * callers race.
     */
    private boolean _started;
    private final Path dataLocationPath;
    private final FutureTask<Boolean> futureTask;
    /**
     * Holds every directory that shares the smallest parsed time seen in the last walk; several
     * are kept when they tie on that time.
     */
    private final List<File> oldestDirs = new ArrayList<>();
    /**
     * Long.MAX_VALUE means no candidate has been found yet, so the first parsed directory always
     * becomes the oldest.
     */
    private long oldestTime;
    private final JamaseisOptions options = JamaseisOptions.getInstance();
    /**
     * Bounded to 32 entries; addQueue makes room by dropping the oldest queued tasks.
     */
    private final BlockingQueue<Runnable> taskQueue;
    /**
     * Milliseconds that call() waits for a queued task before it runs an idle prune instead.
     */
    private long timeout;

    /**
     * The data location is read once here, so later changes to the option do not move the
     * directory being pruned.
     */
    public JamaseisDataManagerProcessor() {
        dataLocationPath = options.getDataLocation().toPath();
        taskQueue = new ArrayBlockingQueue<Runnable>(32);
        timeout = 1800000L; // 30 minutes
        futureTask = new FutureTask<>(this);
    }

    /**
     * When the queue is full, tasks at the head are removed until the new task fits. Any
     * exception, such as the queue being emptied by another thread, is swallowed, and the task is
     * then lost.
     */
    public void addQueue(Runnable task) {
        try {
            while (!taskQueue.offer(task)) {
                taskQueue.remove();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    @Override
    public Boolean call() throws Exception {
        // Returns FALSE without pruning when call() is reached after the future has already
        // finished or been cancelled.
        if (isDone()) {
            return Boolean.FALSE;
        }

        try {
            delete();

            // Nothing inside the loop ends it: it stops when the future is cancelled, or when
            // cancel(true) interrupts the poll and the InterruptedException is caught below.
            while (!isDone()) {
                Runnable task = taskQueue.poll(timeout, TimeUnit.MILLISECONDS);

                if (task != null) {
                    task.run();
                } else {
                    delete();
                }
            }
        } catch (InterruptedException ignore) {
            // ignore
        }

        // Reports FALSE when the future was cancelled, and TRUE only when the loop ended through
        // an interrupt while the future was not yet done.
        if (isDone()) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return futureTask.cancel(mayInterruptIfRunning);
    }

    private void clearOldest() {
        oldestDirs.clear();
        oldestTime = Long.MAX_VALUE;
    }

    private void delete() {
        try {
            // At most ten passes run per call. Each low-space pass removes one group of oldest
            // directories and then checks free space again.
            for (int i = 0; i < 10; i++) {
                clearOldest();

                // days to milliseconds
                long maxAge = Math.round(options.getDataMaxAgeDays() * 86400000.0);
                // A maximum age of zero or less turns off pruning by age.
                if (maxAge > 0) {
                    if (maxAge < MIN_MAX_AGE) {
                        maxAge = MIN_MAX_AGE;
                    }

                    long deleteTimeMs = System.currentTimeMillis() - maxAge;
                    // Guards against a cutoff at or before the epoch, which would match no
                    // directory time.
                    if (deleteTimeMs > 0) {
                        delete(deleteTimeMs);
                    }
                }

                // check for not enough disk space
                long lowDiskSpace = options.getLowDiskSpace();
                // A threshold of zero or less turns off space pruning and ends all passes.
                if (lowDiskSpace <= 0) {
                    return;
                }

                long freeSpace = dataLocationPath.toFile().getFreeSpace();
                if (freeSpace >= lowDiskSpace) {
                    logger.debug("not low on disk space ({}): {}", lowDiskSpace, freeSpace);
                    return;
                }

                logger.info("low on disk space ({}): {}", lowDiskSpace, freeSpace);

                // The age walk may not have run, or may have found nothing. A walk with cutoff 0
                // deletes nothing by age, because only times above 0 are considered, but it still
                // records the oldest directories.
                if (oldestDirs.isEmpty()) {
                    delete(0);
                }

                // Only directories from before the start of the current hour are deleted for
                // space, so the current hour's data stays even when space remains low.
                if (!oldestDirs.isEmpty()
                        && (oldestTime < JamaseisCalendar.computeStartOfThisHour(System.currentTimeMillis()))) {
                    for (File oldestDir : oldestDirs) {
                        logger.info("delete oldest directory: {}", oldestDir);
                        UtilFns.deleteAll(oldestDir);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends all remaining passes for this prune. The next idle timeout tries
            // again.
            logger.warn("error during data cleanup", e);
        } finally {
            // Clears the candidates so File references are not kept between prunes.
            clearOldest();
        }
    }

    /**
     * Walks the whole tree. Directories at or before the cutoff are deleted as whole subtrees, and
     * other directories that turn out to have no entries are removed after their children have
     * been visited.
     */
    private void delete(final long deleteTimeMs) throws IOException {
        Files.walkFileTree(dataLocationPath, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // The stream from Files.list is closed by try-with-resources so the directory
                // handle is released.
                try (Stream<Path> entries = Files.list(dir)) {
                    if (!entries.findAny().isPresent()) {
                        Files.delete(dir);
                    }
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                final String s = dir.toString();

                // Only directories for which parseSacPath returns a positive time are candidates.
                // All other directories are simply descended into.
                final long time = FileNameGenerator.parseSacPath(s, false, null);
                if (time > 0) {
                    // The cutoff is inclusive: a directory whose time equals deleteTimeMs is
                    // deleted.
                    if (deleteTimeMs >= time) {
                        try {
                            logger.info("delete directory: {}", s);
                            UtilFns.deleteAll(dir.toFile());
                            return FileVisitResult.SKIP_SUBTREE;
                        } catch (Exception e) {
                            // On failure the directory is logged and its subtree is still walked,
                            // because CONTINUE is returned below.
                            logger.warn("error deleting directory: " + s, e);
                        }
                    } else {
                        // Ties are added to the list, and a strictly older time replaces it. For
                        // times 5, 7, 5 the list ends with both directories at 5.
                        if (time <= oldestTime) {
                            if (time < oldestTime) {
                                oldestDirs.clear();
                                oldestTime = time;
                            }
                            oldestDirs.add(dir.toFile());
                        }
                        logger.debug("keeping directory: {}", s);
                    }
                }

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                return FileVisitResult.CONTINUE;
            }
        });
    }

    @Override
    public Boolean get() throws InterruptedException, ExecutionException {
        return futureTask.get();
    }

    @Override
    public Boolean get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return futureTask.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return futureTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return futureTask.isDone();
    }

    @Override
    public void run() {
        futureTask.run();
    }

    /**
     * The check and the flag update share a lock, but the thread is started outside it. A
     * cancelled or already started processor returns silently.
     */
    public void start() {
        final Thread thread;
        synchronized (this) {
            if (isDone()) {
                return;
            }

            if (_started) {
                return;
            }
            _started = true;

            thread = new Thread(this, "JamaseisDataManagerProcessor");
        }

        thread.start();

        logger.debug("started data manager processor");
    }
}
