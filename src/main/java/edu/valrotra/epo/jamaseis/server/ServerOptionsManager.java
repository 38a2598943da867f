/*
 * Turns the server configuration file into typed settings with defaults and exposes them through
 * getters, some of which convert units. Each setting is registered with its key and default by a
 * field initializer. Java runs these before the constructor body, so every property exists before
 * load reads the file, and keys absent from the file keep their defaults. The static port defaults
 * are read during those initializers, so their setters only affect instances created afterwards.
 * Once loading is done, the constructor fetches the WebServicesPollingManager instance for these
 * options. A few interface methods return fixed values instead of file settings.
 */
package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.IConfigParams;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.PwUtilFns;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.property.BooleanPropertyValue;
import edu.valrotra.epo.jamaseis.property.BytePropertyValue;
import edu.valrotra.epo.jamaseis.property.FloatPropertyValue;
import edu.valrotra.epo.jamaseis.property.IntegerPropertyValue;
import edu.valrotra.epo.jamaseis.property.LongPropertyValue;
import edu.valrotra.epo.jamaseis.property.PropertyValue;
import edu.valrotra.epo.jamaseis.property.PropertyValuesFile;
import edu.valrotra.epo.jamaseis.property.StringPropertyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Handles server options.
 * 
 */
public final class ServerOptionsManager implements IConfigParams, Options, TextConstants, TimeConstants
{
    /**
     * Server config filename.
     */
    public static final String FILENAME = "server.cfg";
    
    
    /**
     * Read when an instance's fields are initialized; the retry delay default is also the fallback
     * in getDataLinkRetryDelay.
     */
    private static int datalinkretrydelayDefault = 5000;
    private static int jAmaseisPortNumDefault = 8080;
    private static int webserverPortNumdefault = 80;
    
    /**
     * Must be called before a ServerOptionsManager is constructed, because only later instances
     * read the new default.
     */
    public static void setPortNumDefault(int port)
    {
        jAmaseisPortNumDefault = port;
    }
    
    /**
     * Like setPortNumDefault, it changes only the default used by instances created after the
     * call.
     */
    public static void setWebserverPortNumdefault(int port)
    {
        webserverPortNumdefault = port;
    }
    
    private final Logger _aServerLogger = JamaseisLog.getLogger("server.serveroptionsmanager");
    
    /**
     * 17 is only the starting capacity; more properties are registered below, so the list grows as
     * they are added.
     */
    private final PropertyValuesFile _propertyValues = new PropertyValuesFile(_aServerLogger,
            new ArrayList<PropertyValue>(17));
    
    /**
     * add returns the registered value, which lets each field hold the same object that load later
     * fills from the file.
     */
    private final PropertyValue allowDeviceTypeMismatch = _propertyValues.add(new IntegerPropertyValue(
            "allowdevicetypemismatch", 0xFF));
    
    /**
     * Passed to ServerSocket as the maximum queue of pending connections.
     */
    private final PropertyValue backlog = _propertyValues.add(new IntegerPropertyValue("backlog", 1));
    
    private final PropertyValue databaseExpireDuration = _propertyValues.add(new LongPropertyValue(
            "databaseexpireduration", 900000L));
    
    private final PropertyValue databaseURL = _propertyValues.add(new StringPropertyValue("databaseurl", ""));
    
    private final PropertyValue dataLinkAddressText = _propertyValues.add(new StringPropertyValue("datalinkaddress",
            ""));
    
    private final PropertyValue dataLinkIOtimeout = _propertyValues.add(new IntegerPropertyValue("datalinkiotimeout",
            2000));
    
    private final PropertyValue dataLinkQueueSize = _propertyValues.add(new IntegerPropertyValue("datalinkqueuesize",
            4096));
    
    /**
     * Uses the static default, so a non-positive value loaded from the file is replaced again in
     * the getter.
     */
    private final PropertyValue dataLinkRetryDelay = _propertyValues.add(new IntegerPropertyValue("datalinkretrydelay",
            datalinkretrydelayDefault));
    
    /**
     * The default comes from JamaseisProperties when the field is initialized, not from a constant
     * here.
     */
    private final PropertyValue dmcBackFillAmount = _propertyValues.add(new LongPropertyValue("dmcbackfillamount",
            JamaseisProperties.getDmcDefaultBackfill()));
    
