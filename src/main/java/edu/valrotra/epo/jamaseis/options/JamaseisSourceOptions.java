package edu.valrotra.epo.jamaseis.options;

import edu.valrotra.epo.jamaseis.common.ObservableBasic;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.filter.FilterFactory;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.preference.PreferenceBoolean;
import edu.valrotra.epo.jamaseis.preference.PreferenceDouble;
import edu.valrotra.epo.jamaseis.preference.PreferenceFloat;
import edu.valrotra.epo.jamaseis.preference.PreferenceInteger;
import edu.valrotra.epo.jamaseis.preference.PreferenceLong;
import edu.valrotra.epo.jamaseis.preference.PreferenceString;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.HelicorderDataSource;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.Logger;

@SuppressWarnings("unused")
public final class JamaseisSourceOptions extends ObservableBasic implements OptionsConst, TextConstants, TimeConstants {
	/**
	 * The holder class defers creating the instance until the first getInstance call. Class
	 * initialization makes that creation happen once, even across threads.
	 */
	private static class JamaseisSourceOptionsHolder {
		private static final JamaseisSourceOptions theInstance = new JamaseisSourceOptions();
	}
	/**
	 * Returns the singleton instance of source and data form option preferences.
	 * @return the singleton instance.
	 */
	public static JamaseisSourceOptions getInstance() {
		return JamaseisSourceOptionsHolder.theInstance;
	}
	/**
	 * DATA_FORM_CHANGE and SOURCE_CHANCE are the arguments observers receive from
	 * registerFormChanges and registerSourceChanges.
	 */
	public enum updateType { DATA_FORM_CHANGE, SOURCE_CHANCE };
	private static final PreferenceString _PASSWORD		 = new PreferenceString("password", "");
	private static final PreferenceLong BACKFILL         = new PreferenceLong("backfill", 0L);
	private static PreferenceInteger BAUD_RATE           = new PreferenceInteger("baud_rate", 0);
	private static final PreferenceString COMMPORT       = new PreferenceString("commport", "UNKNOWN");
	private static final PreferenceDouble DEVICE_INTERVAL = new PreferenceDouble("deviceInterval", 0.025);
	private static final PreferenceString DEVICE_NAME    = new PreferenceString("deviceName", "");
	private static final PreferenceInteger DEVICE_TYPE   = new PreferenceInteger("device", 255);
	private static final PreferenceString DMC_CHANNEL    = new PreferenceString("dmcchannel", "UNKNOWN");
	private static final PreferenceString DMC_LOCATION   = new PreferenceString("dmclocation", "");
	private static final PreferenceString DMC_NETWORK    = new PreferenceString("dmcnetwork", "UNKNOWN");
	private static final PreferenceString DMC_SLADDR 	 = new PreferenceString("dmcsladdr", "");
	private static final PreferenceString DMC_STATION    = new PreferenceString("dmcstation", "UNKNOWN");
	private static final PreferenceString DMC_WSDATASELECTBASEURL 	 = new PreferenceString("dmcwsdataselectbaseurl", "");
	private static final PreferenceString DMC_WSSTATIONBASEURL 	 = new PreferenceString("dmcwsstationbaseurl", "");
	private static final PreferenceDouble ELEVATION      = new PreferenceDouble("elevation", 0.0);
	private static final PreferenceDouble FILTER         = new PreferenceDouble("filter", -1.0);
	private static final PreferenceFloat LATITUDE        = new PreferenceFloat("latitude", 0.0f);
	private static final PreferenceString LOCATION       = new PreferenceString("location", "");
	private static final Logger logger = JamaseisLog.getLogger(JamaseisSourceOptions.class);
	private static final PreferenceFloat LONGITUDE       = new PreferenceFloat("longitude", 0.0f);
	private static final PreferenceInteger MAGNIFICATION = new PreferenceInteger("magnification", 50);
	private static final PreferenceBoolean MEAN_OFFSET   = new PreferenceBoolean("meanoffset", false);
	private static final PreferenceBoolean NETWORK_SEND  = new PreferenceBoolean("isNetworkSend", false);
	private static final PreferenceInteger NUM_CHANNELS  = new PreferenceInteger("numChannels", 0);
	private static final PreferenceInteger OFFSET        = new PreferenceInteger("offset", 0);
	private static final PreferenceString PROPERTIES_TYPE = new PreferenceString("propertiesType", "local");
	private static final PreferenceBoolean SCREEN_SHOT   = new PreferenceBoolean("isScreenShot", false);
	private static final PreferenceInteger SCREENSHOT_INTERVAL = new PreferenceInteger("screenshotInterval", 0);
	private static final PreferenceString SHUTDOWNSTRING = new PreferenceString("shutdownString", "");
	private static final PreferenceString SOURCE_ID      = new PreferenceString("id", "UNKNOWN");
	private static final PreferenceString SOURCE_NAME    = new PreferenceString("name", "UNKNOWN");
	private static final PreferenceString STARTUPSTRING  = new PreferenceString("startupString", "");
	private static final PreferenceLong TIME_OFFSET      = new PreferenceLong("timeoffset", 0L);

