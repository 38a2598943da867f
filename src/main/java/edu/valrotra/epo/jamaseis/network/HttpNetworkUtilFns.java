/*
 * Chooses the codec for HTTP connections, Base64 text input and output, and builds the content
 * type from the ASCII charset name, for example "text/plain;charset=US-ASCII".
 */
package edu.valrotra.epo.jamaseis.network;

import java.io.InputStream;
import java.io.OutputStream;

public class HttpNetworkUtilFns implements HttpConst {

    public static ProtocolInput createProtocolInput(InputStream is) {
        return new EncodedTextProtocolInput(is);
    }

    public static ProtocolOutput createProtocolOutput(OutputStream out) {
        return new EncodedTextProtocolOutput(out);
    }

    public static String getCharsetName() {
        return CHARSET_NAME_ENCODED;
    }

    public static String getContentType(String type) {
        return type + ";charset=" + getCharsetName();
    }

}
