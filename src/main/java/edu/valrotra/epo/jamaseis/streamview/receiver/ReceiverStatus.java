package edu.valrotra.epo.jamaseis.streamview.receiver;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;

/**
 * An Interface that defines the methods that are used to determine if a
 * Receiver is receiving data, or if it is expecting data.
 */

public interface ReceiverStatus extends ProtocolConst {

	/**	Used to add a new Segment of data to the Receiver
	 * @param segment	The new Segment
	 * @return	Result Code indicating the status of the data added.
	 */
	public abstract int add(Segment segment);

	/**
	 * Used to determine if the Receiver is connected to the Network or not
	 * @return	true is Connected to the Network, false if not.
	 */
	public abstract boolean isNetworkConnected();

	/**
	 * Used to set whether or not this Receiver is connected to the Network
	 * @param b	A boolean indicating whether or not the Receiver is connected.
	 */
	public abstract void setNetworkConnected(boolean b);

	/**
	 * Used to determine if this Receiver is wanted or not.
	 * @return	true is wanted, false if not.
	 */
	public abstract boolean isWanted();

	/**
	 * Used to determine when the last piece of data was added to this Receiver
	 * @return	The time value in milliseconds since January 1, 1970, 00:00:00 GMT
	 */
	public abstract long getLastTimeStamp();
	
	/**
	 * Used to determine the SourceType this Receiver is receiving data from.
	 * @return	Source Type of this Receiver
	 */
	public abstract String getSourceType();

	/**
	 * The definition of the Device Type this Receiver is receiving data from
	 * @return	The Device Type of this Receiver
	 */
	public abstract IDeviceProperties getDeviceType();

	/**
	 * The currently loaded Source Settings of this Receiver
	 * @return	The currently loaded Source Settings
	 */
	public abstract ISourceProperties getSourceProperties();

	/**
	 * @return   the unique id
	 */
	public abstract String getUniqueId();
}