	private static final PreferenceInteger ZEROVALUE     = new PreferenceInteger("zeroValue", 0);
	
	private static String getPassword(Preferences prefs) {
		String reVal = _PASSWORD.getValue(prefs);

		// A stored "UNKNOWN" password reads back as the default, as does one written through
		// setPassword.
		if ("UNKNOWN".equals(reVal)) {
			reVal = _PASSWORD.getDefaultValue();
		}

		return reVal;
	}
	
	/**
	 * Empty and the "UNKNOWN" placeholder are both treated as unset.
	 */
	private static boolean isEmptyOrUnknown(String str) {
		return (UtilFns.isEmpty(str) || "UNKNOWN".equals(str));
	}

	/**
	 * "UNKNOWN" is replaced by the default before storing, so it never persists as a password.
	 */
	private static void setPassword(Preferences prefs, String str) {
		if ("UNKNOWN".equals(str)) {
			str = _PASSWORD.getDefaultValue();
		}
		_PASSWORD.setValue(prefs, str);
	}

	/**
	 * Root node; each slot i uses child nodes "source" + i and "dataForm" + i, with i from 0
	 * through 5.
	 */
	private final Preferences srcPrefs;
	private JamaseisSourceOptions() {
		this.srcPrefs = JamaseisPreferences.getPreferences();
	}
	
