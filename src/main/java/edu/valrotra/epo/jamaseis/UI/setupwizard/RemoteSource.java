/*
 * Describes a station reached over the network. Its conversion carries only the common Source
 * fields. It tracks whether the station is online, and it can prefix its display text with an
 * online or offline tag. Changing either flag clears the cached text, so the next getText call
 * rebuilds it.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard;

import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;

/**
 * A description of a station.
 */
public final class RemoteSource extends Source {

	@Override
	public RemoteSourceProperties convert() {
		return new RemoteSourceProperties(getName(), getStationID(),
				getLocation(), getLatitude(), getLongitude(), getDeviceType());
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
		// The cache is cleared only while the tag is shown, since the online state does not change
		// the text otherwise.
		if (showOnline)
			clearText();
	}

	public void setShowOnline(boolean b) {
		showOnline = b;
		clearText();
	}

	@Override
	protected String updateText() {
		// With the tag hidden, the text is the base station-ID, name, location form.
		if (!showOnline)
			return super.updateText();

		String text;
		if (isOnline) {
			text = "(Online) " + getStationID() + TEXT_SEP + getName()
					+ TEXT_SEP + getLocation();
		} else {
			text = "(Offline) " + getStationID() + TEXT_SEP + getName()
					+ TEXT_SEP + getLocation();
		}
		// Cached text drives compareTo, equals and hashCode, so "(Offline)" sorts before
		// "(Online)" ('f' before 'n').
		setText(text);
		return text;
	}

	// whether the station is online or not
	private boolean isOnline = false;

	// whether to show the online (offline) tag
	private boolean showOnline = true;

}
