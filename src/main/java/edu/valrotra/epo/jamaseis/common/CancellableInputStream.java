package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.Logger;

/**
 * An {@code InputStream} that wraps another {@code InputStream}
 * and whose reading may be cancelled.
 */
public class CancellableInputStream extends InputStream implements Callable<Boolean>,
        RunnableFuture<Boolean> {
    private static final Logger logger = JamaseisLog.getLogger(CancellableInputStream.class);
    protected final String logLabel;
    private InputStream _in;
    /**
     * Wraps this object as its own task; the done() hook fires on both completion and cancellation
     * and closes the base stream.
     */
    private final FutureTask<Boolean> futureTask;
    /**
     * Set to true if reading should poll for available data
     * instead of blocking in the underlying stream.
     */
    private volatile boolean noBlock;

    public CancellableInputStream(InputStream in, String logLabel) {
        this.logLabel = logLabel;
        this._in = in;
        this.futureTask = new FutureTask<Boolean>(this) {
            @Override
            protected void done() {
                CancellableInputStream.this.done();
            }
        };
    }
    
    @Override
    public int available() throws IOException {
        // Every operation checks isRunning() first. Once the task is done or cancelled, reads
        // return -1 and available() and skip() return 0.
        if (!isRunning()) {
            return 0;
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return 0;
        }
        return in.available();
    }
    
    /**
     * @return true while the stream is still running, else false
     */
    @Override
    public Boolean call() {
        if (!isRunning()) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    /**
     * Cancels the task associated with this stream.
     * @param mayInterruptIfRunning true if the thread executing
     * this task should be interrupted
     * @return false if the task could not be cancelled, else true
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return futureTask.cancel(mayInterruptIfRunning);
    }
    
    /**
     * Swaps the field to null under the lock so that only one caller gets the stream to close.
     */
    public synchronized InputStream clearBaseInputStream() {
        InputStream in = this._in;
        this._in = null;
        return in;
    }
    
    @Override
    public void close() {
        // close() only cancels, interrupting the running thread. The base stream is closed in
        // done(), and closing an already finished stream does nothing.
        if (!isRunning()) {
            return;
        }
        cancel(true);
    }

    /**
     * Clears and closes the current InputStream.
     */
    protected void done() {
        try {
            InputStream in = clearBaseInputStream();
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
            // Logged rather than thrown, since done() runs while the future completes.
            logger.warn("{}close error: {}", this.logLabel, ex);
        }
    }
    
    /**
     * See: {@link FutureTask#get()}
     * @throws java.lang.InterruptedException
     * @throws java.util.concurrent.ExecutionException
     */
    @Override
    public Boolean get() throws InterruptedException, ExecutionException {
        return futureTask.get();
    }

    /**
     * See: {@link FutureTask#get(long, TimeUnit)}
     * @throws java.lang.InterruptedException
     * @throws java.util.concurrent.ExecutionException
     * @throws java.util.concurrent.TimeoutException
     */
    @Override
    public Boolean get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        return futureTask.get(timeout, unit);
    }

    public synchronized InputStream getBaseInputStream() {
        return this._in;
    }
     
    public InputStream getInputStream() {
        // Returns this stream, so callers read through the cancellation checks instead of the base
        // stream.
        return this;
    }

    public boolean isCancelled() {
        return futureTask.isCancelled();
    }

    public boolean isDone() {
        return futureTask.isDone();
    }
    
    /**
     * Looks to see if reading should poll for available data
     * instead of blocking in the underlying stream.
     */
    public boolean isNoBlock() {
        return this.noBlock;
    }

    public boolean isRunning() {
        return !(isDone() || isCancelled());
    }
    
    @Override
    public void mark(int readlimit) {
        if (!isRunning()) {
            return;
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return;
        }
        in.mark(readlimit);
    }
    
    @Override
    public boolean markSupported() {
        if (!isRunning()) {
            return false;
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return false;
        }
        return in.markSupported();
    }
     
    @Override    
    public int read() throws IOException {
        if (!isRunning()) {
            return -1;
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return -1;
        }
        return readNext(in);
    }

    /**
     * Reads some number of bytes from the input stream.
     * The length of the byte array determines
     * the maximum number of bytes to read.
     * @throws java.io.IOException 
     */
    @Override
    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to {@code len} bytes of data
     * from the input stream into array {@code b},
     * beginning at offset {@code off}.  See
     * {@link java.io.InputStream#read(byte[],int,int)} for complete
     * details.
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        if (!isRunning()) {
            return -1;
        }
        if (len == 0) {
            return 0;  // emulate common InputStream.read behavior
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return -1;
        }
        // Non-blocking mode polls for the first byte, then copies only bytes already available.
        // For example, with len 10 and 3 more bytes available it returns 4.
        if (this.noBlock) {
            if (b == null) {
                throw new NullPointerException();
            } else if (off < 0 || len < 0 || len > b.length - off) {
                throw new IndexOutOfBoundsException();
            }
            int c = readNext(in);
            if (c == -1) {
                return -1;
            }
            b[off] = (byte) c;

            int i = 1;
            try {
                for (; i < len; i++) {
                    if (in.available() == 0) {
                        // don't block!
                        break;
                    }
                    c = in.read();
                    if (c == -1) {
                        break;
                    }
                    b[off + i] = (byte) c;
                }
            } catch (IOException ee) {
            }
            return i;
        } else {
            try {
                int i = in.read(b, off, len);
                // A zero-byte result for a non-zero request is treated as end of stream.
                if (i == 0 && len != 0) {
                    // avoid an endless loop on zero-byte reads
                    i = -1;
                }
                return i;
            } catch (IOException ex) {
                // Rethrown only while still running. After a cancel, a failure of the closed base
                // stream is reported as end of stream.
                if (isRunning()) {
                    throw ex;
                }
            }
            return -1;
        }
    }
     
    private int readNext(InputStream in) throws IOException {
        // Sleeps 100 ms between checks and gives -1 on interrupt or cancellation, so a cancelled
        // poll never hangs.
        while (this.noBlock
                && (in.available() == 0)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                return -1;
            }
            if (!isRunning()) {
                return -1;
            }
        }
        return in.read();
    }
    
    @Override
    public void reset() throws IOException {
        if (!isRunning()) {
            return;
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return;
        }
        in.reset();
    }
    
    @Override
    public void run() {
        futureTask.run();
    }
    
    /**
     * Returns this for chaining; the stream it replaces is not closed.
     */
    public synchronized CancellableInputStream setBaseInputStream(InputStream in) {
        this._in = in;
        return this;        
    }
    
    /**
     * Sets the {@link #noBlock} flag.
     */
    public void setNoBlock(boolean noBlock) {
        this.noBlock = noBlock;
    }
    
    @Override
    public long skip(long n) throws IOException {
        if (!isRunning()) {
            return 0;
        }
        InputStream in = getBaseInputStream();
        if (in == null) {
            return 0;
        }
        return in.skip(n);
    }
}