	public void cleanupSources() {
		try {
			// Move any sources that follow an empty slot down so the defined sources occupy the lowest indices.
			int emptyIndex = -1;
			// Every slot-wide loop and bounds check uses 6 as the slot count.
			for (int i = 0; i < 6; i++) {
				if (sourcePreferencesExists(i)) {
					if ((emptyIndex != -1) && (emptyIndex != i)) {
						// Shift the existing slot down into the lowest free slot. For example,
						// with slots 0, 2 and 3 defined, slot 1 is the first gap, so 2 moves to 1,
						// then 3 moves to 2, leaving 0 to 2 filled. After each move, the next free
						// slot is the one just after the target.
						moveSource(i, emptyIndex++);
					}
				}
				else {
					if (emptyIndex == - 1) {
						emptyIndex = i;
					}
				}
			}
		}
		catch (Exception ex) {
			logger.warn("cleanupSources error", ex);
		}
	}
	private void copyValues(Preferences sourceFrom, Preferences sourceTo) throws BackingStoreException {
		// get with a null default can return null when the key vanishes mid-iteration. Those keys
		// are skipped.
		for (String key : sourceFrom.keys()) {
			String value = sourceFrom.get(key, null);
			if (value != null) {
				sourceTo.put(key, value);
			}
		}
	}	
	/**
	 * Builds local source properties from slot index. Returns null, with a warning, when the comm
	 * port is unset, the device key is 255, or both ID and name are unset.
	 */
	private LocalSourceProperties createLocalSourceProperties(int index) {
		Preferences prefs = getSourcePreferences(index);		
		String commport = COMMPORT.getValue(prefs);
		if (isEmptyOrUnknown(commport) == true) {
			logger.warn("commport was not specified: {}", index);
			
			return null;
		}
		// NaN is passed as the default interval instead of 0.025, and nothing is saved back. A
		// slot with no stored interval reaches DeviceManager with NaN.
		IDeviceProperties device = getDeviceProperties(prefs, false, Double.NaN);
		// 255 is also DEVICE_TYPE's default, so a slot with no stored device type is rejected
		// here.
		if (device.getKey() == 255) {
			logger.warn("device is not supported: {}", index);
			
			return null;
		}
		String sourceID = SOURCE_ID.getValue(prefs);
		String sourceName = SOURCE_NAME.getValue(prefs);
		
		// Each of ID and name stands in for the other. The slot is rejected only when both are
		// empty or "UNKNOWN".
		if (isEmptyOrUnknown(sourceID) == true) {
			if (isEmptyOrUnknown(sourceName) == true) {
				logger.warn("both source ID and name were not specified: {}", index);
				
				return null;
			}
			sourceID = sourceName;
		}
		else if (isEmptyOrUnknown(sourceName) == true) {
			sourceName = sourceID;
		}
		String location = LOCATION.getValue(prefs);
		
		float latitude = LATITUDE.getValue(prefs);
		float longitude = LONGITUDE.getValue(prefs);
		double elevation = ELEVATION.getValue(prefs);
		Boolean sendingData = NETWORK_SEND.getValue(prefs, null);
		boolean sendingScreenshots = SCREEN_SHOT.getValue(prefs);
		// The null default lets an unset key be told apart from one holding the default value. The
		// serial overrides below rely on the same distinction.
		Integer screenshotInverval = SCREENSHOT_INTERVAL.getValue(prefs, null);
		String password = getPassword(prefs);

		// With no stored interval, 600000 is used only when screenshots are on; otherwise the
		// preference default of 0 is used.
		if (screenshotInverval == null) {
			if (sendingScreenshots) {
				screenshotInverval = 600000;
			}
			else {
				screenshotInverval = SCREENSHOT_INTERVAL.getDefaultValue();
			}
		}
		// With no stored send flag, a non-empty password turns sending on.
		if (sendingData == null) {
			if (UtilFns.isEmpty(password) == true) {
				sendingData = Boolean.FALSE;
			}
			else {
				sendingData = Boolean.TRUE;
			}
		}
		ISerialProperties serialProperties = DeviceManager.getInstance().getSerialProperties(device.getKey());
		String startupString = STARTUPSTRING.getValue(prefs, null);
		String shutdownString = SHUTDOWNSTRING.getValue(prefs, null);
		Integer zeroValue = ZEROVALUE.getValue(prefs, null);
		Integer numChannels = NUM_CHANNELS.getValue(prefs, null);
		Integer baudRate = BAUD_RATE.getValue(prefs, null);

		// The stored startup, shutdown, zero value, channel count and baud rate are combined with
		// the device's serial properties from DeviceManager.
		serialProperties = SerialPropertiesUtils.createSerialProperties(serialProperties, startupString,
			shutdownString, zeroValue, numChannels, baudRate);
		LocalSourceProperties locSrcProps = new LocalSourceProperties(sourceName, sourceID, location,
			latitude, longitude, device, serialProperties, sendingData, sendingScreenshots,
			screenshotInverval, password, commport, elevation);
		
		return locSrcProps;
	}
	/**
	 * Returns the data form of the source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @return the data form of the source at the specified index.
	 */
	public DataForm getDataForm(int index) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		// Preferences.node creates the node if absent, so reading an unused slot's data form
		// creates an empty node.
		Preferences prefs = getDataFormPreferences(index);
		int offset = OFFSET.getValue(prefs);
		int magnification = MAGNIFICATION.getValue(prefs);
		double highCutoff = FILTER.getValue(prefs);
		boolean meanOffsetActive = MEAN_OFFSET.getValue(prefs);
		FilterDescriptor filterDescriptor;
		
		// A non-positive stored value, including the -1.0 default, selects no filter.
		if (highCutoff <= 0.0) {
			filterDescriptor = FilterFactory.getNoneFilter();
		}
		else {
			filterDescriptor = FilterFactory.makeLowPassFilter(highCutoff);
		}
		DataForm dataForm = new DataForm(offset, filterDescriptor, magnification, meanOffsetActive);
		
