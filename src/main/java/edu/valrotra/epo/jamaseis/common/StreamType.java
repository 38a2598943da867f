package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.server.Stream;

public enum StreamType {
    /**
     * The int values are what valueOf(int) maps back from. Negative values are allowed; only
     * values above 255 are rejected.
     */
    UNKNOWN(-1),REMOTE(-2),REMOTE_UNAVAILABLE(0), REMOTE_AVAILABLE(1), MARS(2);
    /**
     * Convert the StreamType into a usable StreamType.
     *
     * @param streamType
     * Stream type to test
     * @param stream
     * The stream to test.
     *
     * @return The resolved StreamType
     */
    public static StreamType getStreamType(StreamType streamType, Stream stream) {
        // Only REMOTE is resolved, and only when a stream is given. Every other type is returned
        // unchanged.
        if (streamType == REMOTE && stream != null) {
            if (stream.isConnected()) {
                streamType = REMOTE_AVAILABLE;
            } else {
                streamType = REMOTE_UNAVAILABLE;
            }
        }

        return streamType;
    }


    /**
     * Return true if the stream type is a remote type.
     *
     * @param streamType
     * The streamType to check.
     */
    private static boolean isRemote(StreamType streamType) {
        boolean isRemote = false;

        switch (streamType) {
            // Unresolved REMOTE counts as remote too.
            case REMOTE:
            case REMOTE_AVAILABLE:
            case REMOTE_UNAVAILABLE:
                isRemote = true;
                break;

            case UNKNOWN:
            case MARS:
            default:
                break;
        }

        return isRemote;
    }

    public static StreamType valueOf(int value) {
        for (StreamType type : StreamType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        // Unmatched values map to UNKNOWN, so an unknown int cannot be told apart from -1.
        return UNKNOWN;
    }

    // Each type has an associated value.
    private final int value;

    private StreamType(int newValue) {
        // Because this runs during enum initialization, a value above 255 would make the class
        // fail to load.
        if (newValue > 255) {
            throw new IllegalArgumentException("Invalid value: " + newValue);
        }

        value = newValue;
    }


    public int getValue() {
        return value;
    }


    public boolean isRemote() {
        return isRemote(this);
    }
}
/* StreamType */
