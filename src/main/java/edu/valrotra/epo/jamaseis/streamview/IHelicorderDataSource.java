/*
 * Read-only view that helicorders draw from. DataSource implements it directly, while
 * HelicorderDataSource wraps a DataSource and clips ranges and the last time stamp to the current
 * time minus a time offset.
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;

public interface IHelicorderDataSource
{
  public DataForm getDataForm();
  public DataSource getDataSource( );
  public long getLastTimeStamp();
  public DataRange getProcessedRange(long timeStart, long timeStop, DataForm dataForm); 
  public DataRange getRange(long timeStart, long timeStop);
  public ISourceProperties getSourceProperties();
  String getUniqueId();
  boolean isWanted();
  
}
