/*
 * Maps a stored text code to a requester type, where each constant's code is its ordinal as a
 * decimal string.
 */
package edu.valrotra.epo.jamaseis.network;

/**
 * Web Services Polling Requester Type.
 */
public enum WebServicesPollingRequestType {
	DMC_WEB_SERVICES_POLLING_REQUESTER,
	WEB_SERVICES_POLLING_REQUESTER;

	/**
	 * Unmatched or null text gives the default, so "1" yields WEB_SERVICES_POLLING_REQUESTER and
	 * "7" yields DMC_WEB_SERVICES_POLLING_REQUESTER.
	 */
	public static WebServicesPollingRequestType parse(String text) {
		for ( WebServicesPollingRequestType t : WebServicesPollingRequestType.values() )
			if ( t.getText().equals(text) )
				return t;

		// Default
		return DMC_WEB_SERVICES_POLLING_REQUESTER;
	}

	/**
	 * Reordering the constants changes their codes.
	 */
	public String getText() {
		return String.valueOf(ordinal());
	}
}
