package edu.valrotra.epo.jamaseis.dmcselectionview;

import com.fendalia.slinkutil.ISamples;
import com.fendalia.slinkutil.IStaChaNetLoc;
import com.fendalia.slinkutil.SampleRateInfo;
import com.fendalia.slinkutil.SamplesFactory;

import edu.valrotra.dmc.criteria.OutputLevel;
import edu.valrotra.dmc.criteria.StationCriteria;
import edu.valrotra.dmc.criteria.WaveformCriteria;
import edu.valrotra.dmc.fdsn.station.model.Channel;
import edu.valrotra.dmc.fdsn.station.model.Equipment;
import edu.valrotra.dmc.fdsn.station.model.Network;
import edu.valrotra.dmc.fdsn.station.model.Site;
import edu.valrotra.dmc.fdsn.station.model.Station;
import edu.valrotra.dmc.service.NoDataFoundException;
import edu.valrotra.dmc.service.ServiceUtil;
import edu.valrotra.dmc.service.StationService;
import edu.valrotra.dmc.service.WaveformService;
import edu.valrotra.dmc.timeseries.model.Timeseries;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerDialog;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.SamplesSegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.datamanager.SegmentUtils;
import edu.valrotra.epo.jamaseis.datamanager.ZeroSegment;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * This class allows communication with the DMC Web Services or a SeedLink
 * server.
 */
public final class DmcCommunication implements IStaChaNetLoc, TextConstants, TimeConstants {

	/**
	 * This type indicates various filters for selecting the sources from which
	 * to acquire data.
	 */
	public enum FilterFlag {
		/**
		 * The channels must be of conventional orientations.
		 */
		CHANNEL_ORIENTATION(
				"Include only if normal channel orientation (e.g. BHZ, BH1, VMU)"),

		/**
		 * The channels must not be restricted.
		 */
		EXCLUDE_RESTRICTED("Exclude restricted channels"),

		/**
		 * The channels must have time series data available.
		 */
		MATCH_TIME_SERIES("Include only if available time series data"),

		/**
		 * The channels must be online after now.
		 */
		ONLINE_AFTER_NOW("Include only if online after now"),

		/**
		 * The channels must have been online before now.
		 */
		ONLINE_BEFORE_NOW("Include only if online before now");

		/**
		 * This returns the set of filter flags with all of the flag bits set.
		 * 
		 * @return the set of filter flags with all the flags set
		 */
		public static final EnumSet<FilterFlag> getAll() {
			return EnumSet.allOf(FilterFlag.class);
		}

		/**
		 * This returns the set of filter flags with all of the flag bits not
		 * set.
		 * 
		 * @return the set of filter flags with all the flags clear
		 */
		public static final EnumSet<FilterFlag> getNone() {
			return EnumSet.noneOf(FilterFlag.class);
		}

		/**
		 * The helpText contains text that briefly describes the external
		 * interpretation of this flag when it is set.
		 */
		private final String helpText;

		/**
		 * The text contains text that briefly describes the internal
		 * interpretation of this flag when it is set.
		 */
		private final String text;

		/**
		 * This is a private constructor for a filter flag so that it is not
		 * possible to instantiate additional flags outside of the enumeration.
		 * 
		 * @param helpText
		 *            the help text for the flag
		 */
		private FilterFlag(final String helpText) {
			this.helpText = helpText;
			// The display text is looked up by constant name when the enum is initialized, while
			// the help text is fixed.
			this.text = TextHandler.getInstance().get(name(), true);
		}

		/**
		 * This returns the help text for this filter.
		 * 
		 * @return the help text for this filter.
		 */
		public String getHelpText() {
			return helpText;
		}

		/**
		 * This returns the text identifying this filter type.
		 * 
		 * @return the text identifying the filter type
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * This class implements an iterator over {@link Segment Segments} that
	 * combines the values for a number of
	 * {@link edu.valrotra.dmc.timeseries.model.Segment time series segments} into
	 * their equivalent {@link Segment Segments}.
	 */
	private static class SegmentIterator implements Iterator<Segment> {
		/**
		 * The iterator over time series.
		 */
		private final Iterator<Timeseries> timeseriesIterator;

		/**
		 * The iterator over time series segments.
		 */
		private Iterator<edu.valrotra.dmc.timeseries.model.Segment> tssegmentIterator;

		/**
		 * The segment to be returned.
		 */
		private Segment segment;

		/**
		 * This creates an iterator over a list of {@link Timeseries time
		 * series}.
		 * 
		 * @param tslist
		 *            the list of time series
		 */
		public SegmentIterator(final List<Timeseries> tslist) {
			timeseriesIterator = tslist.iterator();
		}

		/**
		 * This returns the next segment but does not consume it. This causes
		 * additional segments to be retrieved if necessary.
		 * 
		 * @return the next segment or {@code null} if not available
		 */
		private Segment getNext() {
			// The fetched segment is held in the field until next() clears it, so repeated
			// hasNext() calls do not consume segments. Time series with no segments are skipped by
			// the loop. makeSegment never returns null, so one pass ends the loop unless the time
			// series run out.
			while (segment == null) {
				if (tssegmentIterator == null) {
					if (!timeseriesIterator.hasNext()) {
						logger.debug("no more time series");
						break;
					}
					tssegmentIterator = timeseriesIterator.next().getSegments()
							.iterator();
					logger.debug("next tssegmentIterator");
				}

				if (tssegmentIterator.hasNext()) {
					logger.debug("next segment");
					segment = makeSegment(tssegmentIterator.next());
				} else {
					logger.debug("no more segments in time series");
					// Clearing the segment iterator makes the next pass move on to the next time
					// series.
					tssegmentIterator = null; // Get next time series.
				}
			}

			return segment;
		}

		/**
		 * This returns an indication of whether or not more segments are
		 * available.
		 */
		@Override
		public boolean hasNext() {
			return getNext() != null;
		}

		/**
		 * This returns the next segment if available. Otherwise, an exception would be
		 * thrown.
		 * @return the next segment
		 */
		@Override
		public Segment next() {
			final Segment s = getNext();
			if (s == null)
				throw new NoSuchElementException();
			// Clearing the held segment marks it consumed, so the following getNext fetches a new
			// one.
			segment = null;
			return s;
		}
	}

	/**
	 * These are the default networks to be used.
	 */
	private static final String[] DEFAULT_NETWORKS = { "_GSN", "_US-ALL" };

	/**
	 * This is the set of default query parameters to be used to define the
	 * source selection for DMC Web Services.
	 */
	private static final QueryParameters DEFAULT_QUERYPARAMETERS_DMC = new QueryParameters(
			Arrays.asList(DEFAULT_NETWORKS), ChannelType.VERTICAL);

	/**
	 * This is the set of default query parameters to be used to define the
	 * source selection for networks other than DMC Web Services.
	 */
	private static final QueryParameters DEFAULT_QUERYPARAMETERS_OTHER = new QueryParameters(
			Arrays.asList("*"), ChannelType.ALL);

	/**
	 * This is the base URL for the DMC wsdataselect Web Service.
	 */
	private static final String DMC_WSDATASELECTBASEURL;

	/**
	 * This is the base URL for the DMC wsstation Web Service.
	 */
	private static final String DMC_WSSTATIONBASEURL;

	/**
	 * This is the time in milliseconds of the time data to be requested from
	 * the miniSEED data source when getting a time-series segment of data.
	 */
	private static final long GET_SEGMENT_TIME_DIFF_MS = 30 * 60 * 1000;

	/**
	 * This is the logger for the class.
	 */
	private static final Logger logger = JamaseisLog
			.getLogger(DmcCommunication.class);

	/**
	 * This is the utility instance to acquire station and waveform information from the
	 * Data Management Center.
	 */
	private static final ServiceUtil serviceUtil;

