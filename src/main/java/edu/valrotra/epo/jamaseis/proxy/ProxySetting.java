package edu.valrotra.epo.jamaseis.proxy;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.TextConstants;

/**
 * One proxy option shown to the user, mapped to one or more Java system property keys. The text is
 * the label, and toString returns it.
 */
public class ProxySetting implements TextConstants {
    public enum ValueType {
        ADDRESS, BOOLEAN, PASSWORD, TEXT,
    }

    private final String[] keys;
    private final String   text;
    private final ValueType valueType;

    /**
     * Null or empty keys throw here, because getKey always reads keys[0].
     */
    public ProxySetting(final String text, final ValueType valueType, final String... keys) {
        if (keys == null || keys.length == 0) {
            throw new IllegalArgumentException("one or more keys need to be specified");
        }
        this.keys = keys;
        this.text = text;
        this.valueType = valueType;
    }

    public String getKey() {
        return keys[0];
    }

    public String[] getKeys() {
        return keys;
    }

    public String getText() {
        return text;
    }

    public ValueType getValueType() {
        return valueType;
    }

    /**
     * Sets the Java system property for each of the keys associated with
     * this object to the given value.
     * If the value is of type ADDRESS, the value is parsed and split into
     * host and port components and set appropriately for each respective key.
     *
     * In the case of ADDRESS values, the even-indexed keys should be hostname
     * keys and the odd-indexed keys should be port keys.
     *
     * @param value the value to set
     */
    public void setSystemProperty(final String value) {
        // Only a non-null ADDRESS returns early. Every other type, and a null ADDRESS, falls
        // through to the loop below and gets the raw value.
        switch (valueType) {
            case ADDRESS:
                if (value != null) {
                    AddressInfo addressInfo = new AddressInfo(value);
                    for (int index = 0; index < keys.length; index++) {
                        final String key = keys[index];
                        // Keys pair up by index. With http.proxyHost, http.proxyPort,
                        // https.proxyHost, https.proxyPort, indices 0 and 2 get the host and 1 and
                        // 3 get the port.
                        if ((index % 2) == 0) {
                            System.setProperty(key, addressInfo.getHostname());
                        } else if (addressInfo.getPort() != Integer.MIN_VALUE) {
                            System.setProperty(key, Integer.toString(addressInfo.getPort()));
                        }
                    }
                    // Returning here keeps the loop below from writing the whole address string
                    // over the host and port keys.
                    return;
                }
        }
        // System.setProperty throws NullPointerException for a null value.
        for (final String key : keys) {
            System.setProperty(key, value);
        }
    }

    @Override
    public String toString() {
        return getText();
    }
}
