package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;

/**
 * A station designed for displaying DMCs on the globe
 *
 */
public class DmcGlobeStation implements GlobeStation {
	
	/** The source represented by this station */
	private final PartialDmcSource source;
	/** The station code of the station */
	private final String stationCode;
	/** Label to display on the globe */
	private final String stationText;

	/**
	 * Creates a new station representing a DMC / source
	 * @param source the source represented by this station
	 */
	public DmcGlobeStation(PartialDmcSource source) {
		this.source = source;
		
		String networkCode = source.getNetworkCode();
		this.stationCode = source.getStationCode();
		
		double lat = source.getLatitude();
		double lon = source.getLongitude();
		// Two-line label: "NET.STA" on the first line and the formatted "(lat, lon)" on the
		// second. updateStations compares this text to keep the selection.
		this.stationText = networkCode + "." + stationCode + "\n(" + JamaseisDecimalFormatter.formatLatitude(lat) + ", " + JamaseisDecimalFormatter.formatLongitude(lon) + ")";
	}
	
	@Override
	public double getDegreeDistance() {
		// DMC stations carry no distance. isDistanceDisplayed() is false, so this value is never
		// shown.
		return 0.0;
	}

	@Override
	public int getIDNum() {
		// -1 marks a station without an ID number.
		return -1;
	}

	@Override
	public float getLatitude() {
		return source.getLatitude();
	}

	@Override
	public float getLongitude() {
		return source.getLongitude();
	}
	
	public PartialDmcSource getSource() {
		return source;
	}

	@Override
	public String getStationCode() {
		return stationCode;
	}

	@Override
	public String getStationText() {
		return stationText;
	}

	@Override
	public boolean isDistanceDisplayed() {
		return false;
	}
}
