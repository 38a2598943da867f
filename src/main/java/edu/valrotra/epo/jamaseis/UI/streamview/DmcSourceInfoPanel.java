/*
 * Shows a source info panel that accepts only DMC data sources and replaces the network status
 * text with the seconds until the next query, mapping negative counts to fixed messages.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;
import edu.valrotra.epo.jamaseis.streamview.DataSource;

public final class DmcSourceInfoPanel extends SourceInfoPanel
{
    private static final long serialVersionUID = 1L;

    public DmcSourceInfoPanel(DataSource dataSource)
    {
        super(dataSource);
        
        // A null source also fails instanceof, so it is rejected too.
        if (!(dataSource instanceof DMCDataSource)) {
            throw new IllegalArgumentException("Expected a DMC data source.");
        }

        
        setDataSource(dataSource);
    }
    
    private DMCDataSource getDMCDataSource()
    {
        return (DMCDataSource)getDataSource();
    }
    
    @Override
    protected String getNetworkStatusText()
    {
        DMCDataSource dataSource = getDMCDataSource();
        
        if (dataSource == null) {
            return super.getNetworkStatusText();
        }

        int secondsUntilNextQuery = dataSource.getTimeToNextQuery();
        
        // Example: 30 gives "Next Request In 30s", 0 gives "Requesting Data", and -1 falls back to
        // the superclass text.
        switch (secondsUntilNextQuery)
        {
            case -4: return "Bad Password";
            case -3: return "No Server Connection";
            case -2: return "Polling Disabled";
            case -1: return super.getNetworkStatusText();
            case  0: return  "Requesting Data";
            default: return  "Next Request In " + secondsUntilNextQuery + "s";
        }
    }
}
