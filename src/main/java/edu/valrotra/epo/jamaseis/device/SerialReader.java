package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.ConnectionStatus;
import edu.valrotra.epo.jamaseis.common.ITimeSample;

import java.io.Closeable;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
* Public interface to provide essential methods needed by an external process 
* to interact with a SerialReader object.
*/
public interface SerialReader extends SerialReaderConst, Closeable, Future<Boolean>
{
	/**
	 * Narrowed to throw no checked exception, so callers need not catch IOException.
	 */
	@Override
	public void close();

	// Gets the connection status of the reader
	public ConnectionStatus getConnectionStatus();
	
	public InputStream getInputStream();
	
	/**
	* Returns the message of the last error that occurred.
	* 
	* @return the last error message.
	*/
	public String getLastErrorMessage();
	
	/**
	 * Callers must handle InterruptedException when the thread is interrupted.
	 */
	public ITimeSample getNextSample( long time, int numberOfChannels ) throws InterruptedException;
	
	public long getStartTime();
	
	public boolean isNoBlock();

	public void setNoBlock( boolean noBlock );

	public void setSerialProperties(ISerialProperties serialProperties);

	public boolean start();
}