    private final PropertyValue downloadSite = _propertyValues.add(new StringPropertyValue("downloadsite",
            "http://www.valrotra.edu/hq/jamaseis/"));
    
    /**
     * Lazily filled by getenv, and not a registered property, so it never appears in the file or
     * in toString.
     */
    private Map<String, String> env;
    
    private final PropertyValue floatingPointPrecision = _propertyValues.add(new FloatPropertyValue(
            "floatingpointprecision", 0.01f));
    
    /**
     * The default is whatever jAmaseisPortNumDefault holds when this instance is created.
     */
    private final PropertyValue jamaseisPortNum = _propertyValues.add(new IntegerPropertyValue("jamaseisportnum",
            jAmaseisPortNumDefault));
    
    /**
     * An empty string means no file; getLeapSecondListFile turns that into null.
     */
    private final PropertyValue leapSecondListFile = _propertyValues.add(new StringPropertyValue("leapsecondlistfile",
            ""));
    
    private final PropertyValue leapSecondListFileURL = _propertyValues.add(new StringPropertyValue(
            "leapsecondlistfileurl", ""));
    
    private final PropertyValue logNetwork = _propertyValues.add(new BooleanPropertyValue("lognetwork", false));
    
    private final PropertyValue miniseedCodec = _propertyValues.add(new StringPropertyValue("miniseedcodec", "STEIM2"));
    
    private final PropertyValue miniseedDirectory = _propertyValues.add(new StringPropertyValue("miniseeddirectory",
            "miniseed/BUD"));
    
    /**
     * Public, unlike the other properties, and given in days; getMiniseedStoreMaxAge converts it
     * to milliseconds.
     */
    public final PropertyValue miniseedStoreMaxAgeDays = _propertyValues.add(new FloatPropertyValue(
            "miniseedstoremaxagedays", 7f));
    
    private final PropertyValue mseedindexScript = _propertyValues.add(new StringPropertyValue("mseedindexscript", ""));
    
    private final PropertyValue mseedindexTimeout = _propertyValues.add(new LongPropertyValue("mseedindextimeout",
            30000L));
    
    /**
     * Stored in minutes; the default of 24 × 60 = 1440 minutes becomes 86,400,000 ms in the
     * getter.
     */
    private final PropertyValue receiverBackFillAmount = _propertyValues.add(new IntegerPropertyValue(
            "receiverbackfillamount", 24 * 60));
    
    private final PropertyValue receiverKeepAliveSeconds = _propertyValues.add(new IntegerPropertyValue(
            "receiverkeepaliveseconds", 0));
    
    private final PropertyValue receiverSeedLinkAddress = _propertyValues.add(new StringPropertyValue(
            "receiverseedlinkaddress", ""));
    
    /**
     * Stored in minutes; the default of 60 becomes 3,600,000 ms in
     * getReceiverSeedLinkBackFillAmount.
     */
    private final PropertyValue receiverSeedLinkBackFillAmount = _propertyValues.add(new IntegerPropertyValue(
            "receiverseedlinkbackfillamount", 60));
    
    private final PropertyValue receiverSeedLinkMaxNumStreams = _propertyValues.add(new IntegerPropertyValue(
            "receiverseedlinkmaxnumstreams", 48));
    
    private final PropertyValue receiverSeedLinkTimeoutMinutes = _propertyValues.add(new IntegerPropertyValue(
            "receiverseedlinktimeoutminutes", 30));
    
    private final PropertyValue receiverSeedLinkTypes = _propertyValues.add(new StringPropertyValue(
            "receiverseedlinktypes", "DMC"));
    
    private final PropertyValue screenShotDirectory = _propertyValues.add(new StringPropertyValue("screenshotdirectory",
            "screenshots"));
    
    private final PropertyValue screenShotExpire = _propertyValues.add(new LongPropertyValue("screenshotexpire",
            1200000L));
    
    /**
     * Stored in minutes, converted to milliseconds the same way as the receiver back-fill.
     */
    private final PropertyValue senderBackFillAmount = _propertyValues.add(new IntegerPropertyValue(
            "senderbackfillamount", 24 * 60));
    