	static {
		// The application name is set once on the shared ServiceUtil instance before the default
		// base URLs are read.
		serviceUtil = ServiceUtil.getInstance();
		serviceUtil.setAppName("jAmaseis");

		String baseUrl = "";
		try {
			// A failed lookup or a null URL leaves the default as "". setWebServices then skips
			// setting a base URL.
			baseUrl = serviceUtil.getWaveformService().getBaseUrl();
		} catch (final Exception ex) {
			// Ignore; the base URL stays empty.
		}
		if (baseUrl == null)
			baseUrl = "";
		DMC_WSDATASELECTBASEURL = baseUrl;

		baseUrl = "";
		try {
			baseUrl = serviceUtil.getStationService().getBaseUrl();
		} catch (final Exception ex) {
			// Ignore; the base URL stays empty.
		}
		if (baseUrl == null)
			baseUrl = "";
		DMC_WSSTATIONBASEURL = baseUrl;
	}

	/**
	 * This add the default networks to the network list.
	 * 
	 * @param listModel
	 *            the model to which to add the the default networks
	 */
	public static void addDefaultNetworks(final DefaultListModel<String> listModel) {
		// Codes already in the model are skipped, so repeated calls add nothing new.
		for (final String networkCode : DEFAULT_NETWORKS)
			if (!listModel.contains(networkCode))
				listModel.addElement(networkCode);
	}

	/**
	 * This add the default networks to the network list.
	 * 
	 * @param list
	 *            the list to which to add the the default networks
	 */
	public static void addDefaultNetworks(final List<String> list) {
		for (final String networkCode : DEFAULT_NETWORKS)
			if (!list.contains(networkCode))
				list.add(networkCode);
	}

	/**
	 * This creates an instance of the DMC-type communication object.
	 * 
	 * @param wsStationBaseUrl
	 *            the base URL to use for the station web service if allowed
	 * @param wsDataselectBaseUrl
	 *            the base URL to use for the data select web service if allowed
	 * @return a web services based communication object
	 */
	public static DmcCommunication createDmcCommunication(
			final String wsStationBaseUrl, final String wsDataselectBaseUrl) {
		final DmcCommunication dmcCommunication = new DmcCommunication("",
				wsStationBaseUrl, wsDataselectBaseUrl,
				"Web Services Source Selection",
				DEFAULT_QUERYPARAMETERS_OTHER);
		// The connection type is set after the constructor has already configured the services
		// from the stored property.
		dmcCommunication.setConnectionType(1);
		dmcCommunication.setWebServices(wsStationBaseUrl, wsDataselectBaseUrl);
		// This drops the MATCH_TIME_SERIES filter for this instance.
		dmcCommunication.setIRIS(false);
		return dmcCommunication;
	}

	/**
	 * This creates an instance of the DMC-type communication
	 * object.<br>
	 * 
	 * This object will get the miniSEED segment data from one of two possible sources:<br>
	 * 1)  If the SeedLink address is given along with both the wsStationBaseUrl and the
	 * wsDataselectBaseUrl, then the data will be gathered using web services.<br>
	 * 2)  Failing (1), if the SeedLink address is given, the SeedLink server will be used
	 * to gather the segment data.
	 * 
	 * @param sladdr
	 *            the SeedLink address to use to get segment data
	 * @param wsStationBaseUrl
	 *            the base URL to use for the station web service if allowed
	 * @param wsDataselectBaseUrl
	 *            the base URL to use for the data select web service if allowed
	 * @return a DMC source information object
	 */
	public static DmcCommunication createDmcCommunication(final String sladdr,
			final String wsStationBaseUrl, final String wsDataselectBaseUrl) {
		return new DmcCommunication(sladdr, wsStationBaseUrl,
				wsDataselectBaseUrl, "SeedLink Source Selection",
				DEFAULT_QUERYPARAMETERS_OTHER);
	}

	/**
	 * This creates a DMC source from channel information
	 * 
	 * @param channel
	 *            the DMC channel information
	 * @return the DMC source information
	 */
	private static DmcSource createDmcSource(final Channel channel) {
		final Station station = channel.getStation();
		final String networkCode = station.getNetwork().getCode();
		final String stationCode = station.getCode();
		final String locationCode = getLocation(channel);
		final String channelCode = channel.getCode();

		return new DmcSource(getSiteName(station),
				floatValue(channel.getLatitudeValue()),
				floatValue(channel.getLongitudeValue()), networkCode,
				stationCode, locationCode, channelCode, getDeviceName(channel),
				doubleValue(channel.getSampleRateValue()),
				doubleValue(channel.getElevationValue()));
	}

	/**
	 * This returns the double value of a Number.
	 * 
	 * @param value
	 *            the Number instance
	 * @return 0 if the instance is {@code null}; otherwise, the double value
	 */
	private static double doubleValue(final Number value) {
		// A missing value becomes 0, which cannot be told apart from a real zero.
		return value == null ? 0 : value.doubleValue();
	}

	/**
	 * This returns the float value of a DMC Float.
	 * 
	 * @param value
	 *            the DMC Float instance
	 * @return 0 if the instance is {@code null}; otherwise, the float value
	 */
	private static float floatValue(final edu.valrotra.dmc.fdsn.station.model.Float value) {
		// The value is narrowed to float.
		return value == null ? 0 : (float) value.getValue();
	}

	/**
	 * This returns the float value of a Number.
	 * 
	 * @param value
	 *            the Number instance
	 * @return 0 if the instance is {@code null}; otherwise, the float value
	 */
	private static float floatValue(final Number value) {
		return value == null ? 0 : value.floatValue();
	}

	/**
	 * This returns the device name for a channel.
	 * 
	 * @param channel
	 *            the channel
	 * @return the device name for the channel
	 */
	private static String getDeviceName(final Channel channel) {
		// The name falls back from model to description to type, then to "" when there is no
		// sensor or none of these is set.
		String deviceName = null;
		final Equipment sensor = channel.getSensor();
		if (sensor != null) {
			deviceName = sensor.getModel();
			if (deviceName == null)
				deviceName = sensor.getDescription();
			if (deviceName == null)
				deviceName = sensor.getType();
		}
		if (deviceName == null)
			deviceName = "";
		return deviceName;
	}

	/**
	 * This returns the base URL of the DMC wsdataselect web service.
	 * 
	 * @return the DMC wsdataselect base URL
	 */
	public static String getDmcWsDataselectBaseUrl() {
		return DMC_WSDATASELECTBASEURL;
	}

	/**
	 * This returns the base URL of the DMC wsstation web service.
	 * 
	 * @return the DMC wsstation base URL
	 */
	public static String getDmcWsStationBaseUrl() {
		return DMC_WSSTATIONBASEURL;
	}

	/**
	 * This returns the default channel information from a list of
	 * DMC network information objects.
	 * 
	 * @param networks
	 *            the networks
	 * 
	 * @return the DMC channel information
	 */
	private static Channel getFirstChannel(final List<Network> networks) {
		// Each list must be nonempty, or the get(0) calls throw.
		return networks.get(0).getStations().get(0).getChannels().get(0);
	}

	/**
	 * This returns a handle for a communication link for the DMC source.
	 * 
	 * @return the DMC 'source'
	 */
	public static DmcCommunication getInstance() {
		return new DmcCommunication("", "", "", TextHandler.getInstance().get(
				"DMC_SOURCE_SELECTION"), DEFAULT_QUERYPARAMETERS_DMC);
	}

	/**
	 * This returns the location ID to use for the DMC channel information.
	 * 
	 * @param channel
	 *            the channel information
	 * @return the DMC location ID to use
	 */
	private static String getLocation(final Channel channel) {
		String location = channel.getLocationCode();
		// A location code that is blank or all spaces becomes "--". The channel's location code
		// must not be null.
		if (location.trim().length() == 0)
			location = "--";
		return location;
	}

