/*
 * Creates network objects that honour one optional proxy held by a shared singleton. URL
 * connections, FTP clients and socket-based NetworkConnections all read the proxy when they are
 * created, so a later setProxy affects only objects made afterwards. createNetworkConnection picks
 * an HTTP or a socket connection from the address.
 */
package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.network.HttpNetworkConnection;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.SocketNetworkConnection;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.apache.commons.net.ftp.FTPClient;

public class ConnectionFactory {

    private static final ConnectionFactory connectionFactory = new ConnectionFactory();

    public static FTPClient createClient() {
        FTPClient client = new FTPClient();
        client.setSocketFactory(getInstance().getSocketFactory());
        return client;
    }

    public static URLConnection createConnection(URL url) throws IOException {
        Proxy proxy = getInstance().getProxy();
        // With no proxy set, the URL opens its connection the default way.
        return (proxy != null) ? url.openConnection(proxy) : url.openConnection();
    }

    public static NetworkConnection createNetworkConnection(AddressInfo serverAddress,
            Options options) {
        // A null address is not HTTP, so it takes the socket branch.
        return (serverAddress != null) && serverAddress.isHttp() ? 
                new HttpNetworkConnection(serverAddress, options):
                new SocketNetworkConnection(serverAddress, options, createSocket());
    }

    private static Socket createSocket() {
        Proxy proxy = getInstance().getProxy();
        // The socket is returned unconnected; the connection object or FTP client connects it
        // later.
        return (proxy != null) ? new Socket(proxy) : new Socket();
    }

    public static ConnectionFactory getInstance() {
        return connectionFactory;
    }
    /**
     * Only the no-argument method routes through the proxy; the methods taking a host and port
     * open direct, already connected sockets.
     */
    private final SocketFactory socketFactory = new SocketFactory() {
            @Override
            public Socket createSocket() {
                return ConnectionFactory.createSocket();
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return new Socket(host, port);
            }

            @Override
            public Socket createSocket(InetAddress host, int port, InetAddress localHost,
                    int localPort) throws IOException {
                return new Socket(host, port, localHost, localPort);
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException,
                    UnknownHostException {
                return new Socket(host, port);
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost,
                    int localPort) throws IOException, UnknownHostException {
                return new Socket(host, port, localHost, localPort);
            }
    };
    /**
     * Null means direct connections; it is read afresh by each create call.
     */
    private Proxy proxy;

    public Proxy getProxy() {
        return proxy;
    }

    private SocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
}