    /**
     * Held as a byte, so values loaded from the file are limited to the byte range.
     */
    private final PropertyValue senderSendDataPeriod = _propertyValues.add(new BytePropertyValue(
            "sendersenddataperiod", (byte) 1));
    
    private final PropertyValue streamsThreadsMax = _propertyValues.add(new IntegerPropertyValue("streamsthreadsmax",
            400));
    
    private final PropertyValue summaryUpdateInterval = _propertyValues.add(new IntegerPropertyValue(
            "summaryupdateinterval", 0));
    
    private final PropertyValue timeout = _propertyValues.add(new IntegerPropertyValue("timeout", 5000));
    
    private final PropertyValue webserverLogMsgIgnore = _propertyValues.add(new StringPropertyValue(
            "webserverlogmsgignore", ".*Illegal character.*"));
    
    /**
     * The default is whatever webserverPortNumdefault holds when this instance is created.
     */
    private final PropertyValue webserverPortNum = _propertyValues.add(new IntegerPropertyValue("webserverportnum",
            webserverPortNumdefault));
    
    private final PropertyValue webserverThreadsMax = _propertyValues.add(new IntegerPropertyValue(
            "webserverthreadsmax", 200));
    
    private final PropertyValue webServicesPollingInterval = _propertyValues.add(new IntegerPropertyValue(
            "webservicespollinginterval", 30));
    
    private final WebServicesPollingManager webServicesPollingManager;
    
    private final PropertyValue webServicesPollingPassword = _propertyValues.add(new StringPropertyValue(
            "webservicespollingpassword", ""));
    
    /**
     * The default is taken from PwUtilFns when each instance is initialized.
     */
    private final PropertyValue webServicesUsername = _propertyValues.add(new StringPropertyValue(
            "webservicesusername", PwUtilFns.getUsername()));
    
    private final PropertyValue whiteListFile = _propertyValues.add(new StringPropertyValue("whitelistfile",
            "whitelist.ips"));
    
    public ServerOptionsManager()
    {
        this(new File(FILENAME));
    }
    
    /**
     * A null file skips loading, leaving every property at its default.
     */
    public ServerOptionsManager(File file)
    {
        if (file != null)
        {
            _aServerLogger.info("Loading Server Options File");
            _propertyValues.load(file);
        }
        // Fetched after loading, so it receives this instance with the file values already
        // applied.
        webServicesPollingManager = WebServicesPollingManager.getInstance(this);
    }
    
    public int getBacklog()
    {
        return backlog.intValue();
    }
    
    public int getdAllowDeviceTypeMismatch()
    {
        return allowDeviceTypeMismatch.intValue();
    }
    
    public long getDatabaseExpireDuration()
    {
        return databaseExpireDuration.longValue();
    }
    
    public String getDatabaseURL()
    {
        return databaseURL.stringValue();
    }
    
    public String getDataLinkAddressText()
    {
        return dataLinkAddressText.stringValue();
    }
    
    public int getDataLinkIOtimeout()
    {
        return dataLinkIOtimeout.intValue();
    }
    
    public int getDataLinkQueueSize()
    {
        return dataLinkQueueSize.intValue();
    }
    
    /**
     * Zero or negative values fall back to the 5000 ms default; for example a file value of -1
     * yields 5000.
     */
    public int getDataLinkRetryDelay()
    {
        int value = dataLinkRetryDelay.intValue();
        if (value <= 0)
        {
            value = datalinkretrydelayDefault;
        }
        return value;
    }
    
    public long getDmcBackFillAmount()
    {
        return dmcBackFillAmount.longValue();
    }
    
    public String getDownloadSite()
    {
        return downloadSite.stringValue();
    }
    
    /**
     * The first call caches System.getenv(), and later calls return the same cached map.
     */
    public java.util.Map<String, String> getenv()
    {
        if (env == null)
        {
            env = System.getenv();
        }
        return env;
    }
    
    public float getFloatingPointPrecision()
    {
        return floatingPointPrecision.floatValue();
    }
    
    /**
     * Returns null instead of a File for an empty path, so callers must check for null.
     */
    public File getLeapSecondListFile()
    {
        if (leapSecondListFile.stringValue().isEmpty())
        {
            return null;
        }
        return new File(leapSecondListFile.stringValue());
    }
    
