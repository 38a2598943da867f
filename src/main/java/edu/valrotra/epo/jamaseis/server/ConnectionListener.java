/*
 * Runs an accept loop on one thread of its own pool, turning each accepted client into a Protocol
 * task that runs on another thread of the same pool. start sets the wanted flag before submitting
 * the loop. stop clears the flag before closing the listener and shutting the pool down, and
 * destroy then waits for the pool's threads to finish. Subclasses supply createConnection and
 * close.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
* A ConnectionListener accepts client connections and runs a protocol for each one in a thread pool.
*/
public abstract class ConnectionListener implements Closeable, Runnable
{
  //----------------------------------------------------------------------------
  // Constructors
  public ConnectionListener ( final StreamManager manager, final ServerOptionsManager options ) throws IOException {
    this.manager = manager;
    this.options = options;
    final RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
      @Override
      public void rejectedExecution (
        final Runnable task, final ThreadPoolExecutor executor ) {
        Protocol.getLogger().warn( "Task {} rejected from {}", task, executor );
        throw new RejectedExecutionException( "Task " + task + " rejected from " + executor );
      }};
    // One thread more than the configured stream limit, because start runs this listener's own
    // accept loop in the same pool.
    final int maxThreads = options.getStreamsThreadsMax() + 1;
    // A SynchronousQueue with a fixed pool size never queues. When every thread is busy, the task
    // goes to the handler above, which logs it and throws so the caller can clean up.
    pool = new ThreadPoolExecutor( maxThreads, maxThreads, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), Executors.defaultThreadFactory(), rejectedExecutionHandler );
  }

  //----------------------------------------------------------------------------
  // Member Data
  private static final String UNEXPECTED_EXCEPTION = "Unexpected exception";
  private final StreamManager manager;
  protected final ServerOptionsManager options;
  private final ThreadPoolExecutor pool;
  /**
   * Volatile because start and stop write it on the caller's thread while run reads it on a pool
   * thread.
   */
  private volatile boolean wanted;

  //----------------------------------------------------------------------------
  // Implementation
  private void accept () {
    Connection connection = null;
    Protocol protocol = null;
    String errorMessage;
    Exception exception;
    try {
      connection = createConnection();

      // A connection created while stop is in progress is closed at once rather than handed to a
      // Protocol.
      if ( !isWanted() ) {
        UtilFns.closeQuietly( connection );
        return;
      }
      protocol = new Protocol( manager, options, connection );
      // If every thread is busy, the rejection handler throws. That lands in the generic catch
      // below, which closes both the protocol and the connection.
      pool.execute( protocol );
      return;
    } catch ( SocketTimeoutException socketTimeoutException ) {
      errorMessage = "Socket timed out";
      exception = socketTimeoutException;
    } catch ( IOException ioException ) {
      errorMessage = "An IO error occured";
      exception = ioException;
    } catch ( SecurityException securityException ) {
      errorMessage = "Security exception";
      exception = securityException;
    } catch ( IllegalBlockingModeException illegalBlockingModeException ) {
      errorMessage = "Illegal blocking exception";
      exception = illegalBlockingModeException;
    } catch ( Exception unexpectedException ) {
      errorMessage = UNEXPECTED_EXCEPTION;
      exception = unexpectedException;
    }
    UtilFns.closeQuietly( protocol );
    UtilFns.closeQuietly( connection );
    // Failures after stop has cleared the flag, such as ones caused by close, are not logged.
    if ( isWanted() ) {
      errorMessage += " while establishing a connection";
      // Only the generic catch gets a full stack trace. Known failures log one line, for example
      // "An IO error occured while establishing a connection: " followed by the exception text.
      if ( errorMessage.startsWith( UNEXPECTED_EXCEPTION ) ) {
        Protocol.getLogger().error( errorMessage, exception );
      } else {
        if ( exception != null ) {
          errorMessage += ": " + exception.toString();
        }
        Protocol.getLogger().error( errorMessage );
      }
    }
  }

  public abstract Connection createConnection () throws IOException;

  public void destroy () {
    // A timeout of zero or less skips waiting and interrupts running tasks at once, unless the
    // pool has already terminated.
    final int timeout = options.getTimeout();
    if ( timeout <= 0 ) {
      if ( pool.isTerminated() ) {
        Protocol.getLogger().info( "Streams thread pool terminated" );
      } else {
        pool.shutdownNow();
      }
      return;
    }
    try {
      // Waiting can end early only once shutdown has been requested, which stop does; otherwise
      // this waits the full timeout before calling shutdownNow.
      if ( pool.awaitTermination( timeout, TimeUnit.MILLISECONDS ) ) {
        Protocol.getLogger().info( "Streams thread pool terminated" );
        return;
      }
      pool.shutdownNow();
      if ( pool.awaitTermination( timeout, TimeUnit.MILLISECONDS ) ) {
        Protocol.getLogger().info( "Streams thread pool terminated" );
        return;
      }
      Protocol.getLogger().info( "Streams thread pool did not terminate" );
    } catch ( InterruptedException interruptedException ) {
      Protocol.getLogger().info( "Streams thread pool interrupted" );
      pool.shutdownNow();
      // Restores the interrupt status cleared by the InterruptedException so callers can still see
      // it.
      Thread.currentThread().interrupt();
    }
  }

  private boolean isWanted () {
    return wanted;
  }

  @Override
  public void run () {
    while ( isWanted() ) {
      accept();
    }
  }

  public final void start() {
    wanted = true;
    pool.execute( this );
  }

  public final void stop() throws IOException {
    wanted = false;
    try {
      close();
    } finally {
      pool.shutdown();
    }
  }

  //----------------------------------------------------------------------------
  // Implements
  @Override
  public abstract void close() throws IOException;
}
