/*
 * Runs the client side of a connection handshake. connectAs opens the connection and sends the
 * connection type code and the client version. getReturnMessage then reads the server's one-byte
 * response type and, on failure, a second byte naming the error, and turns them into a
 * ReturnMessage. The connection type saved by connectAs is reused in the failure and
 * unexpected-response texts, so connectAs should run before the reply is read.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.ConnectionFactory;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.Closeable;
import java.io.IOException;

/**
 * The NetworkProtocol class uses a NetworkConnection to connect to the server as a given connection type and to interpret the server's response.
 */
public final class NetworkProtocol implements Closeable
{
	/* The NetworkConnection */
	private final NetworkConnection connection;

	/* The Connection Type associated with the proposed connection */
	private ConnectionType connectionType;

	public NetworkProtocol(AddressInfo serverAddress, Options options)
	{
		// / Create the connection
		connection = ConnectionFactory.createNetworkConnection(serverAddress, options);
	}

	public NetworkProtocol(Options options)
	{
		this(options.getServerAddress(), options);
	}

	public void check() throws ConnectionClosedException
	{
		connection.check();
	}

	@Override
	public void close() throws IOException
	{
		connection.close();
	}

	public void connectAs(ConnectionType connectionType) throws IOException, ConnectionClosedException
	{

		this.connectionType = connectionType;

		connection.connect();

		ProtocolOutput out = connection.createProtocolOutput();

		// The int type code goes first and the version string second, and flush pushes both out
		// before any reply is awaited.
		out.writeInt(connectionType.getValue());
		out.writeString(VersionManager.getVersion());
		out.flush();
	}

	public ResponseMessage getFailureResponseMessage() throws ConnectionClosedException, IOException
	{

		// / Get the input stream
		final ProtocolInput in = connection.getProtocolInput();

		// // Stores the byte read from the input which identifies the error.
		final byte failureByte = in.readByte();

		// A code with no matching constant maps to INVALID_RESPONSE_MESSAGE instead of failing.
		return ResponseMessage.getFromByteValue(failureByte);
	}

	public ReturnMessage getFailureReturnMessage(ResponseMessage failureMessage) throws ConnectionClosedException, IOException
	{
		// For example, a failure byte of 2 gives BAD_PASSWORD, whose text has spaces for
		// underscores, so the message ends ": BAD PASSWORD".
		String message = "Failure while trying to connect as a " + ConnectionType.getText(connectionType) + ": " + ResponseMessage.getText(failureMessage);
		return new ReturnMessage(failureMessage, message);
	}

	public ProtocolInput getProtocolInput()
	{
		return connection.getProtocolInput();
	}

	public ProtocolOutput getProtocolOutput()
	{
		return connection.getProtocolOutput();
	}

	public ResponseType getResponseType() throws IOException, ConnectionClosedException
	{
		// A closed connection is reported here before the response byte is read.
		connection.check();

		final ProtocolInput in = connection.createProtocolInput();

		// // Stores the byte read from the input which identifies the response type.
		final byte connectionByte = in.readByte();

		return ResponseType.getFromByteValue(connectionByte);
	}

	public ReturnMessage getReturnMessage() throws IOException, ConnectionClosedException
	{
		ResponseType response = getResponseType();
		return getReturnMessage(response);
	}

	public ReturnMessage getReturnMessage(ResponseType response) throws IOException, ConnectionClosedException
	{
		switch (response) {
			case FAILURE:
				ResponseMessage failureMessage = getFailureResponseMessage();
				return getFailureReturnMessage(failureMessage);

			case SUCCESS:
				String message = "Our version was compatible";
				return new ReturnMessage(ResponseMessage.NO_ERRORS_OCCURED, message);

			// WARNING and any unknown code land here. For example, byte 5 matches no ResponseType,
			// becomes INVALID_RESPONSE_TYPE, and the text ends "responded with invalid response
			// type".
			default:
				message = "While trying to connect as a " + ConnectionType.getText(connectionType) + " the server responded with " + response.getText();
				return new ReturnMessage(ResponseMessage.INVALID_RESPONSE_MESSAGE, message);
		}
	}
}
