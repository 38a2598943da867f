package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The <code>SocketNetworkConnection</code> class is for connection using the socket protocol. An object of this class makes the actual connection to the server.
 */
public final class SocketNetworkConnection extends AbstractNetworkConnection implements TextConstants
{
	private final Options options;
	private final AddressInfo serverAddress;
	private final Socket socket;

	public SocketNetworkConnection(AddressInfo serverAddress, Options options, Socket socket)
	{
		this.options = options;
		this.serverAddress = serverAddress;
		this.socket = socket;
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}

	/**
	 * Attempts to make connection to a server using a socket data transmission. Once the connection has been made, the input and output streams are created.
	 */
	@Override
	public void connect() throws IOException
	{

		// Keep-alive is set before connecting, so it applies from the first packet.
		socket.setKeepAlive(true);

		int timeout = options.getTimeout();

		// // If there is a server address
		if (serverAddress != null) {
			// / Connect to the server
			InetSocketAddress ipAdressAndSocket = new InetSocketAddress(serverAddress.getHostname(), serverAddress.getPort());

			// The same timeout limits both connection setup and, below, each blocking read. When
			// serverAddress is null, the socket is used as given.
			socket.connect(ipAdressAndSocket, timeout);
		}

		// A read that blocks longer than the timeout throws SocketTimeoutException. Zero means
		// reads wait indefinitely.
		socket.setSoTimeout(timeout);
		// New protocol streams are created on every connect, replacing any earlier ones.
		setProtocolOutput(new NetworkOutput(socket.getOutputStream(), options));
		setProtocolInput(new NetworkInput(socket.getInputStream(), options));
	}

	@Override
	public ProtocolInput createProtocolInput() throws IOException
	{
		// Returns the input set by connect instead of creating a new one, so all callers share one
		// buffered input.
		return getProtocolInput();
	}

	@Override
	public ProtocolOutput createProtocolOutput() throws IOException
	{
		return getProtocolOutput();
	}
}
