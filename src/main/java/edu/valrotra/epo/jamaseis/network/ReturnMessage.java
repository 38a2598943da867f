package edu.valrotra.epo.jamaseis.network;

/**
 * The <b>ReturnMessage</b> class defines a custom return object used to transfer information between network classes. Can be a ResponseMessage, string, etc.
 */
public final class ReturnMessage
{
	/** Object that holds a returned message. */
	private Object message;
	/**
	 * Nothing checks for null; callers receive whatever was passed to the constructor.
	 */
	private ResponseMessage responseMessage;

	/**
	 * Constructor to initialize return message.
	 * 
	 * @param responseMessage ResponseMessage to be returned.
	 * @param message Message to be returned.
	 */
	public ReturnMessage(ResponseMessage responseMessage, Object message)
	{
		this.responseMessage = responseMessage;
		this.message = message;
	}

	/**
	 * Accesses the returned message object.
	 * 
	 * @return The returned message.
	 */
	public String getMessage()
	{
		// A null message throws NullPointerException here, and so does toString.
		return message.toString();
	}

	/**
	 * Gives callers the raw payload when it is not meant to be used as a string.
	 */
	public Object getMessageObject()
	{
		return message;
	}

	/**
	 * Accesses the returned responseMessage object.
	 * 
	 * @return The returned responseMessage.
	 */
	public ResponseMessage getResponseMessage()
	{
		return responseMessage;
	}

	/**
	 * Accesses the returned message.
	 * 
	 * @return The returned message.
	 */
	@Override
	public String toString()
	{
		return getMessage();
	}
}
