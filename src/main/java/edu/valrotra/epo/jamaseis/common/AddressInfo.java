package edu.valrotra.epo.jamaseis.common;

import java.net.InetAddress;
import java.net.URI;

/**
 * A class to store network address information.  It can compose and
 *  decompose a host name plus port string as when passed in from an option.
 *  It also can infer a default port when connecting to an HTTP server.
 */
public class AddressInfo implements TextConstants {
    /**
     * Port range for URIs is 1 to 65535; the socket check allows 0 as well.
     */
    private static final int MIN_PORT_NUM = 1;
    private static final int MAX_PORT_NUM = 65535;

    /**
     * A constant to indicate no specific nor default port number is associated
     *  with this particular connection.
     */
    public static final int NO_PORT = Integer.MIN_VALUE;

    public static boolean isHttp(String address) {
        return address.startsWith("http://");
    }
    private final int def;
    private final String hostName;
    private final int httpDef;
    private final int port;

    private final String text;

    public AddressInfo(String text) {
        this(text, NO_PORT, NO_PORT, false);
    }

    public AddressInfo(String text, int def) {
        this(text, def, def, false);
    }

    public AddressInfo(String text, int def, int httpDef) {
        this(text, def, httpDef, false);
    }

    public AddressInfo(String text, int def, int httpDef, boolean isSocket) {
        this.def = def;
        this.httpDef = httpDef;
        // whether the port number should be range checked
        boolean ntest = true;

        int index = text.lastIndexOf(':');
        // when the text includes host:port
        if ((index) >= 0
            // and the colon is not followed by '/' (as in "http://")
            && ((index + 1) >= text.length() || text.charAt(index + 1) != '/')) {
            this.text = text;
            this.hostName = this.text.substring(0, index);
            // The port text is trimmed, so "host: 80" parses; a trailing colon ("host:") leaves an
            // empty port and throws.
            text = this.text.substring(index + 1).trim();
            int _port;
            try {
                _port = Integer.parseInt(text);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid port (" + this.text + ")");
            }

            this.port = _port;
        } else {
            this.hostName = text;
            if ((def != this.httpDef) && isHttp(text)) {
                this.port = this.httpDef;
            } else {
                this.port = def;
            }
            if (this.port == NO_PORT) {
                this.text = this.hostName;
                // no port given and no default: nothing to range check
                ntest = false;
            } else {
                this.text = this.hostName + ":" + Integer.toString(this.port);
            }
        }
        try {
            // An empty host name skips all validation.
            if (!this.hostName.isEmpty()) {
                if (isSocket) {
                    // The host name is resolved here, so an unknown host makes construction fail.
                    InetAddress.getByName(this.hostName);
                    if (ntest) {
                        if ((this.port < 0) || (this.port > MAX_PORT_NUM)) {
                            throw new IllegalArgumentException("Invalid port (" + this.text + ")");
                        }
                    }
                } else { // uri
                    if (ntest) {
                        if ((this.port < MIN_PORT_NUM)
                              || (this.port > MAX_PORT_NUM)) {
                            throw new IllegalArgumentException("Invalid port (" + this.text + ")");
                        }
                    }
                    new URI(this.hostName);
                }
            }
        } catch (Exception e) {
            // Every failure in this block is rethrown as "Invalid address", including the port
            // range errors thrown above.
            throw new IllegalArgumentException("Invalid address (" + this.text + ")");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the composed text, so "host" with default 80 equals "host:80".
        return (obj instanceof AddressInfo) && this.text.equals(((AddressInfo) obj).text);
    }

    public String getHostname() {
        return this.hostName;
    }

    public int getPort() {
        return this.port;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    public boolean isDefaultPort() {
        return this.isHttp() ? (this.port == this.httpDef) : (this.port == this.def);
    }

    public boolean isHttp() {
        return isHttp(this.text);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