    public String getLeapSecondListFileURL()
    {
        return leapSecondListFileURL.stringValue();
    }
    
    @Override
    public String getMiniseedCodec()
    {
        return miniseedCodec.stringValue();
    }
    
    @Override
    public String getMiniseedDirectory()
    {
        return miniseedDirectory.stringValue();
    }
    
    public long getMiniseedStoreMaxAge()
    {
        // Days times 86,400,000 ms, computed in double and truncated; the default 7 gives
        // 604,800,000.
        return (long) (miniseedStoreMaxAgeDays.floatValue() * (24.0 * 60 * 60 * 1000));
    }
    
    public String getMseedindexScript()
    {
        return mseedindexScript.stringValue();
    }
    
    public long getMseedindexTimeout()
    {
        return mseedindexTimeout.longValue();
    }
    
    public int getPortNumber()
    {
        return jamaseisPortNum.intValue();
    }
    
    public long getReceiverBackFillAmount()
    {
        // The long literal makes the multiplication happen in long, so large minute counts do not
        // overflow int.
        return receiverBackFillAmount.intValue() * 60000L;
    }
    
    public int getReceiverKeepAliveSeconds()
    {
        return receiverKeepAliveSeconds.intValue();
    }
    
    public String getReceiverSeedLinkAddress()
    {
        return receiverSeedLinkAddress.stringValue();
    }
    
    public long getReceiverSeedLinkBackFillAmount()
    {
        return receiverSeedLinkBackFillAmount.intValue() * 60000L;
    }
    
    public int getReceiverSeedLinkMaxNumStreams()
    {
        return receiverSeedLinkMaxNumStreams.intValue();
    }
    
    public int getReceiverSeedLinkTimeoutMinutes()
    {
        return receiverSeedLinkTimeoutMinutes.intValue();
    }
    
    public String getReceiverSeedLinkTypes()
    {
        return receiverSeedLinkTypes.stringValue();
    }
    
    @Override
    public int getReconnectTime()
    {
        // Fixed at 15,000 ms; no property in the file changes it.
        return 15 * 1000;
    }
    
    @Override
    public String getScreenShotDirectory()
    {
        return screenShotDirectory.stringValue();
    }
    
    @Override
    public long getScreenShotExpire()
    {
        return screenShotExpire.longValue();
    }
    
    @Override
    public AddressInfo getSeedLinkAddress()
    {
        // Always null; this class configures no SeedLink address of its own.
        return null;
    }
    
    public long getSenderBackFillAmount()
    {
        // Minutes to milliseconds; the default 1440 gives 86,400,000.
        return senderBackFillAmount.intValue() * 60000L;
    }
    
    public byte getSenderSendDataPeriod()
    {
        return senderSendDataPeriod.byteValue();
    }
    
    @Override
    public AddressInfo getServerAddress()
    {
        // Always null, so connections built from these options receive a null server address.
        return null;
    }
    
    public int getStreamsThreadsMax()
    {
        return streamsThreadsMax.intValue();
    }
    
    public int getSummaryUpdateInterval()
    {
        return summaryUpdateInterval.intValue();
    }
    
    @Override
    public int getTimeout()
    {
        return timeout.intValue();
    }
    
    public String getWebserverLogMsgIgnore()
    {
        return webserverLogMsgIgnore.stringValue();
    }
    
    public int getWebserverPortNum()
    {
        return webserverPortNum.intValue();
    }
    
    public int getWebserverThreadsMax()
    {
        return webserverThreadsMax.intValue();
    }
    
    public int getWebServicesPollingInterval()
    {
        return webServicesPollingInterval.intValue();
    }
    
    public WebServicesPollingManager getWebServicesPollingManager()
    {
        return webServicesPollingManager;
    }
    
    public String getWebServicesPollingPassword()
    {
        return webServicesPollingPassword.stringValue();
    }
    
    public String getWebServicesUsername()
    {
        return webServicesUsername.stringValue();
    }
    
    public String getWhiteListFile()
    {
        return whiteListFile.stringValue();
    }
    
    @Override
    public boolean isLogNetwork()
    {
        return logNetwork.booleanValue();
    }
    
    @Override
    public String toString()
    {
        // Delegates to the property list, so only registered properties appear; env does not.
        return _propertyValues.toString();
    }
}
