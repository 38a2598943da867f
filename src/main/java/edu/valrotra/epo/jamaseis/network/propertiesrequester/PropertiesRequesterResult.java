/*
 * Read-only view of the backfill amount and the optional SeedLink address that a server reports.
 */
package edu.valrotra.epo.jamaseis.network.propertiesrequester;

import edu.valrotra.epo.jamaseis.common.AddressInfo;

public interface PropertiesRequesterResult {
    
    public long getDmcBackFillAmount();
    
    public AddressInfo getReceiverSeedLinkAddress();
}
