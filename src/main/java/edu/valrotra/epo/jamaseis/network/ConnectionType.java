/*
 * Lists connection kinds whose numeric value is the ordinal. valueOf(int) maps a number back by
 * searching, so adding or reordering constants changes the number of every later constant.
 */
package edu.valrotra.epo.jamaseis.network;

public enum ConnectionType {
    @Deprecated
    SENDER,
    RECEIVER,
    STREAM_REQUESTER,
    VERSION_CHECKER,
    PROPERTIES_REQUESTER,
    RECOMMENDED_SETTINGS,
    WEB_SERVICES_POLLING_REQUESTER,
    SENDER_PARAMS,
    SENDER_DATA,
    FILE_DATA,
    ;

    public final static String INVALID = "invalid connection type";

    public static String getText(ConnectionType connectionType) {
        if(connectionType==null) {
            return INVALID;
        }
        // For example, STREAM_REQUESTER becomes "stream requester".
        return connectionType.toString().toLowerCase().replace('_',' ');
    }

    /**
     * Linear search over all constants. A number with no matching ordinal, such as -1 or 10,
     * returns null.
     */
    public static ConnectionType valueOf(int value) {
        for(ConnectionType connectionType : ConnectionType.values()) {
            if(connectionType.getValue() == value) {
                return connectionType;
            }
        }
        return null;
    }

    public int getValue() {
        return ordinal();
    }
}
