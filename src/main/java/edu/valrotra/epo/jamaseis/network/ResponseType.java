package edu.valrotra.epo.jamaseis.network;

/***
 * The <b>ResponseType</b> enum defines constants used by other network classes.
 */
public enum ResponseType
{
	/**
	 * These are the wire values of the response byte. Lookup is by byteValue, not ordinal.
	 */
	FAILURE((byte) 0),

	SUCCESS((byte) 1),

	WARNING((byte) 2),

	INVALID_RESPONSE_TYPE((byte) 127);

	// / The ByteValue of the ResponseType
	private final byte byteValue;

	/**
	 * Get type by byte value.
	 * 
	 * @param byteValue Byte value.
	 * @return The corresponding ResponseType.
	 */
	public static ResponseType getFromByteValue(byte byteValue)
	{

		for (ResponseType responseType : values()) {
			if (responseType.getByteValue() == byteValue)
				return responseType;

		}
		// An unknown byte maps here instead of throwing.
		return INVALID_RESPONSE_TYPE;
	}

	/**
	 * The ByteValue of the ResponseType.
	 * 
	 */
	ResponseType(byte byteValue)
	{
		this.byteValue = byteValue;
	}

	/**
	 * @return The byte code corresponding to ResponseType.
	 */
	public byte getByteValue()
	{
		return byteValue;
	}

	/**
	 * @return The ResponseType text. Converts to lowercase while replacing underscores with spaces.
	 */
	public String getText()
	{
		// For example, INVALID_RESPONSE_TYPE becomes "invalid response type".
		return toString().toLowerCase().replace('_', ' ');
	}
}