	/**
	 * This returns the DMC site name for a site.
	 * 
	 * @param site
	 *            the site
	 * 
	 * @return the site name
	 */
	private static String getSiteName(final Site site) {
		String siteName = null;
		if (site != null)
			siteName = site.getName();
		if (siteName == null)
			siteName = "";
		return siteName;
	}

	/**
	 * This returns the Information site name for a station.
	 * 
	 * @param station
	 *            the station
	 * 
	 * @return the site name
	 */
	private static String getSiteName(final Station station) {
		return getSiteName(station.getSite());
	}

	/**
	 * This creates a segment from a time-series segment.
	 * 
	 * @param s
	 *            the time-series segment
	 * @return the segment
	 */
	private static Segment makeSegment(
			final edu.valrotra.dmc.timeseries.model.Segment s) {
		ISamples samples;
		// Missing, sample-less or untyped segments become the shared empty ZeroSegment, never
		// null. Callers such as getSegment therefore treat such data as present.
		if (s == null || s.getSampleCount() == 0
				|| s.getType() == null)
			return ZeroSegment.getEmpty();

		samples = null;
		switch (s.getType()) {
		case DOUBLE: // SegmentUtils.FMT_FLOAT32
			samples = SamplesFactory.makeSamplesDouble(s.getDoubleData());
			break;
		case FLOAT: // SegmentUtils.FMT_FLOAT32
			samples = SamplesFactory.makeSamplesFloat(s.getFloatData());
			break;
		case INT24: // SegmentUtils.FMT_INT24
		// INT24 samples are read through the integer accessor, the same as INTEGER.
		case INTEGER: // SegmentUtils.FMT_INT32
			samples = SamplesFactory.makeSamplesInteger(s.getIntData());
			break;
		case SHORT: // SegmentUtils.FMT_INT16
			samples = SamplesFactory.makeSamplesShort(s.getShortData());
			break;
		}

		// A type not handled above leaves samples null and also yields the empty segment.
		if (samples == null || samples.getNumSamples() <= 0)
			return ZeroSegment.getEmpty();

		// Start and end are epoch milliseconds from the Date values, and the delta is derived from
		// the sample rate.
		return new SamplesSegment(samples, s.getStartTime().getTime(), s
				.getEndTime().getTime(), SamplesSegment.getDelta(s
				.getSamplerate()));
	}

	/**
	 * This is the channel as defined by the DMC information or by the user.
	 */
	private String channelCode;

	/**
	 * This is the type of connection to use: 1 for web services, 2 for
	 * SeedLink.
	 */
	private int connectionType;

	/**
	 * This is the device name as defined by the DMC meta-data.
	 */
	private String deviceName;

	/**
	 * This is the elevation of the source as defined in the DMC meta-data.
	 */
	private double elevation;

	/**
	 * This is the set of flags that identify the filters to apply when searching
	 * for sources from which to get data.
	 */
	private final EnumSet<FilterFlag> filterFlagSet;

	/**
	 * This indicates if the DMC is assumed to be the IRIS or if potentially a
	 * national SEED archive.
	 */
	private boolean irisFlag;

	/**
	 * This is the first segment for the last location to which the client
	 * was connected.
	 */
	private Segment lastSegment;

	/**
	 * This is the channel code of the data segment retrieved from the server.
	 */
	private String lastSegmentChannel;

	/**
	 * This is the location code of the data segment retrieved from the server.
	 */
	private String lastSegmentLocation;

	/**
	 * This is the network code of the data segment retrieved from the server.
	 */
	private String lastSegmentNetwork;

	/**
	 * This SCNL is the network, station, channel, and location (SCNL)
	 * corresponding to the last data from the data source defined using a
	 * SeedLink address.
	 */
	private final IStaChaNetLoc lastSegmentSCNL;

	/**
	 * This is the station code of the data segment retrieved from the server.
	 */
	private String lastSegmentStation;

	/**
	 * This is the latitude of the source as defined in the DMC meta-data.
	 */
	private float latitude;

	/**
	 * This is the location as defined in the DMC meta-data.
	 */
	private String location;

	/**
	 * This is the ID of the location to use as defined by the DMC information or
	 * by the user.
	 */
	private String locationCode;

	/**
	 * This is the longitude of the source as defined in the DMC meta-data.
	 */
	private float longitude;

	/**
	 * This is the network code as defined by the DMC information or by the
	 * user.
	 */
	private String networkCode;

	/**
	 * This is the number of sources found matching the network, station,
	 * location, and channel code filtering criteria.
	 */
	private int numSourcesAvailable;

	/**
	 * This is the password to be used for authenticated access.
	 */
	private String password;

	/**
	 * This is the set of query parameters used to select the DMC source from
	 * which to acquire data.
	 */
	private final QueryParameters queryParameters;

	/**
	 * This is the interval in seconds for screen shot frequency.
	 */
	private int screenShotInterval;

	/**
	 * This is the list of DMC source objects that have been selected for use.
	 */
	private final List<DmcSource> selectedSourceList;

	/**
	 * This is the address of the SeedLink server to be used (e.g., 123:456).
	 */
	private String sladdr;

	/**
	 * This is source selection text used in forming the message when waiting to
	 * gather source data.
	 */
	private final String sourceSelectionText;

	/**
	 * This is the station code as defined by the DMC information or by the user.
	 */
	private String stationCode;

	/**
	 * This is the service for acquiring station information from the Data
	 * Management Center.
	 */
	private StationService stationService;

	/**
	 * This is the time from which to acquire the data.
	 */
	private transient long _startTime;

	/**
	 * This is the service for waveform data from the Data Management Center.
	 */
	private WaveformService waveformService;

	/**
	 * This is the base URL to use for web services for acquiring waveform data.
	 */
	private String wsDataselectBaseUrl;

	/**
	 * This is the base URL to use for web services for acquiring station
	 * information.
	 */
	private String wsStationBaseUrl;

	/**
	 * This creates an object for communicating with the data source using a
	 * SeedLink or DMC web service connection.<br><br>
	 * 
	 * The following rules apply:<br>
	 * {@code wsStationBaseUrl == null}<br>
	 * A web service connection will not be used to communicate with the
	 * DMC.<br>
	 * <br>
	 * {@code wsStationBaseUrl != null} and {@code wsStationBaseUrl.isEmpty()}<br>
	 * The default web services URL will be used to communicate with the
	 * DMC.<br>
	 * <br>
	 * {@code wsStationBaseUrl != null} and
	 * {@code !wsStationBaseUrl.isEmpty()}<br>
	 * The {@code wsStationBaseUrl} will be used to communicate with the
	 * DMC.<br>
	 * 
	 * @param sladdr
	 *            the address of the SeedLink server
	 * @param wsStationBaseUrl
	 *            the base URL to use for the station web service if allowed
	 * @param wsDataselectBaseUrl
	 *            the base URL to use for the data select web service if allowed
	 * @param sourceSelectionText the title text of the source selection
	 * @param queryParameters the parameters defining the source selection
	 */
	private DmcCommunication(final String sladdr, final String wsStationBaseUrl,
			final String wsDataselectBaseUrl,
			final String sourceSelectionText,
			final QueryParameters queryParameters) {
		this.queryParameters = queryParameters;
		this.sourceSelectionText = sourceSelectionText;

		channelCode = networkCode = stationCode = locationCode = "";
		deviceName = "";

		// The connection type is read from the properties before setWebServices runs, because
		// setWebServices uses it to decide whether any web services are created.
		connectionType = JamaseisProperties
				.getPropertyInt(JamaseisProperties.Key.JAMASEIS_DMC_CONNECTION);
		lastSegmentChannel = lastSegmentLocation = lastSegmentNetwork = lastSegmentStation = "";

		screenShotInterval = JamaseisProperties.getPropertyInt(JamaseisProperties.Key.JAMASEIS_DMC_SSINT);

		irisFlag = true;

		// EnumSet.allOf returns a new set, so each instance owns a mutable filter set that setIRIS
		// and callers may change.
		filterFlagSet = FilterFlag.getAll();

		selectedSourceList = new ArrayList<DmcSource>();

		// This is a live view: every getter reads the lastSegment* fields at call time. A SeedLink
		// client given this object therefore sees whatever codes getSegment stored just before
		// calling init.
		lastSegmentSCNL = new IStaChaNetLoc() {
			@Override
			public String getChannelCode() {
				return lastSegmentChannel;
			}

			@Override
			public String getLocationCode() {
				return lastSegmentLocation;
			}

			@Override
			public String getNetworkCode() {
				return lastSegmentNetwork;
			}

			@Override
			public String getStationCode() {
				return lastSegmentStation;
			}

			@Override
			public String getUniqueId() {
				return StaChaNetLoc.getUniqueId(getNetworkCode(),
						getStationCode(), getLocationCode(), getChannelCode());
			}

		};

		// setSladdr must run before setWebServices, because setWebServices reads sladdr to decide
		// whether to force SeedLink mode.
		setSladdr(sladdr);

		setWebServices(wsStationBaseUrl, wsDataselectBaseUrl);
	}

