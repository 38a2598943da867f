/*
 * Result with final fields, each set once in a constructor. PropertiesRequester uses it both as
 * the default value and as the snapshot it publishes. Its static toString formats any result, and
 * the builder uses it too, so both print the same two lines.
 */
package edu.valrotra.epo.jamaseis.network.propertiesrequester;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;

public class PropertiesRequesterResultHolder implements PropertiesRequesterResult, TextConstants {

    public static String toString(PropertiesRequesterResult result) {
        // Builds two lines, the backfill amount and then the address; a null address is appended
        // as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("dmcBackFillAmount: ").append(result.getDmcBackFillAmount());
        sb.append("\nReceiver SeedLink address: ").append(result.getReceiverSeedLinkAddress());
        String s = sb.toString();
        return s;
    }

    private final long dmcBackFillAmount;

    private final AddressInfo receiverSeedLinkAddress;

    /**
     * Sets up default values if used
     */
    public PropertiesRequesterResultHolder() {
        // The default backfill is read when the holder is built, and the final field keeps that
        // value afterwards.
        this.dmcBackFillAmount = JamaseisProperties.getDmcDefaultBackfill();
        this.receiverSeedLinkAddress = null;
    }

    /**
     * Copies the values of the given result.
     *
     * @param result the result whose values are copied
     */
    public PropertiesRequesterResultHolder(PropertiesRequesterResult result) {

        dmcBackFillAmount = result.getDmcBackFillAmount();

        // TODO make an actual copy
        receiverSeedLinkAddress = result.getReceiverSeedLinkAddress();
    }

    @Override
    public long getDmcBackFillAmount() {
        return dmcBackFillAmount;
    }

    @Override
    public AddressInfo getReceiverSeedLinkAddress() {
        return receiverSeedLinkAddress;
    }

    @Override
    public String toString() {
        return toString(this);
    }
}
