/*
 * Mutable result that PropertiesRequester fills in while it reads the server's reply. It starts
 * from another result's values and is updated through its setters. It is then copied into a
 * holder, so later setter calls don't reach the stored result.
 */
package edu.valrotra.epo.jamaseis.network.propertiesrequester;

import edu.valrotra.epo.jamaseis.common.AddressInfo;

public class PropertiesRequesterResultBuilder implements PropertiesRequesterResult {
    
    private long dmcBackFillAmount;
    
    private AddressInfo receiverSeedLinkAddres;

    public PropertiesRequesterResultBuilder(PropertiesRequesterResult result) {
    
        // A null source falls back to a fresh holder, so the builder starts with the configured
        // default backfill and no address.
        if ( result == null ) result = new PropertiesRequesterResultHolder();
        
        dmcBackFillAmount = result.getDmcBackFillAmount();
        
        receiverSeedLinkAddres = result.getReceiverSeedLinkAddress();
    }

    public long getDmcBackFillAmount() {
        return dmcBackFillAmount;
    }

    public AddressInfo getReceiverSeedLinkAddress() {
        return receiverSeedLinkAddres;
    }

    public void setDmcBackFillAmount(long dmcBackFillAmount) {
        this.dmcBackFillAmount = dmcBackFillAmount;
    }

    public void setReceiverSeedLinkAddress(String s) {
        
        // if no address then set it to null
        if ( s == null || s.isEmpty()) {
            receiverSeedLinkAddres = null;
        } else {
            receiverSeedLinkAddres = new AddressInfo(s);
        }
    }
        
    @Override
    public String toString() {
        return PropertiesRequesterResultHolder.toString(this);
    }
}