	/**
	 * This adds the channel to the list of selected sources.
	 * 
	 * @param source
	 *            the channel to add as a source from which to get data
	 */
	public void addSelectedSource(final DmcSource source) {
		selectedSourceList.add(source);
	}

	/**
	 * This clears the selection.
	 */
	public void clearSelection() {
		selectedSourceList.clear();
		networkCode = stationCode = locationCode = channelCode = "";
	}

	/**
	 * This returns the sources for the network station response
	 * 
	 * @param networkList
	 *            the network response list
	 * @return the sources
	 */
	private List<DmcSource> createDmcSources(final List<Network> networkList) {
		// Duplicates are detected with DmcSource equality, and the result is sorted by DmcSource's
		// natural order.
		final List<DmcSource> sources = new LinkedList<DmcSource>();
		for (final Network theNetwork : networkList)
			for (final Station theStation : theNetwork.getStations())
				for (final Channel channel : theStation.getChannels()) {
					final DmcSource toAdd = createDmcSource(channel);
					if (!sources.contains(toAdd))
						sources.add(toAdd);
				}
		Collections.sort(sources);
		return sources;
	}

	private StationCriteria createStationCriteria(Object network,
			final String stationCode, final String locationCode,
			final String channelCode) {
		final StationCriteria stationCriteria = new StationCriteria();

		// A positive start time means historical data and takes priority. In that case the
		// ONLINE_AFTER_NOW and ONLINE_BEFORE_NOW flags are ignored.
		final long startTime = getStartTime();
		if (startTime > 0) {
			// When the channel and associated time-series data must have been
			// available after the beginning of the requested interval.
			final Date startDate = new Date(startTime);
			stationCriteria.setEndAfter(startDate);
		} else if (filterFlagSet.contains(FilterFlag.ONLINE_AFTER_NOW)
				|| filterFlagSet.contains(FilterFlag.ONLINE_BEFORE_NOW)) {
			final Date now = new Date();
			// When the channel and associated time-series data must be or have
			// been available now.
			if (filterFlagSet.contains(FilterFlag.ONLINE_AFTER_NOW))
				stationCriteria.setEndAfter(now);
			if (filterFlagSet.contains(FilterFlag.ONLINE_BEFORE_NOW))
				stationCriteria.setStartBefore(now);
		}

		if (filterFlagSet.contains(FilterFlag.EXCLUDE_RESTRICTED))
			stationCriteria.setIncludeRestricted(false); // Don't include
															// restricted
															// channels.

		if (filterFlagSet.contains(FilterFlag.MATCH_TIME_SERIES))
			stationCriteria.setMatchTimeSeries(true);

		// The network argument is either a single code or an Iterable of codes; each element's
		// toString is added. Null places no network restriction on the query.
		if (network != null) {
			if (network instanceof Iterable) {
				for (final Object n : (Iterable) network) {
					network = n;
					stationCriteria.addNetwork(network.toString());
				}
			} else {
				stationCriteria.addNetwork(network.toString());
			}
		}

		if (stationCode != null)
			stationCriteria.addStation(stationCode);

		if (locationCode != null)
			stationCriteria.addLocation(locationCode);

		// An explicit channel code overrides the orientation filter. The list of conventional
		// channels is used only when no channel is given.
		if (channelCode != null)
			stationCriteria.addChannel(channelCode);
		else if (filterFlagSet.contains(FilterFlag.CHANNEL_ORIENTATION))
			for (final String channel : ChannelOrientation.getChannels())
				stationCriteria.addChannel(channel);
		return stationCriteria;
	}

	private StationCriteria createStationCriteria(final PartialDmcSource basicSource) {
		final String networkCode = basicSource.getNetworkCode();
		final String stationCode = basicSource.getStationCode();
		// A null location means stations at any location code match.
		final String locationCode = null;
		final String channelCode = basicSource.getChannelType().getChannelString();
		return createStationCriteria(networkCode, stationCode, locationCode,
				channelCode);
	}

	private StationCriteria createStationCriteria(final QueryParameters queryParams) {
		final List<String> networks = queryParams.getNetworks();
		final String stationCode = null;
		final String locationCode = null;
		final String channelCode = queryParams.getChannelType().getChannelString();
		return createStationCriteria(networks, stationCode, locationCode,
				channelCode);
	}

	/**
	 * This returns the backfill time for the source. The backfill time has the
	 * same meaning as in a SeedLink backfill- it indicates how far back in time
	 * to go, from the current time, before switching to retrieving real-time data.<br>
	 * 
	 * A value of zero means no backfill, the acquisition will be real-time.
	 * 
	 * @return the backfill time in milliseconds
	 */
	public long getBackfill() {
		// Example: a start time one hour in the past gives 3,600,000 ms. A future start gives 0. A
		// non-positive start time is returned unchanged.
		long time = getStartTime();

		if (time > 0) {
			// Going back to some time after the start of fetching data.
			time = System.currentTimeMillis() - time;
			if (time < 0)
				time = 0;
		}
		return time;
	}

	/**
	 * This returns the channel string to identify the channel from which to
	 * acquire data.
	 * 
	 * @return the stream channel
	 * 
	 * @see #getStationCode()
	 * @see #getNetworkCode()
	 * @see #getLocationCode()
	 */
	@Override
	public String getChannelCode() {
		return channelCode;
	}

	/**
	 * This returns the connection type that determines how to interact with the
	 * DMC.
	 * 
	 * @return the connection type: 1 for web services, 2 for SeedLink
	 */
	public int getConnectionType() {
		return connectionType;
	}

	/**
	 * This returns the detailed information for the specified station. The
	 * station must have been found in a search of stations for which a station
	 * is returned but no channel information is returned.
	 * 
	 * @param basicSource
	 *            the summary source information
	 * @param parent
	 *            the parent component from which to display any dialogs
	 * @return the source
	 */
	public DmcSource getDetails(final PartialDmcSource basicSource, final Component parent) {
		if (stationService == null)
			return DmcSource.NONE;

		final StationCriteria stationCriteria = createStationCriteria(basicSource);
		List<Network> networks;
		try {
			networks = stationService.fetch(stationCriteria,
					OutputLevel.CHANNEL);
		} catch (final NoDataFoundException ex) {
			return DmcSource.NONE;
		} catch (final Exception ex) {
			logger.warn("unable to get networks", ex);
			return DmcSource.NONE;
		}

		// Get the first channel that is online.
		DmcSource dmcSource = null;
		// The label lets the first online channel end all three loops. Each isOnline call fetches
		// waveform data and replaces the cached segment. Without a waveform service, the first
		// channel is taken without a check.
		search:
		for (final Network network : networks)
			for (final Station station : network.getStations())
				for (final Channel channel : station.getChannels()) {
					if (waveformService != null) {
						if (!isOnline(network.getCode(), station.getCode(),
								getLocation(channel), channel.getCode(), parent))
							continue;
					}

					dmcSource = createDmcSource(channel);
					if (dmcSource != null)
						break search;
				}
		// Without an online channel, the first channel of the first station of the first network
		// is used. This requires that the fetch returned at least one of each.
		if (dmcSource == null) // If there are no channels online, provide basic
								// information for the first channel.
			dmcSource = createDmcSource(getFirstChannel(networks));

		return dmcSource;
	}

