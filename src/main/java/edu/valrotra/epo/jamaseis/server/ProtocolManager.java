/*
 * Keeps one shared registry of live protocol connections and a bounded history of failed ones,
 * with every method synchronized on the single instance. Adding a live connection first clears any
 * failed entry that matches it. Failed entries match by the value Protocol.getCompObj returns, not
 * by identity, so a repeated failure replaces its older entry and moves to the tail. Getters copy
 * the contents into a caller-supplied or new list, and terminate asks each live connection to
 * stop.
 */
package edu.valrotra.epo.jamaseis.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

public class ProtocolManager {

    private static final int MIN_FAILED_CONNECTIONS = 15;
    /**
     * Caps the failed-connection history at 255 entries; the smaller constant above only sets the
     * deque's initial capacity.
     */
    private static final int MAX_FAILED_CONNECTIONS = 0xFF;
    private static ProtocolManager protocolManager;
    private final Collection<ProtocolConnection> connections = new ArrayList<ProtocolConnection>();
    private final Deque<ProtocolConnection> failedConnections = new ArrayDeque<ProtocolConnection>(MIN_FAILED_CONNECTIONS);

    public static synchronized ProtocolManager getProtocolMonitor() {

        if (protocolManager == null) {
            protocolManager = new ProtocolManager();
        }

        return protocolManager;
    }

    private ProtocolManager() {
    }

    public synchronized void add(ProtocolConnection protocolConnection) {
        removeFailedConnection(protocolConnection);
        connections.add(protocolConnection);
    }

    public synchronized boolean addFailedConnection(ProtocolConnection protocolConnection) {
        // Removing any earlier matching entry first keeps a repeated failure from filling two
        // slots; the return value reports whether it was already recorded.
        boolean exists = removeFailedConnection(protocolConnection);

        if (failedConnections.size() >= MAX_FAILED_CONNECTIONS) {
            // Once 255 entries are held, the oldest is evicted before appending, so the size stays
            // at the cap.
            failedConnections.removeFirst();
        }

        failedConnections.addLast(protocolConnection);
        return exists;
    }

    /**
     * Gets the current connections. If the connectionsList is not null, the
     * connections are added to it, otherwise a new list is created.
     * 
     * @return A list of all connections known by the ProtocolMonitor
     */
    public synchronized List<ProtocolConnection> getConnections(List<ProtocolConnection> connectionsList) {

        if (connectionsList == null) {
            connectionsList = new ArrayList<ProtocolConnection>(connections);
        } else {
            connectionsList.addAll(connections);
        }

        return connectionsList;
    }

    public synchronized List<ProtocolConnection> getFailedConnections(List<ProtocolConnection> connectionsList) {

        if (connectionsList == null) {
            connectionsList = new ArrayList<ProtocolConnection>(failedConnections);
        } else {
            connectionsList.addAll(failedConnections);
        }

        return connectionsList;
    }

    public synchronized void remove(ProtocolConnection protocolConnection) {
        connections.remove(protocolConnection);
    }

    public synchronized boolean removeFailedConnection(ProtocolConnection protocolConnection) {

        if (!failedConnections.isEmpty()) {
            final Object compObj = Protocol.getCompObj(protocolConnection);
            for (ProtocolConnection fpc : failedConnections) {
                if (compObj.equals(Protocol.getCompObj(fpc))) {
                    // Returning right after the removal ends the loop before the iterator advances
                    // over the changed deque, so at most one entry is removed per call.
                    return failedConnections.remove(fpc);
                }
            }
        }
        return false;
    }

    /**
     * Terminates the server connections.
     */
    public synchronized void terminate() {
        for (ProtocolConnection connection : connections) {
            connection.terminate();
        }
    }
}
