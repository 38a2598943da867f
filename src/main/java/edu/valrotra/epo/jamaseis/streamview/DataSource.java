package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.streamview.SourceInfoPanel;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.ObservableBasic;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.server.StreamInfo;

/**
 * DataSource implements most of the IDataSource functionality.
 * <p>
 * Note: data access methods are synchronized on this object, and waiting
 * threads are notified when data is added or the state changes.
 */
public abstract class DataSource extends ObservableBasic
  implements IDataSource, IHelicorderDataSource
{

  private final JamaseisDataManager jDataManager;

  // source type-specific data form
  private volatile DataForm          currDataForm;

  // is this data source currently wanted by the program?
  private volatile boolean          wanted           = true;

  // index of this source
  private volatile int              sourceIndex      = -1;

  // the number of samples that this source has collected
  private volatile int              numSamplesCollected = 0;

  // information about the data source.
  private final ISourceProperties     sourceProps;

  private volatile boolean          connected        = false;

  // has this source been closed?
  private volatile boolean          closed;

  public DataSource(JamaseisDataManager dataManager, ISourceProperties sProps,
    DataForm dataForm)
  {
    jDataManager = dataManager;
    sourceProps = sProps;
    currDataForm = dataForm;
  }

  /**
   * Add a new value to the collection. This implementation assumes that
   * sequential data is being added.
   * 
   * @param time
   *            a new time from the associated device.
   * @param value
   *            a new raw value from the associated device.
   */
  public final synchronized void add(long time, float value)
  {
    jDataManager.add(time,value);

    // Only samples that the manager reports as stored are counted and announced.
    boolean lastAddSuccessful = jDataManager.wasLastAddSuccessful();

    if ( lastAddSuccessful )
    {
      updateNumSamples(1);
    }
  }

  /**
   * Add all values in <code>seg</code> to the data collection. Values not
   * later than the last entry in the underlying data collection are dropped.
   * 
   * @param seg
   *            Data with which to update this collection
   * @return 0 if added, 1 if the add failed, -1 if there was no new data
   */
  public final synchronized int add(Segment seg) {
	    // Drops the part of seg at or before the last recorded time. Example: with last 1000, a
	    // segment 990..1050 is trimmed to 1001..1050, and one ending at 1000 returns -1 without
	    // adding.
	    long lastTimeStamp = jDataManager.getLastTimeStampRecorded();
	    if ( lastTimeStamp >= seg.getFirstTimeStamp()) {
	    	long startTime = lastTimeStamp+1;
	    	long endTime = seg.getLastTimeStamp();
	    	if ( endTime < startTime ) return -1;
	    	
	    	seg = seg.subsegment(startTime,endTime);
	    }
	    
	    jDataManager.add(seg);

	    boolean lastAddSuccessful = jDataManager.wasLastAddSuccessful();

	    if ( lastAddSuccessful )
	    {
	      // Counts the samples of the trimmed segment, not of the original one.
	      updateNumSamples( seg.getNumSamples() );
	    }
	    
	    return lastAddSuccessful ? 0 : 1;
  }

  public final synchronized void close()
  {
    // Repeated calls return here without closing the manager or notifying again.
    if ( isClosed() ) { return; }

    closed = true;
    jDataManager.close();
    notifyObservers( updateType.CLOSED );
    // Wakes threads that are blocked in waitForData.
    notifyAll();
  }

  public SourceInfoPanel createSourceInfoPanel() 
  {
	  return null;
  }
  
  
  @Override
  public Iterable<Segment> getAllSince( long timeArg )
  {
    return getDataRange( timeArg );
  }
  	
  
  protected final DataForm getDataForm(DataForm defaultDataForm) 
  {
	  // Fallback order: the current form, then the caller's default, then RAW.
	  DataForm dataForm = currDataForm;
	  if ( dataForm == null ) {
		  dataForm = defaultDataForm;
		  if ( dataForm == null ) {
			  dataForm = DataForm.RAW;
		  }
	  }
	  return dataForm;
  }

  
  /**
   * Get all data after <code>time</code>
   * 
   * @param time
   *            the returned DataRange will contain data starting immediately
   *            after <code>time</code>.
   * @return a range with all of the data associated with this source which
   *         occurred after <code>time</code>
   */
  public final synchronized DataRange getDataRange( long time )
  {
	// start is exclusive; the end reaches two past the later of the last
	// recorded time stamp and the requested time
	long lastTimeStampRecorded = jDataManager.getLastTimeStampRecorded();
	long endTime;
	// A last time stamp of 0 counts as nothing recorded. Example: time 1000 with last 5000 gives
	// the range 1001..5002; with last 0 it gives 1001..1002.
	if ( lastTimeStampRecorded != 0 && lastTimeStampRecorded > time ) {
		endTime = lastTimeStampRecorded + 2;
	} else {
		endTime = time + 2;
	}
	
	return jDataManager.getRange(time + 1, endTime);
  }

  @Override
  public DataSource getDataSource()
  {
    return this;
  }

  public final IDeviceProperties getDeviceType()
  {
    return sourceProps.getDeviceType();
  }

  @Override
  public final synchronized long getLastTimeStamp()
  {
    return jDataManager.getLastTimeStampRecorded();
  }

  /**
   * Get the last value that was added to the array of collected values.
   * 
   * @return a value
   */
  public final synchronized float getLastValueCollected()
  {
    return jDataManager.getLastValueCollected();
  }

  /**
   * Get the number of samples this object has collected.
   * 
   * @return a value
   */
  public final int getNumSamplesCollected()
  {
    return numSamplesCollected;
  }

	@Override
	public synchronized final DataRange getProcessedRange(long timeStart, long timeStop, DataForm dataForm) 
	{		
	    return jDataManager.getProcessedRange(timeStart, timeStop, dataForm);
	}
	  
	
  @Override
  public final synchronized DataRange  getRange(long timeStart, long timeStop) 
  {		
	  return jDataManager.getRange(timeStart, timeStop);
  }

  public int getSourceIndex()
  {
    return sourceIndex;
  }

  @Override
  public final ISourceProperties getSourceProperties()
  {
    return sourceProps;
  }
  
  
  public String getSourceTitle()
  {
    return StreamInfo.toString(sourceProps);
  }
  
  
  @Override
  public final String getUniqueId()
  {
    return sourceProps.getUniqueId();
  }

  public final boolean isClosed()
  {
    return closed;
  }

  public boolean isDmcSource()
  {
    return false;
  }

  /**
   * @return True if this a file data source.
   */
  public boolean isLocalSource()
  {
    return false;
  }

  @Override
  public final boolean isNetworkConnected()
  {
    return connected;
  }

  /**
   * @return True if this a remote data source.
   */
  public boolean isRemoteSource()
  {
    return false;
  }

  /**
   * Is this data source currently wanted by the program? In the event that
   * DataSource equality exists, this can be used to arbitrate between the two
   * most recently used data sources.
   * 
   * @return true if this source is currently wanted.
   */
  @Override
  public final boolean isWanted()
  {
    return wanted;
  }

  @Override
  public void registerSamplesSent(int samples)
  {
    // do nothing.
  }

  @Override
  public long remove(long timeArg, long beforeEndtime) {
	  return jDataManager.remove(timeArg, beforeEndtime);
  }
  
  /**
   * Set the current data form of this source.
   * 
   * @param newDataForm
   *            The new data form of this source.
   */
  public final void setDataForm(DataForm newDataForm)
  {
    // Not synchronized; the volatile field publishes the new form.
    currDataForm = newDataForm;
    notifyObservers( updateType.DATAFORM_CHANGED );
  }

  @Override
  public final synchronized void setNetworkConnected(boolean connected)
  {
    this.connected = connected;
    notifyObservers( updateType.NETWORK_CONNECTION_CHANGED );
    notifyAll();
  }

  public void setSourceIndex(int idx)
  {
    sourceIndex = idx;
  }

  /**
   * Set this data source to be unwanted and notify the observers.
   */
  public final synchronized void setUnwanted()
  {
    // Unwanted is one-way, so observers hear of it only once.
    if ( !isWanted() ) { return; }

    wanted = false;
    notifyObservers( updateType.UNWANTED );
  }

  /* Add <code>add</code> to the total number of samples that have been
   * collected and notifyObservers().
   *
   * @param add the number of samples to add to <code>numSamplesCollected</code>
   */
  private void updateNumSamples(int add)
  {
    numSamplesCollected += add;

    // If the total wraps past Integer.MAX_VALUE, counting restarts from this batch.
    if ( numSamplesCollected < 0 )
    {
      numSamplesCollected = add;
    }

    // Callers must hold this object's lock, because notifyAll requires it; both add methods are
    // synchronized.
    notifyObservers( updateType.DATA_ADDED );
    notifyAll();
  }

@Override
  public final synchronized void waitForData(long afterTimeStamp, long waitTime)
  {
    // Returns at once if data newer than afterTimeStamp exists. Otherwise waits up to waitTime ms
    // (0 means no limit) and is woken early by add, close or a connection change. An interrupt
    // ends the wait and leaves the thread's interrupt status set.
    if ( jDataManager.getLastTimeStampRecorded() > afterTimeStamp ) { return; }

    try
    {
      wait(waitTime);
    }
    catch ( InterruptedException ignore )
    {
      Thread.currentThread().interrupt();
    }
  }



/**
 * Kinds of change passed to notifyObservers.
 */
public enum updateType {
		CLOSED,
		DATA_ADDED, 
		DATAFORM_CHANGED, 
		NETWORK_CONNECTION_CHANGED, 
		UNWANTED
};

}
