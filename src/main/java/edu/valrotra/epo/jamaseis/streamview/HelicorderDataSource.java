package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;

/**
 * Use HelicorderDataSource as a wrapper for a DataSource when helicorders use the source,
 * but it has a custom TimeOffset property.
 */
public class HelicorderDataSource implements
  IHelicorderDataSource
{

  public static long convertStartTimeToTimeOffset( long startTime )
  {
    // A start time is stored as a negative offset; getTimeOffset turns it into elapsed time.
    return -startTime;
  }

  // get the proper data source of the helicorder data source
  public static DataSource getDataSource( IHelicorderDataSource source )
  {
    DataSource ds = null;
    if ( source != null )
    {
      ds = source.getDataSource();
    }
    return ds;
  }

  /**
   * If necessary will create a wrapped data source. In the more common case a
   * plain data source will be returned.
   * 
   * @return An IHelicorderDataSource with TimeOffset set from the DataSource.
   */
  public static IHelicorderDataSource getInstance( DataSource dataSource )
  {
    IHelicorderDataSource hds = dataSource;
    if ( dataSource != null )
    {
      long offset = dataSource.getSourceProperties().getTimeOffset();
      if ( offset != 0 )
      {
        // Only a non-zero offset needs a wrapper. Otherwise the source itself is returned, and
        // null stays null.
        offset = getTimeOffset( offset );
        hds = new HelicorderDataSource( dataSource, offset );
      }
    }
    return hds;
  }

  // return the absolute time offset for the data source time offset
  public static long getTimeOffset( long timeOffset )
  {
    // A positive offset is a fixed delay in ms. A negative one is -startTime and gives now minus
    // startTime at the moment of the call, so the wrapper's clock then runs forward from
    // startTime. Example: startTime 1000 and now 5000 give offset 4000, and at now 7000 the cap is
    // 3000.
    return timeOffset < 0 ? System.currentTimeMillis() + timeOffset : timeOffset;
  }

  // return the timestamp as limited by the current time
  public static long getTimeStamp( long timeOffset, long timeStamp )
  {
    return getTimeStamp( timeOffset, timeStamp, System.currentTimeMillis() );
  }

  // return the timestamp as limited by the current time
  public static long getTimeStamp( long timeOffset, long timeStamp, long now )
  {
    // Times later than now minus the offset are cut back to that point.
    long glob = now - timeOffset;
    if ( timeStamp > glob )
    {
      timeStamp = glob;
    }
    return timeStamp;
  }

  private final DataSource dataSource;

  // delta time from current time
  private final long       timeOffset;

  private HelicorderDataSource( DataSource dataSourceArg, long timeOffsetArg )
  {
    this.dataSource = dataSourceArg;
    this.timeOffset = timeOffsetArg;
  }

  // not offset-dependent methods
  @Override
  public DataForm getDataForm()
  {
    return this.dataSource.getDataForm();
  }

  @Override
  public DataSource getDataSource()
  {
    return this.dataSource;
  }

  @Override
  public long getLastTimeStamp()
  {
    return getTimeStamp( this.timeOffset, this.dataSource.getLastTimeStamp() );
  }
  
	@Override
  public final synchronized DataRange getProcessedRange(long timeStart, long timeStop, DataForm dataForm) {
		long timeArg = System.currentTimeMillis();
		// Both ends are clamped against the same now, and a range that collapses returns the empty
		// range.
		timeStart = getTimeStamp( timeOffset, timeStart, timeArg);
		timeStop  = getTimeStamp( timeOffset, timeStop, timeArg );
		if ( timeStart >= timeStop ) return DataRange.EMPTY_DATA_RANGE;
		return dataSource.getProcessedRange(timeStart, timeStop, dataForm);
  }


	@Override
	public final synchronized DataRange getRange(long timeStart, long timeStop) {
		long timeArg = System.currentTimeMillis();
		timeStart = getTimeStamp( timeOffset, timeStart, timeArg);
		timeStop  = getTimeStamp( timeOffset, timeStop, timeArg );
		if ( timeStart >= timeStop ) return DataRange.EMPTY_DATA_RANGE;
		return dataSource.getRange(timeStart, timeStop);
	  }
  
	@Override
	public ISourceProperties getSourceProperties() {
		return dataSource.getSourceProperties();
	}


	@Override
	public String getUniqueId()
	{
		return dataSource.getUniqueId();
	}


	@Override
	public boolean isWanted() {
		return dataSource.isWanted();
	}


}