	/**
	 * This returns the device name of the source information as defined in the DMC
	 * meta-data.
	 * 
	 * @return the device name of the source information
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * This returns the elevation of the source location.
	 * 
	 * @return the elevation of the source information in meters
	 */
	public double getElevation() {
		return elevation;
	}

	/**
	 * This returns the set of flags used to filter the sources to identify the
	 * characteristics of the channels from which to output data. If there are
	 * no filter flags set, no filtering will take place.
	 * 
	 * @return the set of flags for identifying channel output filter criteria
	 */
	public EnumSet<FilterFlag> getFilterFlagSet() {
		// This is the live set, so changes made by callers affect every later query's criteria.
		return filterFlagSet;
	}

	/**
	 * This returns the latitude of the source information as defined in the DMC
	 * meta-data.
	 * 
	 * @return the latitude of the source information
	 */
	public float getLatitude() {
		return latitude;
	}

	/**
	 * This returns the list of networks available that meet the search criteria.
	 * 
	 * @return the list of available networks that correspond to the search
	 *         criteria specified
	 */
	public List<String> getListOfNetworks() {
		if (stationService == null)
			return Collections.emptyList(); // Nothing available.

		// Passing all nulls restricts the query only by the filter flags, so the default networks
		// are merged into the result.
		return getListOfNetworks(createStationCriteria(null, null, null, null));
	}

	/**
	 * This returns the list of networks that meet the specified criteria.
	 * 
	 * @param stationCriteria
	 *            the station search criteria
	 * 
	 * @return the list of network information objects available that meet the
	 *            specified criteria
	 */
	public List<String> getListOfNetworks(final StationCriteria stationCriteria) {
		if (stationService == null)
			return Collections.emptyList(); // Nothing available.

		List<Network> networks;
		try {
			networks = stationService.fetch(stationCriteria,
					OutputLevel.NETWORK);
		} catch (final NoDataFoundException ex) {
			return Collections.emptyList();
		} catch (final Exception ex) {
			logger.warn("unable to get networks", ex);
			return Collections.emptyList();
		}

		final LinkedList<String> networkCodes = new LinkedList<String>();
		// Default networks are merged in only when the criteria name no networks, and they are
		// de-duplicated against the fetched codes.
		if (UtilFns.isEmpty(stationCriteria.getNetworks()))
			addDefaultNetworks(networkCodes);
		for (final Network network : networks) {
			final String networkCode = network.getCode();
			if (!networkCodes.contains(networkCode))
				networkCodes.add(networkCode);
		}
		// This uses natural String order, where '_' sorts after uppercase letters and digits. For
		// example, "IU", "_GSN", "AK" becomes "AK", "IU", "_GSN".
		Collections.sort(networkCodes);
		return networkCodes;
	}

	/**
	 * This returns a set of source information for station information that
	 * matches the specified criteria.
	 * 
	 * @param queryParams
	 *            the query parameters to use when getting the list
	 * 
	 * @return the set of source information
	 */
	public List<PartialDmcSource> getListOfSources(final QueryParameters queryParams) {
		if (stationService == null)
			return Collections.emptyList(); // Nothing available.

		final StationCriteria stationCriteria = createStationCriteria(queryParams);
		final LinkedList<PartialDmcSource> sources = new LinkedList<PartialDmcSource>();
		List<Network> networks;
		try {
			networks = stationService.fetch(stationCriteria, OutputLevel.STATION);
		} catch (final NoDataFoundException ex) {
			return Collections.emptyList();
		} catch (final Exception ex) {
			logger.warn("unable to get networks", ex);
			return Collections.emptyList();
		}
		for (final Network network : networks)
			for (final Station station : network.getStations()) {
				// The channel type comes from the query parameters, not from the station, because
				// only station-level data was requested.
				final PartialDmcSource source = new PartialDmcSource(network.getCode(), station.getCode(),
						queryParams.getChannelType(), floatValue(station.getLatitude()), floatValue(station.getLongitude()));
				if (!sources.contains(source))
					sources.add(source);
			}
		Collections.sort(sources);
		return sources;
	}

	/**
	 * This returns the location for the DMC source information.
	 * 
	 * @return the location as defined in the DMC meta-data, if any information
	 *         is available
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * This returns the ID of the location to which the location ID refers.
	 * 
	 * @return the location from which to acquire data
	 * 
	 * @see #getStationCode()
	 * @see #getNetworkCode()
	 * @see #getChannelCode()
	 */
	@Override
	public String getLocationCode() {
		return locationCode;
	}

	/**
	 * This returns the longitude of the source information as defined in the DMC
	 * meta-data.
	 * 
	 * @return the longitude of the source information
	 */
	public float getLongitude() {
		return longitude;
	}

	/**
	 * This returns the network code of the DMC source information.
	 * 
	 * @return the network code of the source information
	 */
	@Override
	public String getNetworkCode() {
		return networkCode;
	}

	/**
	 * This returns the number of sources available after applying the search
	 * criteria.
	 * 
	 * @return the number of available sources
	 */
	public int getNumSourcesAvailable() {
		return numSourcesAvailable;
	}

	/**
	 * This returns the password to access the data
	 * 
	 * @return the web services password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * This returns the set of query parameters used to define the source
	 * selection.
	 * 
	 * @return the set of DMC query parameters
	 */
	public QueryParameters getQueryParameters() {
		return queryParameters;
	}

	/**
	 * This returns the screen shot interval in seconds.
	 * 
	 * @return the screen shot interval
	 */
	public int getScreenShotInterval() {
		return screenShotInterval;
	}

	/**
	 * This returns the server information for the SeedLink server currently
	 * specified.
	 * 
	 * @param parent
	 *            the parent component
	 * @return the server information for the SeedLink server
	 */
	public String getSeedLinkServerInfo(final Component parent) {
		// On the event thread this method re-invokes itself in a worker under a progress dialog
		// and blocks on get(). A null result makes toString throw, and the catch turns that into a
		// null return.
		if (SwingUtilities.isEventDispatchThread()) {
			final SwingWorkerDialog swingWorkerDialog = new SwingWorkerDialog(parent,
					"Getting the SeedLink server information...") {

				@Override
				protected Object doInBackground() {
					return getSeedLinkServerInfo(parent);
				}

			};

			try {
				swingWorkerDialog.execute();
				return swingWorkerDialog.get().toString();
			} catch (final Exception ex) {
				// Any failure means no information.
				return null;
			}
		}

		String infoString = null;

		if (sladdr != null) {
			SeedLinkClient slclient = null;
			AddressInfo addressInfo;
			// An empty sladdr means the default address from the options; setSladdr stores "" when
			// the given address equals that default. A null sladdr skips the SeedLink query
			// entirely.
			if (sladdr.isEmpty())
				addressInfo = JamaseisOptions.getInstance()
						.getSeedLinkAddress();
			else
				addressInfo = new AddressInfo(sladdr);
			try {
				slclient = new SeedLinkClient(addressInfo);
				slclient.slconn.setNetTimout(5);
				slclient.slconn.terminateDisconnect();
				// CAPABILITIES asks the server for its capability information rather than for
				// data.
				slclient.infolevel = "CAPABILITIES";
				slclient.run();

				infoString = slclient.slconn.getInfoString();
			} catch (final Exception ex) {
				logger.warn("getSeedLinkServerID: error ({})", ex.getMessage());
			} finally {
				UtilFns.closeQuietly(slclient);
			}

			// The cached segment is dropped after contacting the server, so the next getSegment
			// call fetches again even for the same stream.
			if (lastSegment != null) {
				lastSegment = null; // Force getSegment to retrieve new data
				// when called.
			}
		}

		return infoString;
	}

