/*
 * Talks to a server over one HTTP POST whose body and response are Base64 text protocol streams,
 * wrapped in NetworkInput and NetworkOutput. Call connect first, which only configures the
 * request. Then call createProtocolOutput to write the body, and then createProtocolInput, which
 * reads the response. HttpURLConnection does not allow writing after the response has been read,
 * so this order matters.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.PwUtilFns;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpNetworkConnection extends AbstractNetworkConnection implements HttpConst {
    private HttpURLConnection con;
    private final Options options;
    private final AddressInfo serverAddress;
    private final String type;

    public HttpNetworkConnection(AddressInfo serverAddress, Options options) {
        super();
        this.options = options;
        this.serverAddress = serverAddress;
        this.type = TYPE_TEXT_PLAIN;
    }

    @Override
    public void close() throws IOException {
        if(con != null) {
            con.disconnect();
        }
    }

    @Override
    public void connect() throws IOException {
        final String urlText = this.serverAddress.getText();
        final URL url = new URL(urlText);
        final URLConnection newCon = url.openConnection();
        if(newCon instanceof HttpURLConnection) {
            // Yields "text/plain;charset=US-ASCII".
            final String contentType = HttpNetworkUtilFns.getContentType(type);
            this.con = (HttpURLConnection)newCon;
            this.con.setRequestProperty(HEADER_KEY_USER_AGENT, USER_AGENT);
            this.con.setRequestProperty(HEADER_KEY_CONTENT_TYPE, contentType);
            this.con.setRequestProperty(HEADER_KEY_ACCEPT, type);
            this.con.setRequestProperty(HEADER_KEY_ACCEPT_CHARSET, HttpNetworkUtilFns.getCharsetName());
            this.con.setRequestProperty(PwUtilFns.getAuthorizationRequestPropertyKey(), PwUtilFns.getAuthorizationRequestPropertyValue());
            this.con.setRequestMethod(HTTP_POST);
            // The same options timeout, in milliseconds, bounds both connecting and each read.
            this.con.setConnectTimeout(options.getTimeout());
            this.con.setReadTimeout(options.getTimeout());
            this.con.setDefaultUseCaches(false);
            // A chunk length of 0 makes HttpURLConnection use its default chunk size, so the body
            // streams without a known total length.
            this.con.setChunkedStreamingMode(0);
            this.con.setDoOutput(true);
            this.con.setDoInput(true);
        } else {
            throw new IOException("invalid HTTP URL: " + urlText);
        }
    }

    @Override
    public ProtocolInput createProtocolInput() throws IOException {
        // Connecting here is a no-op if writing the body already connected. getInputStream then
        // sends the request and waits for the response.
        this.con.connect();
        return this.setProtocolInput(new NetworkInput(HttpNetworkUtilFns.createProtocolInput(this.con.getInputStream()), options));
    }

    @Override
    public ProtocolOutput createProtocolOutput() throws IOException {
        // getOutputStream implicitly connects
        return this.setProtocolOutput(new NetworkOutput(HttpNetworkUtilFns.createProtocolOutput(con.getOutputStream()), options));
    }

}
