/*
 * Holds the network codes and the ChannelType for a query. The network list is kept by reference,
 * so later changes to the caller's list show through getNetworks.
 */
package edu.valrotra.epo.jamaseis.dmcselectionview;

import java.util.List;

public final class QueryParameters {

    private final ChannelType channelType;
    private final List<String> networks;

    public QueryParameters(List<String> networks, ChannelType channelType) {
        this.networks = networks;
        this.channelType = channelType;
    }

    public ChannelType getChannelType() {
        return this.channelType;
    }

    public List<String> getNetworks() {
        return this.networks;
    }
}
