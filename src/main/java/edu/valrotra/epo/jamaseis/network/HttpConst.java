/*
 * Shared constants for HTTP requests: content types, charset names paired with Charset objects,
 * header keys, request methods and a user agent string. The encoded charset is ASCII, which the
 * Base64 protocol streams use as their default.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.TextConstants;

import java.nio.charset.Charset;

public interface HttpConst extends TextConstants {
    // standard values
    public static final String TYPE_TEXT_PLAIN = "text/plain";
    public static final String CHARSET_NAME_DEFAULT = "utf-8";
    public static final Charset CHARSET_DEFAULT = UTF8_CHARSET;
    public static final String CHARSET_NAME_ENCODED = "US-ASCII";
    public static final Charset CHARSET_ENCODED = ASCII_CHARSET;

    // headers
    public static final String HEADER_KEY_ACCEPT = "Accept";
    public static final String HEADER_KEY_ACCEPT_CHARSET = "Accept-Charset";
    public static final String HEADER_KEY_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_KEY_USER_AGENT = "User-Agent";
    public static final String HEADER_LOCATION = "Location";
    // some values
    public static final String HTML_CONTENT_TYPE_DEFAULT = "text/html;charset=" + CHARSET_NAME_DEFAULT;
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    /**
     * Evaluates to "text/plain;charset=utf-8".
     */
    public static final String PLAIN_CONTENT_TYPE_DEFAULT = TYPE_TEXT_PLAIN + ";charset=" + CHARSET_NAME_DEFAULT;
    public static final String USER_AGENT = "Mozilla/5.0";

}
