package edu.valrotra.epo.jamaseis.network.streamRequester;

import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;

/**
 * Convenience class that assists in determining an appropriate text response to
 * a failure message supplied by the server.
 */

public final class ShareDataErrorMessages
{
    /**
     * Currently does nothing.
     */
    public static void setUpMessages() {
    }

    /**
     * If the reason falls into one of the known categories a corresponding string is supplied otherwise a generic server connection error message is returned 
     * @param reason the reason the server returned in the event anything other than a success was generated
     * @return the string that corresponds to the failure reason
     */
    public static String getErrorMessage(ResponseMessage reason) {
        // Known failure reasons map to their own text keys. A null reason throws
        // NullPointerException from the switch.
        switch (reason) {
            case VERSION_CHECK_FAILED:
                return TextHandler.getInstance().get("ERROR_VERSION_CHECK_FAILED");
            case STREAM_NOT_REGISTERED:
                return TextHandler.getInstance().get("ERROR_STREAM_NOT_REGISTERED");
            case USERNAME_NOT_REGISTERED:
                return TextHandler.getInstance().get("ERROR_USERNAME_NOT_REGISTERED");
            case USERNAME_IN_USE:
                return TextHandler.getInstance().get("ERROR_USERNAME_IN_USE");
            case BAD_PASSWORD:
                return TextHandler.getInstance().get("ERROR_BAD_PASSWORD");
            case STATION_INFORMATION_MISMATCH:
                return TextHandler.getInstance().get("ERROR_STATION_INFORMATION_MISMATCH");
            case BAD_CONNECTION:
                return TextHandler.getInstance().get("ERROR_BAD_CONNECTION");
            case DEVICE_TYPE_MISMATCH:
                return TextHandler.getInstance().get("ERROR_DEVICE_TYPE_MISMATCH");
            default:
                // Unlisted reasons produce the generic connect text, then ": ", then the reason's
                // own text.
                return TextHandler.getInstance().get("ERROR_SERVER_CONNECT") + ": " + ResponseMessage.getText(reason);
        }
    }
}