	/**
	 * This returns a segment of time-series data from the data source. This is
	 * returned in an invocation thread other than the event thread.<br>
	 * 
	 * <br>
	 * The data is requested over a 30 minute interval, either from a SeedLink
	 * server or, when web services are available, as the first segment of the
	 * first time series returned.
	 * 
	 * @param network
	 *            the network code
	 * @param station
	 *            the station code
	 * @param location
	 *            the location code
	 * @param channel
	 *            the channel code
	 * @param parent
	 *            the parent component to inform the user of ongoing work
	 * @return the segment of data
	 */
	private Segment getSegment(final String network, final String station,
			final String location, final String channel, final Component parent) {

		// If we are currently in the main event thread, we need to call this
		// routine in another thread and display a progress dialog while we wait.
		if (SwingUtilities.isEventDispatchThread()) {
			// On the event thread the fetch is repeated on a worker thread, shown with a progress
			// dialog. Any failure or interruption while waiting returns null, as does a null
			// result.
			final SwingWorkerDialog swingWorkerDialog = new SwingWorkerDialog(parent,
					"Getting the SeedLink data...") {

				@Override
				protected Object doInBackground() {
					return getSegment(network, station, location, channel,
							parent);
				}
			};

			try {
				swingWorkerDialog.execute();
				final Object obj = swingWorkerDialog.get();

				return (Segment) obj;
			} catch (final Exception ex) {
				// Any failure means no segment.
				return null;
			}
		}

		// We are not in the main event thread, we are in a seperate thread,
		// probably called by the above block. Now we actually get data.

		// Check to see if we can return a recently gotten buffer.
		if (lastSegment != null && network.equals(lastSegmentNetwork)
				&& station.equals(lastSegmentStation)
				&& location.equals(lastSegmentLocation)
				&& channel.equals(lastSegmentChannel))
			return lastSegment;

		// Reaching this point means the cache did not match the requested network, station,
		// location and channel. Clearing it now means a failed fetch below returns null, not the
		// segment of another stream.
		lastSegment = null;

		// We'll try to get the data now.
		lastSegmentNetwork = network;
		// The requested codes must be stored before slclient.init below, because lastSegmentSCNL
		// reads these fields to name the stream it asks for.
		lastSegmentStation = station;
		lastSegmentLocation = location;
		lastSegmentChannel = channel;

		final long time = getStartTime();
		Date start;
		Date end;
		// The window is 30 minutes (1,800,000 ms). With a start time set it runs forward from that
		// time; otherwise it is the 30 minutes ending now. For example, a start at 12:00 gives
		// 12:00 to 12:30.
		if (time > 0) // We will acquire data in the past.
		{
			start = new Date(time);
			end = new Date(time + GET_SEGMENT_TIME_DIFF_MS);
		} else {
			final long systemTime = System.currentTimeMillis();
			start = new Date(systemTime - GET_SEGMENT_TIME_DIFF_MS); // milliseconds
			end = new Date(systemTime);
		}
		try {
			if (waveformService != null) {
				WaveformCriteria criteria = new WaveformCriteria();
				criteria.add(network, station, location, channel, start, end);
				// if the dmc server is node that supports large data request
				// use longest segment only option.
				if (irisFlag) {
					// Longest-segment-only is requested only while irisFlag is set. setIRIS(false)
					// turns it off along with the MATCH_TIME_SERIES filter.
					criteria.setLongestSegmentOnly(true);
				}
				final List<Timeseries> tslist = waveformService.fetch(criteria);
				Collection<edu.valrotra.dmc.timeseries.model.Segment> segments;

				// Only the first segment of the first time series is kept. The assignment inside
				// the condition reads the segment collection once.
				if ((!tslist.isEmpty())
						&& (!(segments = tslist.get(0).getSegments()).isEmpty())) {
					lastSegment = makeSegment(segments.iterator().next());
				}
			} else if (sladdr != null) {
				AddressInfo addressInfo;
				if (sladdr.isEmpty())
					addressInfo = JamaseisOptions.getInstance()
							.getSeedLinkAddress();
				else
					addressInfo = new AddressInfo(sladdr);
				final SeedLinkClient slclient = new SeedLinkClient(addressInfo) {
					@Override
					protected boolean segmentHandler(final Segment segment) {
						// The field is written from inside the client's handler. The client is run
						// and closed below, and the method then returns this field.
						lastSegment = segment;
						return true; // Abandon attempt to do a real-time
										// acquisition.
					}
				};

				slclient.slconn.setNetTimout(5);
				slclient.slconn.terminateDisconnect();
				slclient.init(lastSegmentSCNL, start, end);
				try {
					slclient.run();
				} finally {
					// The client is closed in finally so the connection is released even when run
					// throws.
					slclient.close();
				}
			}
		} catch (final NoDataFoundException ex) {
			// No data available.
		} catch (final Exception ex) {
			// Ignore catch-all, we'll report a null value for the last segment
			// to indicate possible connection problems.
			logger.warn("getSegment: error ({})", ex.getMessage());
		}
		// On failure the codes are blanked too, so a later call for the same stream cannot match
		// the cache, and lastSegmentSCNL names no stream.
		if (lastSegment == null) {
			lastSegmentNetwork = lastSegmentStation = lastSegmentLocation = lastSegmentChannel = "";
		}
		return lastSegment;
	}

	/**
	 * This returns an iterator over a segment list from the data source using
	 * the specified start and end time.
	 * 
	 * @param sp
	 *            the source
	 * @param startTime
	 *            the starting time in milliseconds
	 * @param endTime
	 *            the ending time in milliseconds
	 * @return the iterator over segments
	 */
	public Iterator<Segment> getSegments(final ISourceProperties sp,
			final long startTime, final long endTime) {
		Iterator<Segment> it = null;

		if (waveformService != null) {
			try {
				WaveformCriteria criteria = new WaveformCriteria();
				criteria.add(sp.getNetworkCode(), sp.getStationCode(),
						sp.getLocationCode(), sp.getChannelCode(),
						new Date(startTime), new Date(endTime));
				final List<Timeseries> tslist = waveformService.fetch(criteria);

				if (!tslist.isEmpty()) {
					it = new SegmentIterator(tslist);
				}
			} catch (final NoDataFoundException ex) {
				// No data available.
			} catch (final Exception ex) {
				logger.warn("getSegment: Could not fetch waveform ({})",
						ex.getMessage());
			}
		}
		// The hasNext call already builds the first segment, which the iterator holds for the
		// caller. Returning the empty iterator instead of null lets callers loop without a null
		// check, including after a failed fetch.
		if (it == null || !it.hasNext()) {
			it = Collections.<Segment> emptyIterator();
		}

		return it;
	}

	/**
	 * This returns the DMC sources that have been selected for use.
	 * 
	 * @return the list of selected sources
	 */
	public Collection<DmcSource> getSelectedSources() {
		// This is the internal list itself, so changes made by callers change the selection.
		return selectedSourceList;
	}

	/**
	 * This returns the SeedLink server address to use to get the data.
	 * 
	 * @return the server address
	 */
	public String getSladdr() {
		return sladdr;
	}

	/**
	 * This returns the source designation text to use to describe the source to the
	 * user.
	 * 
	 * @return the user source designation text
	 */
	public String getSourceDesignationText() {
		String text;
		// The text key depends on whether the DMC is treated as IRIS.
		if (isIRIS())
			text = TextHandler.getInstance().get("DMC_DESIGNATION", true);
		else
			text = TextHandler.getInstance().get("SOURCE_DESIGNATION", true);

		return text;
	}

