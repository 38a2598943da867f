/*
 * A source of float samples read one at a time, with flags for closed and ended; isOpen also turns
 * false when the current thread is interrupted.
 */
package edu.valrotra.epo.jamaseis.device;

import java.io.Closeable;
import java.io.IOException;

public interface Translator extends Closeable{
	public void clear();
	public default int getNumChannels() {
		return 1;
	}
	boolean isClosed();
	public boolean isEnd();
	default public boolean isOpen() {
		return !Thread.currentThread().isInterrupted() && !isClosed() && !isEnd();
	}
    public float readValue() throws IOException;
	public void setEnd(boolean end);
}
