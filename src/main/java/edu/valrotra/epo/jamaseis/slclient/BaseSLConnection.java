/*
 * Opens the TCP connection for a SeedLink client, replacing the library connect with one that
 * honours thread interruption, caps the connect timeout and can request termination on failure.
 * After the socket and its streams are set, the inherited handshake runs, and a failed handshake
 * closes the socket before rethrowing. Once terminateDisconnect has been called, both connection
 * failures and disconnect also call terminate.
 */
package edu.valrotra.epo.jamaseis.slclient;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import nl.knmi.orfeus.seedlink.SLLog;
import nl.knmi.orfeus.seedlink.SeedLinkException;
import nl.knmi.orfeus.seedlink.client.SeedLinkConnection;

public class BaseSLConnection extends SeedLinkConnection {
       
    public BaseSLConnection(SLLog sllog) {
        super(sllog);
    }
    
    /**
     * Returns the collected info text and resets it to empty, so each call yields only text
     * gathered since the previous call.
     */
    public String clearInfoString() {
        String s = getInfoString();
        infoString = "";
        return s;
    }

    public void connect() throws SeedLinkException, IOException {

        
        // An interrupted caller gets no connection attempt; the connection is terminated instead
        // of throwing.
        if (Thread.currentThread().isInterrupted()) {
            terminate();
            return;
        }
        
        // Initialize the network socket
        try {
            // The address is split at its first colon, e.g. localhost:18000 gives host localhost
            // and port 18000; a missing colon or bad port throws and is reported below as a
            // connect failure.
            String host_name = sladdr.substring(0, sladdr.indexOf(':'));
            int nport = Integer.parseInt(sladdr.substring(sladdr.indexOf(':') + 1));

            Socket sock = new Socket();
            sock.setReceiveBufferSize(65536);
            sock.setReuseAddress(true);
            sock.setKeepAlive(true);            
            
            // The timeout is 10 seconds unless a positive network timeout is smaller, e.g. netto 5
            // gives a 5000 ms connect timeout; netto 0 keeps 10 seconds.
            int timeout=10; // 10 seconds
            if (netto > 0 && timeout > netto ) {
                timeout = netto;
            }
            sock.connect(new InetSocketAddress(host_name, nport), timeout * 1000);
            // Re-checked because the blocking connect may have run while the thread was
            // interrupted; the open socket is closed before returning.
            if (Thread.currentThread().isInterrupted()) {
                UtilFns.closeQuietly(sock);
                terminate();
                return;
            }            
            if (!sock.isConnected()) {
                String message = "[" + sladdr + "] socket connect time-out (" +
                        timeout + "s)";
                throw new SeedLinkException(message);
            }
            
            sllog.log(false, 1, "[" + sladdr + "] network socket opened");
            sock.setKeepAlive(true);
            this.socket = sock;
            socketInputStream = socket.getInputStream();
            socketOutputStream = socket.getOutputStream();
        } catch (Exception e) {
            if (terminateDisconnect) {
                terminate();
            }
            throw new SeedLinkException("[" + sladdr
                    + "] cannot connect to SeedLink server: " + e);
        }
        // The socket is nulled after a failed handshake so later code does not reuse a half-opened
        // connection.
        try {
            sayHello();            
        } catch (SeedLinkException sle) {                
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
            }
            throw sle;
        } catch (IOException ioe) {                
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
            }
            throw ioe;
        }
        
    }

    @Override
    public void disconnect() {
        // Terminates first so a disconnect requested after terminateDisconnect also ends the
        // connection.
        if (terminateDisconnect) {
            terminate();
        }
        super.disconnect();
    }    
    
    public String getInfoString() {
        return infoString;
    }
    
    /**
     * Volatile because it is set from another thread to stop a running client; nothing shown
     * clears it once set.
     */
    private volatile boolean terminateDisconnect;
    public void terminateDisconnect() {
        terminateDisconnect = true;
    }
    
}
