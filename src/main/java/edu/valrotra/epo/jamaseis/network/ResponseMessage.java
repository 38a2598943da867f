package edu.valrotra.epo.jamaseis.network;

/**
 * The <b>ResponseMessage</b> enum defines constants used by other network classes.
 */
public enum ResponseMessage
{
	/**
	 * These byte codes are the values sent on the wire and must stay unique. Lookup uses byteValue
	 * rather than ordinal, so the order of declaration does not matter.
	 */
	USERNAME_NOT_REGISTERED((byte) 0),

	USERNAME_IN_USE((byte) 1),

	BAD_PASSWORD((byte) 2),

	BAD_TIME_STAMP((byte) 3),

	STREAM_UNAVAILABLE((byte) 4),

	STREAM_NOT_REGISTERED((byte) 5),

	LAST_DATA_POINT_UNKNOWN((byte) 6),

	BAD_DATA_MESSAGE_FORMAT((byte) 7),

	BAD_RESPONSE((byte) 8),

	INVALID_CONNECTION_TYPE((byte) 9),

	BAD_CONNECTION((byte) 10),

	STATION_INFORMATION_MISMATCH((byte) 11),

	VERSION_CHECK_FAILED((byte) 12),

	DEVICE_TYPE_MISMATCH((byte) 13),

	BAD_DATA_WIDTH((byte) 14),

	NEGATIVE_OR_ZERO_NUM_OF_SAMPLES((byte) 15),

	CONNECTION_CLOSED((byte) 16),

	INVALID_RESPONSE_TYPE((byte) 17),

	INVALID_MESSAGE_TYPE((byte) 18),

	INVALID_DEVICE_TYPE((byte) 19),

	NO_ERRORS_OCCURED((byte) 20),

	NUM_SAMPLES_MISMATCH((byte) 21),

	/**
	 * 127 also serves as the result for any unknown code received.
	 */
	INVALID_RESPONSE_MESSAGE((byte) 127);

	// / The ByteValue of the ResponseMessage
	private final byte byteValue;

	/**
	 * Get message by byte value.
	 * 
	 * @param num Byte value.
	 * @return The corresponding ResponseMessage.
	 */
	public static ResponseMessage getFromByteValue(byte num)
	{

		// Linear scan on every call; the first constant with a matching byte wins.
		for (ResponseMessage rM : values()) {
			if (rM.getByteValue() == num) {
				return rM;
			}
		}
		return INVALID_RESPONSE_MESSAGE;
	}

	/**
	 * Gets the ResponseMessage text, replacing underscores with spaces.
	 * 
	 * @param responseMessage ResponseMessage
	 * @return Response message formatted as a string.
	 */
	public static String getText(ResponseMessage responseMessage)
	{

		if (responseMessage == null) {
			responseMessage = INVALID_RESPONSE_MESSAGE;
		}

		// For example, BAD_PASSWORD becomes "BAD PASSWORD"; the letter case is kept.
		return responseMessage.toString().replace('_', ' ');
	}

	ResponseMessage(byte byteValue)
	{
		this.byteValue = byteValue;
	}

	/**
	 * @return The byte code corresponding to ResponseMessage.
	 */
	public byte getByteValue()
	{
		return byteValue;
	}

}