	/**
	 * This returns the sources available from the specified station matching
	 * the network string for the conversation.
	 * 
	 * @param networkCode
	 *            the network code of the station to locate
	 * @param stationCode
	 *            the station to locate
	 * 
	 * @return the source for the specified station
	 */
	public List<DmcSource> getSources(final String networkCode,
			final String stationCode) {
		if (stationService == null)
			return Collections.emptyList(); // Nothing available.

		final StationCriteria stationCriteria = createStationCriteria(
				networkCode, stationCode, null, null);
		try {
			final List<Network> networkList = stationService.fetch(
					stationCriteria, OutputLevel.CHANNEL);

			return createDmcSources(networkList);

		} catch (final NoDataFoundException ex) {
			return Collections.emptyList();
		} catch (final Exception ex) {
			// After a logged failure, control falls through to the empty result below.
			logger.warn("unable to get networks", ex);
		}
		return Collections.emptyList();
	}

	/**
	 * This returns the source information for the specified channel.
	 * 
	 * @param networkCode
	 *            the network code
	 * @param stationCode
	 *            the station code
	 * @param locationCode
	 *            the location code
	 * @param channelCode
	 *            the channel code
	 * @param parent
	 *            the parent component for any dialogs
	 * @return some source information or an empty collection if the channel
	 *         is not found
	 */
	public Collection<DmcSource> getSources(final String networkCode,
			final String stationCode, final String locationCode,
			final String channelCode, final Component parent) {
		// Without a station service, the source is built from fetched waveform data combined with
		// this object's stored location, coordinates, device name and elevation. A positive delta
		// gives the sample rate directly; otherwise it is estimated from the segment.
		if (stationService == null) {
			// We need to get information about the source.
			final Segment segment = getSegment(networkCode, stationCode,
					locationCode, channelCode, parent);

			if (segment != null) {
				final double delta = segment.getDelta();
				final double sampleRate;

				if (delta > 0)
					sampleRate = SegmentUtils.getSamplingRate(delta);
				else
					sampleRate = SampleRateInfo.getSampleRate(segment);

				final DmcSource source = new DmcSource(location, latitude,
						longitude, networkCode, stationCode, locationCode,
						channelCode, deviceName, sampleRate, elevation);

				return Collections.singleton(source);
			}
			return Collections.emptyList();
		}

		final StationCriteria stationCriteria = createStationCriteria(
				networkCode, stationCode, locationCode, channelCode);
		try {
			final List<Network> networkList = stationService.fetch(
					stationCriteria, OutputLevel.CHANNEL);

			return createDmcSources(networkList);

		} catch (final NoDataFoundException ex) {
			// ignore
		} catch (final Exception ex) {
			logger.warn("unable to get networks", ex);
		}
		return Collections.emptyList();
	}

	/**
	 * This returns the source selection text to use for operations involving selection
	 * of sources.
	 * 
	 * @return the text used for source selection
	 */
	public String getSourceSelectionText() {
		return sourceSelectionText;
	}

	/**
	 * This returns the time in milliseconds since January 1, 1970 when data
	 * retrieval from the DMC is to start.
	 * 
	 * @return the start time of the source
	 */
	public long getStartTime() {
		return _startTime;
	}

	/**
	 * This returns the station code to identify the station from which to
	 * acquire data.
	 * 
	 * @return the stream station
	 * 
	 * @see #getNetworkCode()
	 * @see #getLocationCode()
	 * @see #getChannelCode()
	 */
	@Override
	public String getStationCode() {
		return stationCode;
	}

	/**
	 * This returns the station codes of the stations from the network provided.
	 * 
	 * @param networkCode
	 *            the network code
	 * @return the handles for the stations matching this code
	 */
	public List<String> getStationCodes(final String networkCode) {
		if (stationService == null)
			return Collections.emptyList(); // Nothing available.

		final StationCriteria stationCriteria = createStationCriteria(
				networkCode, null, null, null);
		try {
			final List<Network> networkList = stationService.fetch(
					stationCriteria, OutputLevel.STATION);

			final List<String> stationCodes = new LinkedList<String>();

			for (final Network theNetwork : networkList)
				for (final Station station : theNetwork.getStations()) {
					final String stationCode = station.getCode();
					// Codes are de-duplicated across networks, then sorted in natural String
					// order.
					if (!stationCodes.contains(stationCode))
						stationCodes.add(stationCode);
				}

			Collections.sort(stationCodes);

			return stationCodes;

		} catch (final NoDataFoundException ex) {
			// ignore
		} catch (final Exception ex) {
			logger.warn("unable to get networks", ex);
		}
		return Collections.emptyList();
	}

	/**
	 * This returns the stream explorer text.
	 * 
	 * @return the stream explorer text
	 */
	public String getStreamExplorerText() {
		String text;
		if (isIRIS())
			text = TextHandler.getInstance().get("DMC_STREAM_EXPLORER");
		else
			text = TextHandler.getInstance().get("STREAM_EXPLORER", true);

		return text;
	}

	/**
	 * This returns the unique identifier that combines the network, station,
	 * channel, and location into a single string.
	 * 
	 * @return the network, station, channel, location information as a single
	 *         string
	 */
	@Override
	public String getUniqueId() {
		return StaChaNetLoc.getUniqueId(getNetworkCode(), getStationCode(),
				getLocationCode(), getChannelCode());
	}

	/**
	 * This returns the base URL used for the wsdataselect WEB services.
	 * 
	 * @return the base URL for wsdataselect WEB services
	 */
	public String getWsDataselectBaseUrl() {
		return wsDataselectBaseUrl;
	}

	/**
	 * This returns the base URL used for the wsstation WEB services.
	 * 
	 * @return the base URL for wsstation WEB services
	 */
	public String getWsStationBaseUrl() {
		return wsStationBaseUrl;
	}

	/**
	 * This returns an indication of whether or not the DMC is an IRIS site.
	 * 
	 * @return {@code true} if the DMC is likely an IRIS site, {@code false}
	 *         otherwise.
	 */
	public boolean isIRIS() {
		return irisFlag;
	}

	/**
	 * This returns an indication of whether or not the specified channel is an
	 * online data source.
	 * 
	 * @param network
	 *            the network code
	 * @param station
	 *            the station code
	 * @param location
	 *            the location code of the source
	 * @param channel
	 *            the channel code to examine
	 * @param parent
	 *            the parent component
	 * @return {@code true} if the channel appears to be an online source,
	 *         {@code false} otherwise.
	 */
	public boolean isOnline(final String network, final String station,
			final String location, final String channel, final Component parent) {
		// Any retrieved segment, even the empty ZeroSegment, counts as online. As a side effect
		// the cached segment and its codes now describe this channel.
		if (getSegment(network, station, location, channel, parent) != null)
			return true;
		return false;
	}

	/**
	 * This sets the channel code whose data is to be retrieved. A
	 * {@code null} value is stored as an empty string.
	 * 
	 * @param channel
	 *            the stream channel
	 * 
	 * @see #setStationCode(String)
	 * @see #setNetworkCode(String)
	 * @see #setLocationCode(String)
	 */
	public void setChannelCode(String channel) {
		if (channel == null)
			channel = "";
		channelCode = channel;
	}

