package edu.valrotra.epo.jamaseis.dmcselectionview;

import edu.valrotra.epo.jamaseis.common.TextHandler;

/**
 * Filters channels by orientation. Each constant carries comma-separated wildcard patterns, for
 * example "??N,??1", and its display text is looked up from TextHandler under the constant's own
 * name.
 */
public enum ChannelType {

    ALL("*"),
    NORTH_SOUTH("??N,??1"),
    EAST_WEST("??E,??2"),
    VERTICAL("??Z,??3");
    private final String channel;
    private final String text = TextHandler.getInstance().get(this.name());

    ChannelType(String channel) {
        this.channel = channel;
    }

    public String getChannelString() {
        return this.channel;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
