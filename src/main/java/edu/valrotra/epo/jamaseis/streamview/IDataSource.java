package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.Options;

/**
   * IDataSource describes a source of seismic data segments.
   */
public interface IDataSource
{
	/**
	 * Get all values that have been collected after sinceTimeStamp.
	 *
	 * @param sinceTimeStamp the time after which values will be included in the returned array.
	 * @return the segments collected after sinceTimeStamp
	 */
	abstract public Iterable<Segment> getAllSince( long sinceTimeStamp );

	
	/**
	 * Get this DataSource's default downsampling settings for items on the display
	 * page that are not associated with an individual data source
	 */	
	default public Options getOptions() 
	{
		// Defaults to the program-wide options instance, shared by every source that does not
		// override it.
		return JamaseisOptions.getInstance();
	}

	
	/**
	 * Get the SourceProperties for this object.
	 *
	 * @return the SourceProperties for this object.
	 */
	abstract public ISourceProperties getSourceProperties();

	/**
		* Get the data source type (IRIS-DMC, SeedLink, or File)
	  * 
	  * @return data source type
	  */
	String getSourceType();
	 
	
	/**
	 * Used to tell sources apart; DataSource and the helicorder wrapper both take it from the
	 * source properties.
	 */
	public String getUniqueId();
	
	/**
	 * @return True if this source is network connected
	 */
	abstract public boolean isNetworkConnected();

	
	/**
	 * Is this data source currently wanted by the program?  In the
	 * event that <code>DataSource</code> equality exists, this can be
	 * used to arbitrate between the two most recently used data
	 * sources.
	 *
	 * @return true if this source is currently wanted.
	 */
	abstract public boolean isWanted();

	/**
	 * Keep track of an amount of samples that were requested recently.
	 */
	void registerSamplesSent(int samples);
	
	/**
	 * Remove data from the raw data manager
	 * @param timeArg 
	 * @param endTime
	 */
	default public long remove(long timeArg, long endTime) {
		// The default removes nothing and returns timeArg unchanged; DataSource overrides it to
		// delegate to its data manager.
		return timeArg;
	}
	
	/**
	 * Set whether this source is network connected.
	 *
	 * @param isNetwork Is this source connected to a network?
	 */
	abstract public void setNetworkConnected(boolean isNetwork);

	/**
	 * Wait until data after afterTimeStamp exists or waitTime
	 * elapses.  If data after afterTimeStamp exist, the call will
	 * return immediately.
	 *
	 * @param afterTimeStamp The wait will end as soon as data after this time stamp exists.
	 * @param waitTime Maximum time to wait for more data.
	 */
	abstract public void waitForData(long afterTimeStamp, long waitTime);

	
}
