/*
 * Holds fixed settings for a DMC web-service or SeedLink data source: the base SourceProperties
 * fields plus a SeedLink address, two web-service base URLs, a screenshot interval and a backfill
 * value. DMCDataSource labels itself "SeedLink" when sladdr is non-empty and "DMC" otherwise, and
 * reads backfill through getBackfill.
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * Source properties for a DMC or SeedLink data source.
 *
 */
public final class DmcSourceProperties extends SourceProperties
{
	private final String sladdr;
	private final String wsDataselectBaseUrl;
	private final String wsStationBaseUrl;
	private final int screenShotInterval;
	private final long backfill;
	
	public DmcSourceProperties(String stationName, String uniqueId, String location, float latitude, float longitude,
			IDeviceProperties deviceType, String network, String station, String seismometerLocation, String channel,
			double elevation, String sladdr, 
			String wsDataselectBaseUrl, String wsStationBaseUrl,
			int screenShotInterval, long backfill, String password) 
	{
		// The superclass receives station before network, the reverse of this constructor's
		// parameter order. Its boolean is true exactly when UtilFns.isEmpty reports the password
		// as non-empty.
		super(
			stationName,
			uniqueId,
			location,
			latitude,
			longitude,
			deviceType,
			!UtilFns.isEmpty(password),
			false,
			elevation,
			station,
			network,
			channel,
			seismometerLocation,
			password);
		
		this.wsStationBaseUrl = wsStationBaseUrl;
		this.wsDataselectBaseUrl = wsDataselectBaseUrl;
		this.sladdr = sladdr;
		this.screenShotInterval = screenShotInterval;
		this.backfill = backfill;
	}

	
	@Override
	public boolean equals(Object obj) 
	{
		// Compares backfill, sladdr and both URLs, using UtilFns.equals for the strings, before
		// deferring to the superclass; screenShotInterval is not compared.
		if ( ! (obj instanceof DmcSourceProperties) ) return false;
		DmcSourceProperties w = (DmcSourceProperties)obj;
		if ( this.backfill != w.backfill ) return false;
		if ( ! UtilFns.equals(this.sladdr,w.sladdr) ) return false;
		if ( ! UtilFns.equals(this.wsDataselectBaseUrl,w.wsDataselectBaseUrl) ) return false;
		if ( ! UtilFns.equals(this.wsStationBaseUrl,w.wsStationBaseUrl) ) return false;
		return super.equals(obj);
	}
	

	public long getBackfill() {
		return backfill;
	}


	@Override
	public int getScreenShotInterval()
	{
		return screenShotInterval;
	}
	
	
	public String getSladdr() {
		return sladdr;
	}


	public String getWsDataselectBaseUrl()
	{
		return wsDataselectBaseUrl;
	}

	
	public String getWsStationBaseUrl() {
		return wsStationBaseUrl;
	}


	@Override
	public int hashCode() 
	{		
		return StaChaNetLoc.hashCode(this );
	}
	
	
	

}
