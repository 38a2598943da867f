/*
 * Accepts TCP clients on the configured port and wraps each accepted socket in a Connection that
 * reports its host name and builds socket-based network connections. Each createConnection call
 * blocks until a client connects.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.SocketNetworkConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *Provides a socket connection.
 *
 */
public class SocketConnectionListener extends ConnectionListener
{
    
    private final ServerSocket server;
    
    public SocketConnectionListener(final StreamManager manager, final ServerOptionsManager options) throws IOException
    {
        super(manager, options);
        // The socket binds here, so the constructor throws IOException if the port cannot be
        // bound.
        server = new ServerSocket(options.getPortNumber(), options.getBacklog());
    }
    
    @Override
    public void close() throws IOException
    {
        try
        {
            JamaseisServer.getLogger().info("Shutting down jAmaseis server.");
            server.close();
        }
        catch (final IOException ex)
        {
            // Errors while closing are logged and not rethrown, so close itself never throws.
            JamaseisServer.getLogger().error("IO Exception while attempting to close jAmaseis server.");
        }
    }
    
    @Override
    public Connection createConnection() throws IOException
    {
        // Blocks until a client connects; once the server socket is closed, accept throws an
        // IOException.
        final Socket socket = server.accept();
        return new Connection()
        {
            @Override
            public void close() throws IOException
            {
                socket.close();
            }
            
            @Override
            public String getHostname()
            {
                // Resolving the host name may need a reverse DNS lookup.
                return socket.getInetAddress().getHostName();
            }
            
            @Override
            public NetworkConnection getNetworkConnection()
            {
                // Each call builds a new wrapper around the same accepted socket.
                return new SocketNetworkConnection(options.getServerAddress(), options, socket);
            }
            
            @Override
            public String getNetworkType()
            {
                return "S";
            }
            
        };
    }
    
}