	/**
	 * This sets the connection type to use.
	 * 
	 * @param connectionType
	 *            the connection type to set: 1 for web services, 2 for
	 *            SeedLink
	 */
	public void setConnectionType(final int connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * This sets the device name of the source information as defined in the DMC
	 * meta-data.
	 * 
	 * @param deviceName
	 *            the device name of the source information
	 */
	public void setDeviceName(String deviceName) {
		if (deviceName == null)
			deviceName = "";
		this.deviceName = deviceName;
	}

	/**
	 * This sets the elevation of the source location as defined in the DMC meta-data.
	 * 
	 * @param elevation
	 *            the elevation of the source information in meters
	 */
	public void setElevation(final double elevation) {
		this.elevation = elevation;
	}

	/**
	 * This indicates if the site is an IRIS site or may be another site.<br>
	 * 
	 * This indicates assumptions on the availability of certain information and
	 * to particular constraints. For example, the IRIS also provides
	 * availability information. Additionally, the IRIS supports large data
	 * requests and non-IRIS sites may not.
	 * 
	 * @param isIRIS
	 *            {@code true} if the DMC is likely an IRIS site, {@code false}
	 *            otherwise.
	 */
	public void setIRIS(final boolean isIRIS) {
		// Returning early when nothing changes keeps a caller's own change to MATCH_TIME_SERIES
		// from being undone by a redundant call.
		if (irisFlag == isIRIS)
			return;

		irisFlag = isIRIS;

		// The MATCH_TIME_SERIES filter is kept only while the DMC is treated as IRIS.
		if (!isIRIS)
			getFilterFlagSet().remove(FilterFlag.MATCH_TIME_SERIES);
		else
			getFilterFlagSet().add(FilterFlag.MATCH_TIME_SERIES);
	}

	/**
	 * This sets the latitude of the source as defined in the DMC meta-data.
	 * 
	 * @param latitude
	 *            the latitude of the source information
	 */
	public void setLatitude(final float latitude) {
		this.latitude = latitude;
	}

	/**
	 * This sets the location of the source as defined in the DMC meta-data.
	 * 
	 * @param location
	 *            the location of the source information
	 */
	public void setLocation(String location) {
		if (location == null)
			location = "";
		this.location = location;
	}

	/**
	 * This sets the ID of the location from which to acquire the data.
	 * 
	 * @param location
	 *            the stream location code
	 * 
	 * @see #setStationCode(String)
	 * @see #setNetworkCode(String)
	 * @see #setChannelCode(String)
	 */
	public void setLocationCode(String location) {
		if (location == null)
			location = "";
		locationCode = location;
	}

	/**
	 * This sets the longitude of the source information as defined in the DMC
	 * meta-data.
	 * 
	 * @param longitude
	 *            the longitude of the source information
	 */
	public void setLongitude(final float longitude) {
		this.longitude = longitude;
	}

	/**
	 * This sets the network code whose data is to be retrieved.
	 * 
	 * @param network
	 *            the stream network
	 * 
	 * @see #setStationCode(String)
	 * @see #setLocationCode(String)
	 * @see #setChannelCode(String)
	 */
	public void setNetworkCode(String network) {
		if (network == null)
			network = "";
		networkCode = network;
	}

	/**
	 * This sets the number of sources available after applying the search
	 * criteria.
	 * 
	 * @param numSourcesAvailable
	 *            the number of available sources
	 */
	public void setNumSourcesAvailable(final int numSourcesAvailable) {
		this.numSourcesAvailable = numSourcesAvailable;
	}

	/**
	 * This sets the password to access the data
	 * 
	 * @param password
	 *            the web services password
	 */
	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * This sets the screen shot interval in seconds.
	 * 
	 * @param screenShotInterval
	 *            the screen shot interval in seconds
	 */
	public void setScreenShotInterval(final int screenShotInterval) {
		this.screenShotInterval = screenShotInterval;
	}

	/**
	 * This sets the address of the SeedLink server to be used (e.g., 123:456).
	 * 
	 * @param sladdr
	 *            the address of the SeedLink server
	 */
	public final void setSladdr(String sladdr) {
		if (sladdr != null && !sladdr.isEmpty()) {
			// 18000 is the standard SeedLink port and is passed to AddressInfo together with the
			// given address.
			final AddressInfo addressInfo = new AddressInfo(sladdr, 18000);

			// An address equal to the options default is stored as "", meaning "use the default".
			// Any other address is stored in AddressInfo's text form. Null and empty values are
			// stored unchanged.
			if (JamaseisOptions.getInstance().getSeedLinkAddress()
					.equals(addressInfo))
				sladdr = ""; // The same as the default address- empty string
								// means the default.
			else
				sladdr = addressInfo.getText();
		}
		this.sladdr = sladdr;
	}

	/**
	 * This sets the time in milliseconds since January 1, 1970 from which to
	 * begin acquiring data.
	 * 
	 * @param startTime
	 *            the start time of the acquisition
	 */
	public void setStartTime(final long startTime) {
		_startTime = startTime;
	}

	/**
	 * This sets the station code whose data is to be retrieved.
	 * 
	 * @param station
	 *            the stream station
	 * 
	 * @see #setNetworkCode(String)
	 * @see #setLocationCode(String)
	 * @see #setChannelCode(String)
	 */
	public void setStationCode(String station) {
		if (station == null)
			station = "";
		stationCode = station;
	}

	/**
	 * This sets the base URLs for the web services. If a base URL is empty,
	 * the default Web Services host is used.<br>
	 *
	 * The following rules apply:<br>
	 * {@code wsStationBaseUrl == null}<br>
	 * A web service connection will not be used to communicate with the
	 * DMC.<br>
	 * <br>
	 * {@code wsStationBaseUrl != null} and {@code wsStationBaseUrl.isEmpty()}<br>
	 * The default web services URL will be used to communicate with the
	 * DMC.<br>
	 * <br>
	 * {@code wsStationBaseUrl != null} and
	 * {@code !wsStationBaseUrl.isEmpty()}<br>
	 * The {@code wsStationBaseUrl} will be used to communicate with the
	 * DMC.<br>
	 * 
	 * @param wsStationBaseUrl
	 *            the base URL for wsstation WEB services
	 * @param wsDataselectBaseUrl
	 *            the base URL for wsdataselect WEB services
	 */
	public final void setWebServices(final String wsStationBaseUrl,
			final String wsDataselectBaseUrl) {
		// The && binds tighter than ||, so SeedLink mode is forced when the station URL is null,
		// or when a SeedLink address is set and the station URL is empty. A nonempty station URL
		// keeps the stored connection type even when a SeedLink address is set.
		if (wsStationBaseUrl == null
				|| !UtilFns.isEmpty(sladdr) && UtilFns.isEmpty(wsStationBaseUrl))
			connectionType = 2;

		// In SeedLink mode both services are dropped. The station queries then return empty
		// results, and getSegment uses the SeedLink address.
		if (connectionType == 2) {
			this.wsDataselectBaseUrl = null;
			waveformService = null;

			this.wsStationBaseUrl = null;
			stationService = null;
		} else {
			StationService ss = null;
			WaveformService ws = null;
			// A null data select URL leaves waveformService null even in web services mode.
			// getSegment then falls back to SeedLink, and getDetails skips its online checks.
			String s = wsDataselectBaseUrl;
			if (s != null) {
				ws = serviceUtil.getWaveformService();
				// An empty URL means the DMC default. If that default is also empty, no base URL
				// is set and the service keeps its existing one.
				if (s.isEmpty())
					s = DMC_WSDATASELECTBASEURL;
				if (!s.isEmpty())
					ws.setBaseUrl(s);
				// A URL equal to the DMC default is stored as "", so passing the getter's value
				// back selects the same URL.
				if (DMC_WSDATASELECTBASEURL.equals(s))
					s = "";
			}
			this.wsDataselectBaseUrl = s;
			waveformService = ws;

			s = wsStationBaseUrl;
			if (s != null) {
				if (s.isEmpty())
					s = DMC_WSSTATIONBASEURL;
				ss = serviceUtil.getStationService();
				if (!s.isEmpty())
					ss.setBaseUrl(s);
				// The station URL is normalized the same way as the data select URL above.
				if (DMC_WSSTATIONBASEURL.equals(s))
					s = "";
			}

			this.wsStationBaseUrl = s;
			stationService = ss;
		}
	}
}
