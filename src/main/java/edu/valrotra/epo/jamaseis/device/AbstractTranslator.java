/*
 * Wraps one input stream for a translator and keeps two volatile flags: closed, set by close, and
 * end, set by subclasses when the stream runs out. Calling close again does nothing.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractTranslator implements Translator {

	private final InputStream inputStream;
	private volatile boolean _closed;
	private volatile boolean _end;
	
	public AbstractTranslator( InputStream in ) {
		inputStream = in;
	}
	
	public void clear() {
		if( !isOpen() ) {
			return;
		}
		
		UtilFns.clear( inputStream );
	}

	public void close() throws IOException {
		if( isClosed() ) {
			return;
		}
		
		// The flag is set before the stream is closed, so a close that throws still leaves the
		// translator marked closed.
		_closed = true;
		inputStream.close();
	}

	protected InputStream getInputStream() {
		return inputStream;
	}

	public boolean isClosed() {
		return _closed;
	}

	public boolean isEnd() {
		return _end;
	}

	public void setEnd( boolean end ) {
		_end = end;
	}
}
