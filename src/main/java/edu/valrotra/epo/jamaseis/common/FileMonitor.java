package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Deletes monitored files once they have expired.
 */
public class FileMonitor implements Runnable, TimeConstants
{
    /**
     * The shared monitor instance.
     */
    static private FileMonitor _theInstance = null;

    private static Thread _thread;

    /**
     * Delay (in ms) between file checks.
     */
    static private long delayTime = 60000L;

    /**
     * @param serverOptions
     */
    public static void checkDirectories( final ServerOptionsManager serverOptions )
    {
        // A null or blank directory name means no screen shot directory is set, so nothing is
        // monitored.
        final String directoryName = serverOptions.getScreenShotDirectory();
        if ( null != directoryName && !directoryName.isEmpty() )
        {
            final File outputDir = new File( directoryName );
            final Long expire = serverOptions.getScreenShotExpire();
            checkDirectory( outputDir, expire );
        }
    }

    /**
     * @param dir
     * @param expire
     */
    public static synchronized void checkDirectory( final File dir, final Long expire )
    {
        // listFiles gives null when the path is not a readable directory. Both that case and an
        // empty directory return before any monitor is built or its thread started.
        final File[] fileList = dir.listFiles();
        if ( null == fileList || fileList.length == 0 )
        {
            return;
        }

        // Monitor the files
        FileMonitor fileMonitor = _theInstance;
        // Reuses the shared instance, or builds one. A new instance is published and started only
        // after every file has been added, so its first check sees the full set.
        if ( null == fileMonitor )
        {
            fileMonitor = new FileMonitor();
        }

        for ( final File file : fileList )
        {
            // Files with a zero or negative expire are skipped by add.
            fileMonitor.add( file, expire );
        }

        if ( null == _theInstance )
        {
            _theInstance = fileMonitor;
            start();
        }
    }

    /**
     * @param file
     * @param expire
     * @return true if the file no longer exists or was deleted.
     */
    public static boolean deleteIfExpired( final File file, final Long expire )
    {
        return deleteIfExpired( file, expire, System.currentTimeMillis() );
    }

    /**
     * @param file
     * @param expire
     * @param currentTime
     * @return true if the file no longer exists or was deleted.
     */
    public static boolean deleteIfExpired( final File file, final Long expire,
            final long currentTime )
    {
        // Check if the file has expired
        boolean deleted = false;

        // A missing file counts as deleted, so the monitor drops its entry.
        if ( !file.exists() )
        {
            deleted = true;
        }
        else
        {
            final long lastModified = file.lastModified();

            // lastModified is 0 when the time can't be read, and such a file is treated as
            // expired. With expire 3600000 a file modified exactly one hour ago is deleted,
            // because the test is >=.
            if ( lastModified <= 0
                    || currentTime - lastModified >= expire.longValue() )
            {
                // Reports true whether or not delete succeeds, so checkFiles stops tracking the
                // file either way.
                deleted = true;
                // Delete expired file
                file.delete();
            }
        }

        return deleted; 
    }

    /**
     * @return the shared monitor instance.
     */
    public static synchronized FileMonitor getInstance()
    {
        if ( null == _theInstance )
        {
            _theInstance =
                    new FileMonitor();
            start();
        }

        return _theInstance;
    }

    /**
     * Starts the monitor thread.
     */
    synchronized private static void start()
    {
        // Once terminate is set, no thread is ever created again, even by getInstance.
        if ( terminate || null != _thread )
        {
            // already running
            return;
        }

        _thread =
                new Thread( _theInstance, "FileMonitor" );
        _thread.start();
    }

    /**
     * Flag to allow the monitor to terminate.
     */
    private static volatile boolean terminate = false;

    /**
     * Stops the monitor.
     */
    public static void terminate()
    {
        // One shot: after this the monitor can't be restarted in this JVM.
        if ( !terminate )
        {
            // one shot terminate
            terminate = true;
            terminateThread();
        }
    }

    /**
     * Interrupts the monitor thread.
     */
    synchronized private static void terminateThread()
    {
        final Thread thread = _thread;
        _thread = null;
        if ( null != thread )
        {
            // The interrupt ends the sleep in run, and the exception handler there ends the
            // thread.
            thread.interrupt();
        }
    }

    /**
     * Files to check for removal.
     */
    final private Map<File, Long> files = new HashMap<File, Long>();

    private FileMonitor()
    {
    }

    /**
     * @param file
     * @param expire
     */
    public void add( final File file, final Long expire )
    {
        // A zero or negative expire means the file is kept indefinitely.
        if ( expire.longValue() <= 0 )
        {
            // Not monitored
            return;
        }

        // Guarded by the map's own lock, because add and remove run on other threads while run
        // scans the map.
        synchronized ( files )
        {
            files.put( file, expire );
        }
    }

    /**
     * Deletes expired files and stops monitoring them.
     */
    private void checkFiles()
    {
        // The whole scan, file deletes included, holds the lock, so add and remove wait until it
        // ends.
        synchronized ( files )
        {
            if ( files.isEmpty() )
            {
                return;
            }

            // Check for expired files
            final long currentTime = System.currentTimeMillis();
            // Entries are removed through the iterator so the map can change while it is being
            // walked.
            for ( final Iterator<Map.Entry<File, Long>> it = files.entrySet().iterator(); it.hasNext(); )
            {
                final Map.Entry<File, Long> entry = it.next();
                if ( deleteIfExpired( entry.getKey(), entry.getValue(), currentTime ) )
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * @param file
     */
    public void remove( final File file )
    {
        synchronized ( files )
        {
            files.remove( file );
        }
    }

    @Override
    public void run()
    {
        // Any exception, including the interrupt from terminateThread, ends the thread silently;
        // the loop otherwise checks once per delayTime (60000 ms).
        try
        {
            while ( !terminate )
            {
                // Check the files
                checkFiles();

                // See if we need to terminate
                if ( terminate )
                {
                    break;
                }

                // Sleep for a while
                Thread.sleep( delayTime );
            }
        }
        catch ( Exception ex )
        {
            // do nothing
        }
    }

}