		return dataForm;
		
	}
	private Preferences getDataFormPreferences(int index) {
		return srcPrefs.node("dataForm" + index);	
	}
	/**
	 * The 0.025 default matches DEVICE_INTERVAL's own default.
	 */
	private IDeviceProperties getDeviceProperties(Preferences prefs, boolean saveFlag) {
		return getDeviceProperties(prefs, saveFlag, 0.025);
	}
	private IDeviceProperties getDeviceProperties(Preferences prefs, boolean saveFlag, double defaultInterval) {
		int deviceType = DEVICE_TYPE.getValue(prefs);
		String deviceName = DEVICE_NAME.getValue(prefs);
		double deviceInterval = DEVICE_INTERVAL.getValue(prefs, defaultInterval);
		
		if (UtilFns.isEmpty(deviceName) == true) {
			deviceName = "UNKNOWN";
		}
		else {
			// A stored device name means the settings are already persisted. Only a slot without a
			// name gets the resolved defaults written back when saveFlag is set.
			saveFlag = false;
		}
		IDeviceProperties deviceProperties = DeviceManager.getInstance().getDeviceType(deviceType, deviceName,
			deviceInterval);
		
		if (saveFlag == true) {
			setDeviceProperties(prefs, deviceProperties);
		}
		
		return deviceProperties;
	}		

	public DmcSourceProperties getDMCSourceProperties(int index) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		

		if (isDmcSource(index) == false) {
			throw new IllegalStateException("The source at this index is not of type DmcSource: " + index);
		}		
		Preferences prefs = getSourcePreferences(index);		
		String sourceID = SOURCE_ID.getValue(prefs);   
		String sourceName = SOURCE_NAME.getValue(prefs); 	
		String location = LOCATION.getValue(prefs);	   
		float latitude = LATITUDE.getValue(prefs);	
		float longitude = LONGITUDE.getValue(prefs);
		// Passing true means reading a DMC source can write device settings into its preferences.
		IDeviceProperties device = getDeviceProperties(prefs, true);
		double elevation = ELEVATION.getValue(prefs);
		String dmcnetwork = DMC_NETWORK.getValue(prefs);
		String dmcstation = DMC_STATION.getValue(prefs);
		String dmcchannel = DMC_CHANNEL.getValue(prefs);
		String dmclocation = DMC_LOCATION.getValue(prefs);
		String sladdr = DMC_SLADDR.getValue(prefs);
		String wsDataselectBaseUrl = DMC_WSDATASELECTBASEURL.getValue(prefs);
		String wsStationBaseUrl = DMC_WSSTATIONBASEURL.getValue(prefs);
		int screenShotInterval = SCREENSHOT_INTERVAL.getValue(prefs);
		long backfill = BACKFILL.getValue(prefs);
		String password = getPassword(prefs);
		DmcSourceProperties dmcSrcProps = new DmcSourceProperties(sourceName, sourceID, location,
			latitude, longitude, device, dmcnetwork, dmcstation, dmclocation, dmcchannel, elevation, sladdr,
			wsDataselectBaseUrl, wsStationBaseUrl, screenShotInterval, backfill, password);
		
		return dmcSrcProps;
	}
	/**
	 * Returns the local source near this computer that corresponds to its index in the options.  The preferences with the
	 * lowest index values take precedence over the preferences with the higher index values.
	 * @return the local source near this computer.
	 */
	public LocalSourceProperties getLocalSourceProperties() {
		LocalSourceProperties props = null;
		
		try {
			// Slots are scanned from 0 up, so the lowest valid local slot wins. A local slot that
			// fails validation is skipped.
			for (int index = 0; index < 6; index++) {
				if (isLocalSource(index) == true) {
					props = createLocalSourceProperties(index);
					
					if (props != null) {
						break;
					}
				}
			}
		}
		catch (Exception ex) {
			logger.warn("getLocalSourceProperties error", ex);
		}
		
		return props;
	}
	/**
	 * Returns the local source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @return the local selected source.
	 */
	public LocalSourceProperties getLocalSourceProperties(int index) {
		if ((index < 0) || (index >= 6)) {
			logger.warn("index out of bounds: {}", index);
			
			return null;
		}
		if (isLocalSource(index) == false) {
			logger.warn("The source at this index is not of type LocalSource: {}", index);

			return null;
		}
		return createLocalSourceProperties(index);
	}	
	/**
	 * Returns the number of defined sources.
	 * @return the number of defined sources.
	 */
	public int getNumSources() {
		// This counts defined slots wherever they are, so the result can be less than 6 while a
		// higher slot is still in use. Call cleanupSources first to make them contiguous. Any
		// backing store error yields 0.
		int numSources = 0;
		
		try {
			for (int i = 0; i < 6; i++) {
				if (sourcePreferencesExists(i) == true) {
					numSources++;
				} 
			}
		}
		catch (BackingStoreException ex) {
			numSources = 0;
		}
		
		return numSources;
	}
	/**
	 * Returns the remote source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @return the remote source properties.
	 */
	public RemoteSourceProperties getRemoteSourceProperties(int index) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		if (isRemoteSource(index) == false) {
			throw new IllegalStateException("The source at this index is not of type RemoteSource: " + index);
		}
		Preferences prefs = getSourcePreferences(index);		
		String sourceID = SOURCE_ID.getValue(prefs);   
		String sourceName = SOURCE_NAME.getValue(prefs); 		
		String location = LOCATION.getValue(prefs);	   
		float latitude = LATITUDE.getValue(prefs);	
		float longitude = LONGITUDE.getValue(prefs);
		IDeviceProperties device = getDeviceProperties(prefs, false);
	    long timeOffset = TIME_OFFSET.getValue(prefs);
		RemoteSourceProperties remSrcProps = new RemoteSourceProperties(sourceName, sourceID, location,
			latitude, longitude, device);
		
		// The time offset is set after construction because the constructor does not take it.
		remSrcProps.setTimeOffset(timeOffset);
		
		return remSrcProps;
	}	
	private Preferences getSourcePreferences(int index) {
		return srcPrefs.node("source" + index);
	}
	/**
	 * Indicates whether the selected source at the specified index is a DMC source.
	 * @param index a source index (0 thru 5).
	 * @return true if the selected source at the specified index is a DMC source.
	 */
	public boolean isDmcSource(int index) {
		try {
			// The IllegalArgumentException is not caught here; only BackingStoreException maps to
			// false.
			if ((index < 0) || (index >= 6)) {
				throw new IllegalArgumentException("index out of bounds: " + index);
			}
			// nodeExists is used so that asking about an undefined slot does not create its node.
			if (sourcePreferencesExists(index) == false) {
				return false;
			}
			Preferences prefs = getSourcePreferences(index);
			String sourceType = PROPERTIES_TYPE.getValue(prefs);
			
			// The type match ignores case. The "local" default means a source node with no stored
			// type counts as local.
			if ("dmc".equalsIgnoreCase(sourceType) == false) {
				return false;
			}
		}
		catch (BackingStoreException ex) {
			return false;
		}
		return true;
	}
	/**
	 * Indicates whether the selected source at the specified index is a local source.
	 * @param index a source index (0 thru 5).
	 * @return true if the selected source at the specified index is a local source.
	 */
	public boolean isLocalSource(int index) {
		try {
			if ((index < 0) || (index >= 6)) {
				throw new IllegalArgumentException("index out of bounds: " + index);
			}
			if (sourcePreferencesExists(index) == false) {
				return false;
			}
			Preferences prefs = getSourcePreferences(index);
			String sourceType = PROPERTIES_TYPE.getValue(prefs);
			
			if ("local".equalsIgnoreCase(sourceType) == false) {
				return false;
			}
		}
		catch (BackingStoreException ex) {
			return false;
		}
		return true;		
	}
	/**
	 * Indicates whether the selected source at the specified index is a remote source.
	 * @param index a source index (0 thru 5).
	 * @return true if the selected source at the specified index is a remote source.
	 */
	public boolean isRemoteSource(int index) {
		try {
			if ((index < 0) || (index >= 6)) {
				throw new IllegalArgumentException("index out of bounds: " + index);
			}
			if (sourcePreferencesExists(index) == false) {
				return false;
			}
			Preferences prefs = getSourcePreferences(index);
			String sourceType = PROPERTIES_TYPE.getValue(prefs);
			
			if ("remote".equalsIgnoreCase(sourceType) == false) {
				return false;
			}
		}
		catch (BackingStoreException ex) {
			return false;
		}
		return true;		
	}
	private void moveSource(int fromIndex, int toIndex) throws BackingStoreException {
		Preferences sourceFrom = getSourcePreferences(fromIndex);
		Preferences dataFormFrom = getDataFormPreferences(fromIndex);
		Preferences sourceTo = getSourcePreferences(toIndex);
		Preferences dataFormTo = getDataFormPreferences(toIndex);

		// Copy before removing, or the values would be lost. Copying merges into the target node,
		// so keys the target already holds that the source lacks survive; cleanupSources only
		// moves into emptied slots.
		copyValues(sourceFrom, sourceTo);
		copyValues(dataFormFrom, dataFormTo);
		sourceFrom.removeNode();
		dataFormFrom.removeNode();
	}

	public void registerFormChanges() {
		notifyObservers(updateType.DATA_FORM_CHANGE);
	}
	public void registerSourceChanges() {
		notifyObservers(updateType.SOURCE_CHANCE);
	}
	/**
	 * Removes the data form and source of the specified index.  This only deletes the options and does not cause
	 * the source to be removed.
	 * @param index a source index (0 thru 5).
	 * @throws BackingStoreException if there is a problem deleting the hierarchy of options.
	 */
	public void removeSource(int index) throws BackingStoreException {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		// The data form node is removed only when the source node exists. An orphaned data form
		// node at an undefined slot is left alone.
		boolean exists = sourcePreferencesExists(index);
		
		if (exists == true) {
			Preferences source = getSourcePreferences(index);
			Preferences dataFormForSource = getDataFormPreferences(index);
			
			source.removeNode();
			dataFormForSource.removeNode();
		}
	}
	/**
	 * Resets all data form options and source options.
	 * @throws BackingStoreException if there is a problem deleting the hierarchy of options.
	 */
	public void reset() throws BackingStoreException {
		// Each slot is removed individually. A BackingStoreException stops the loop, leaving later
		// slots in place.
		for (int i = 0; i < 6; i++) {
			removeSource(i);
		}
	}	
	/**
	 * Sets the data form for the source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @param form the data form to use for the source at the specified index.
	 */
	public void setDataForm(int index, DataForm form) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		Preferences prefs = getDataFormPreferences(index);
		OFFSET.setValue(prefs, form.getOffset());
		MAGNIFICATION.setValue(prefs, form.getMagnification());
		// The filter's high cutoff period is stored. getDataForm rebuilds a low-pass filter from
		// it only when it is positive.
		FILTER.setValue(prefs, form.getFilterDescriptor().getHighCutoffPeriod());
		MEAN_OFFSET.setValue(prefs, form.isMeanOffsetActive());
	}	
	private void setDeviceProperties(Preferences prefs, IDeviceProperties deviceProperties) {
		DEVICE_TYPE.setValue(prefs, deviceProperties.getKey());
		DEVICE_NAME.setValue(prefs, deviceProperties.getName());
		DEVICE_INTERVAL.setValue(prefs, deviceProperties.getSampleInterval());
	}
	/**
	 * Sets the DMC source properties for the source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @param dmcSrcProps the DMC source properties to be used.
	 * @param form the data form to be used.  If null, the DataForm.DMC_RAW is used.
	 */
	public void setDMCSourceProperties(int index, DmcSourceProperties dmcSrcProps, DataForm form) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		Preferences prefs = getSourcePreferences(index);
		PROPERTIES_TYPE.setValue(prefs, "dmc");
		SOURCE_ID.setValue(prefs, dmcSrcProps.getUniqueId());
		SOURCE_NAME.setValue(prefs, dmcSrcProps.getName());
		LOCATION.setValue(prefs, dmcSrcProps.getLocation());
		LATITUDE.setValue(prefs, dmcSrcProps.getLatitude());
		LONGITUDE.setValue(prefs, dmcSrcProps.getLongitude());
		setDeviceProperties(prefs, dmcSrcProps.getDeviceType());
		ELEVATION.setValue(prefs, dmcSrcProps.getElevation());
		DMC_NETWORK.setValue(prefs, dmcSrcProps.getNetworkCode());
		DMC_STATION.setValue(prefs, dmcSrcProps.getStationCode());
		DMC_CHANNEL.setValue(prefs, dmcSrcProps.getChannelCode());
		DMC_LOCATION.setValue(prefs, dmcSrcProps.getLocationCode());
		DMC_SLADDR.setValue(prefs, dmcSrcProps.getSladdr());
		DMC_WSDATASELECTBASEURL.setValue(prefs, dmcSrcProps.getWsDataselectBaseUrl());
		DMC_WSSTATIONBASEURL.setValue(prefs, dmcSrcProps.getWsStationBaseUrl());
		SCREENSHOT_INTERVAL.setValue(prefs, dmcSrcProps.getScreenShotInterval());
		BACKFILL.setValue(prefs, dmcSrcProps.getBackfill());
		setPassword(prefs, dmcSrcProps.getPassword());
		
		// A null form falls back to the DMC raw form. The data form is always written, replacing
		// any earlier one for this slot.
		if (form == null) {
			form = DataForm.DMC_RAW;
		}
		setDataForm(index, form);
	}	
	/**
	 * Sets the local source properties for the source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @param locSrcProps the local source properties to be used.
	 * @param form the data form to be used.  If null, the DataForm.JAMASEIS_RAW is used.
	 */
	public void setLocalSourceProperties(int index, LocalSourceProperties locSrcProps, DataForm form) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		Preferences prefs = getSourcePreferences(index);
		PROPERTIES_TYPE.setValue(prefs, "local");
		SOURCE_ID.setValue(prefs, locSrcProps.getUniqueId());
		SOURCE_NAME.setValue(prefs, locSrcProps.getName());
		LOCATION.setValue(prefs, locSrcProps.getLocation());
		LATITUDE.setValue(prefs, locSrcProps.getLatitude());
		LONGITUDE.setValue(prefs, locSrcProps.getLongitude());
		setDeviceProperties(prefs, locSrcProps.getDeviceType());
		ELEVATION.setValue(prefs, locSrcProps.getElevation());
		NETWORK_SEND.setValue(prefs, locSrcProps.isSendingData());
		SCREEN_SHOT.setValue(prefs, locSrcProps.isSendingScreenshots());
		SCREENSHOT_INTERVAL.setValue(prefs, locSrcProps.getScreenShotInterval());
		setPassword(prefs, locSrcProps.getPassword());
		COMMPORT.setValue(prefs, locSrcProps.getCommPort());

		ISerialProperties serialProperties = locSrcProps.getSerialProperties();

		STARTUPSTRING.setValue(prefs, serialProperties.getStartupString());
		SHUTDOWNSTRING.setValue(prefs, serialProperties.getShutdownString());
		ZEROVALUE.setValue(prefs, serialProperties.getZeroValue());	
		NUM_CHANNELS.setValue(prefs, serialProperties.getNumChannels());
		BAUD_RATE.setValue(prefs, serialProperties.getBaudRate());		
		// A null form falls back to the JAMASEIS raw form. The serial properties object must be
		// non-null.
		if (form == null) {
			form = DataForm.JAMASEIS_RAW;
		}
		setDataForm(index, form);
	}	
	/**
	 * Sets the remote source properties for the source at the specified index.
	 * @param index a source index (0 thru 5).
	 * @param remSrcProps the remote source properties to be used.
	 * @param form the data form to be used.  If null, the DataForm.REMOTE_RAW is used.
	 */
	public void setRemoteSourceProperties(int index, RemoteSourceProperties remSrcProps, DataForm form) {
		if ((index < 0) || (index >= 6)) {
			throw new IllegalArgumentException("index out of bounds: " + index);
		}		
		Preferences prefs = getSourcePreferences(index);
		PROPERTIES_TYPE.setValue(prefs, "remote");
		SOURCE_ID.setValue(prefs, remSrcProps.getUniqueId());
		SOURCE_NAME.setValue(prefs, remSrcProps.getName());
		LOCATION.setValue(prefs, remSrcProps.getLocation());
		LATITUDE.setValue(prefs, remSrcProps.getLatitude());
		LONGITUDE.setValue(prefs, remSrcProps.getLongitude());
		setDeviceProperties(prefs, remSrcProps.getDeviceType());
		ELEVATION.setValue(prefs, remSrcProps.getElevation());
		// The time offset passes through HelicorderDataSource.getTimeOffset before storing;
		// getRemoteSourceProperties reads the stored value back unchanged.
		TIME_OFFSET.setValue(prefs, HelicorderDataSource.getTimeOffset(remSrcProps.getTimeOffset()));
		// A null form falls back to the remote raw form.
		if (form == null) {
			form = DataForm.REMOTE_RAW;
		}
		setDataForm(index, form);
	}
	private boolean sourcePreferencesExists(int index) throws BackingStoreException {
		return srcPrefs.nodeExists("source" + index);
	}
}
