package edu.valrotra.epo.jamaseis.time;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * NetworkTimeVerification queries an NTP server and computes the offset of
 *  the local clock when compared to that server.
 */
public final class NetworkTimeVerification
{
    /** ms in second as a double. */
    private static final double MILLISINSECOND = 1000.0;
    
    /** Network Time Port */
    private static final int NETWORKTIMEPORT = 123;
    
    /** Seconds between 1900 and the epoch. */
    private static final double NTPTIMEOFFSET = 2208988800.0D;
    
    /** Offset of the transmit timestamp in the packet. */
    private static final int PACKETOFFSET = 40;
    
    /** Server name */
    private String serverName;
    
    /** Timeout value */
    private int timeout;
    
    /** The calculated offset from the NTP server. */
    private double offset;
    
    /**
     * Construct an NTP query. The offset is unknown until computed.
     *
     * @param serverName The name of the server. Either the host name or IP address.
     * @param timeout The time timeout.
     */
    public NetworkTimeVerification(String serverName, int timeout)
    {
        this.serverName = serverName;
        this.timeout = timeout;
        // Infinity marks "not computed yet". offset is only assigned after a full reply, so a
        // failed query keeps the previous value.
        offset = Double.POSITIVE_INFINITY;
    }

    /**
     * Query the NTP server, and try to compute the offset.
     *
     * @throws UnknownHostException If the server name cannot be resolved
     * @throws SocketTimeoutException If the server does not answer in time
     * @throws IOException Any IO exceptions
     */
    public void computeOffset() throws UnknownHostException, SocketTimeoutException, IOException
    {
        try (DatagramSocket socket = new DatagramSocket())
        {

            // The timeout is in ms. A value of 0 waits forever in receive; otherwise receive
            // throws SocketTimeoutException.
            socket.setSoTimeout(timeout);

            InetAddress address = InetAddress.getByName(serverName);

            byte[] buf = (new NtpMessage()).toByteArray();

            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, NETWORKTIMEPORT);

            // Set the transmit timestamp *just before* sending the packet
            NtpMessage.encodeTimestamp(packet.getData(), PACKETOFFSET,
                    (System.currentTimeMillis() / MILLISINSECOND) + NTPTIMEOFFSET);

            // The server copies this transmit timestamp into the reply's originate field, which
            // the offset formula uses.
            socket.send(packet);

            // Get response
            packet = new DatagramPacket(buf, buf.length);
            // The reply is read into the same buffer and overwrites the request bytes.
            socket.receive(packet);

            // Immediately record the incoming timestamp
            double destinationTimestamp = (System.currentTimeMillis() / MILLISINSECOND) + NTPTIMEOFFSET;

            NtpMessage msg = new NtpMessage(packet.getData());

            // Compute the offset of the clocks
            offset = Math.abs(((msg.receiveTimestamp - msg.originateTimestamp)
                    + (msg.transmitTimestamp - destinationTimestamp)) / 2.0);
        }
    }
    
    /**
     * Get the offset between the computers clock and the NTP server
     * @return The absolute offset in seconds
     */
    public double getOffset()
    {
        return offset;
    }
}
