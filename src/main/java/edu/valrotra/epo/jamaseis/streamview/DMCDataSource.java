package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.streamview.DmcSourceInfoPanel;
import edu.valrotra.epo.jamaseis.UI.streamview.SourceInfoPanel;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.streamview.receiver.ReceiverStatus;

/**
 * DMCDataSource
 * <p>
 * Data source whose data comes from the DMC web services or a SeedLink server.
 * <p>
 */
public class DMCDataSource extends DataSource implements ReceiverStatus
{
  // time in seconds till next data query
  private volatile int    secondsUntilNextQuery      = 0;

  private final String sourceType;
  
  public DMCDataSource( DmcSourceProperties sourceProperties, JamaseisDataManager dataManager, DataForm dataForm ) 
  {
    super(dataManager, sourceProperties, dataForm);
    String s = sourceProperties.getSladdr();    
		// The source type is fixed at construction: a null or empty SeedLink address means "DMC",
		// and anything else means "SeedLink".
		if (s==null || s.isEmpty()) {
			sourceType = "DMC";
		} else {
			sourceType = "SeedLink";
		}
	}

	@Override
	public SourceInfoPanel createSourceInfoPanel() 
	{
		return new DmcSourceInfoPanel(this);
	}
   
	public long getBackfill() { 	
		return ((DmcSourceProperties)getSourceProperties()).getBackfill();
	}
		
    @Override
    public DataForm getDataForm() 
    {
      // Without a current data form, this falls back to DMC_RAW rather than to the base class
      // default.
      return super.getDataForm(DataForm.DMC_RAW);
    }
    

	  @Override
	  public String getSourceType()
	  {
	    return sourceType;	
	  }
	
   /**
    * Get the time to next data query.
    * 
    * @return time to next data query in seconds
    */
   public final int getTimeToNextQuery()
   {
      return secondsUntilNextQuery;
   }

   @Override
   public boolean isDmcSource()
   {
      return true;
   }

   /**
    * Set the time to next data query.
    * 
    * @param time
    *           time to next data query in seconds
    */
   public final void setTimeToNextQuery( int time )
   {
      // The field is volatile so readers see the countdown without locking; every update notifies
      // observers.
      secondsUntilNextQuery = time;
      notifyObservers();
   }
}
