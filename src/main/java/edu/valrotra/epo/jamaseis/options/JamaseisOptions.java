package edu.valrotra.epo.jamaseis.options;

import edu.valrotra.epo.jamaseis.UI.settings.StreamViewSettings;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.ObservableBasic;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.preference.PreferenceBoolean;
import edu.valrotra.epo.jamaseis.preference.PreferenceColor;
import edu.valrotra.epo.jamaseis.preference.PreferenceDouble;
import edu.valrotra.epo.jamaseis.preference.PreferenceInteger;
import edu.valrotra.epo.jamaseis.preference.PreferenceLong;
import edu.valrotra.epo.jamaseis.preference.PreferenceString;
import edu.valrotra.epo.jamaseis.preference.PreferenceValue;
import edu.valrotra.epo.jamaseis.prefs.PreferencesFactoryConst;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

import org.apache.logging.log4j.Logger;

/**
 * This final class is responsible for saving and loading user preferences.
 * <br/>
 * <br/>
 * 
 * This class is responsible for performing the following actions:
 * <ol>
 * <li>Loading and saving options (including setting default values for each
 * option).</li>
 * <li>Observing other objects further up the calling hierarchy (i.e. dependents
 * of this object). This provides a list of objects waiting to be notified when
 * options change.</li>
 * <li>Notifying observers of option changes.</li>
 * </ol>
 * The only instance of this class is managed internally, and can be accessed by
 * the following call:
 * <b>JamaseisOptions.getInstance()</b>
 * 
 * <br />
 * <br />
 * 
 * An updating protocol is used, using the abstractions of the Observer/Updater
 * interface pattern as defined by the Java api.
 */
public final class JamaseisOptions extends ObservableBasic implements Options, PreferencesFactoryConst, TextConstants,
        TimeConstants
{
    /**
     * The names of the Java logical fonts that need no font file.
     */
    public static final String[] JAVA_DEFAULT_FONTS = {
        "Serif", // TimesRoman
        "SansSerif" // Helvetica
    };

    /**
     * Different types of updates the <code>Updater</code> may return when
     * <code>update()</code> is called.
     */
    public enum UpdateType
    {
        /**
         * All updates.
         */
        ALL,

        /**
         * Event View Update.
         */
        EVENTVIEWSETTINGS,

        /**
         * Computer Location Change.
         */
        LOCATIONCHANGE,

        /**
         * Network Protocol Logging.
         */
        LOGGEDNETWORKPROTOCOL,

        /**
         * Network Settings Update.
         */
        NETWORKSETTINGS,

        /**
         * Station Plot Settings Update for every station.
         */
        PLOTSETTINGS,

        /**
         * Stream View Update.
         */
        STREAMVIEWSETTINGS
    };

    /**
     * Must stay above every createPreference call. Static fields initialize in textual order, so a
     * preference declared before this list would be added to a null list. Every preference
     * registered here is what resetToDefaults resets and what main can look up by key.
     */
    private static final List<PreferenceValue<?>> _preferenceValues = new ArrayList<PreferenceValue<?>>();

    private static final PreferenceColor AXISBGCOLOR =
            createPreferenceColor("axisBGColor", Color.LIGHT_GRAY);

    private static final PreferenceColor AXISCOLOR =
            createPreferenceColor("axisColor", Color.BLACK);

    private static final PreferenceDouble COMPUTERLATITUDE =
            createPreferenceDouble("computerLatitude", 0.0d); // TO DO: need better default value for latitude
    
    private static final PreferenceString COMPUTERLOCATION =
            createPreferenceString("computerLocation", ""); // TO DO: need better default value that's server agnostic

    private static final PreferenceDouble COMPUTERLONGITUDE =
            createPreferenceDouble("computerLongitude", 0.0d); // TO DO: need better default value for longitude

    private static final PreferenceBoolean DAILYVERSIONCHECK =
            createPreferenceBoolean("dailyVersionCheck", true);

    private static final PreferenceDouble DATA_MAX_AGE_DAYS =
            createPreferenceDouble("dataMaxAgeDays", 0.0d);

    private static final PreferenceString DATALOCATION =
            createPreferenceString("dataLocation", getDefaultDataLocation());

    private static final PreferenceString DELETEOLDDATATYPE =
            createPreferenceString("deleteolddatatype", StreamViewSettings.DELETE_OLD_DATA_OPTION_DEFAULT.name());

    private static final PreferenceBoolean DELETESENTDATA =
            createPreferenceBoolean("deleteSentData", false);

    private static final PreferenceBoolean DISABLEGLOBE =
            createPreferenceBoolean("disableGlobe", UtilFns.checkJavaSpecificationVersionNumber(9));

    private static final PreferenceBoolean DISABLESERIAL =
            createPreferenceBoolean("disableSerial", false);

    private static final PreferenceBoolean DISPLAYGLOBE =
            createPreferenceBoolean("displayGlobe", true);

    private static final PreferenceInteger DMCRECVSEEDLINK =
            createPreferenceInteger("dmcRecvSeedlink", 0);

    private static final PreferenceBoolean FIRSTOPEN =
            createPreferenceBoolean("isFirstOpen", false);

    private static final PreferenceString FONTNAME =
            createPreferenceString("fontName", JAVA_DEFAULT_FONTS[0]);

    private static final PreferenceInteger FONTSIZE =
            createPreferenceInteger("fontSize", 12);

    private static final PreferenceInteger FONTSIZE_STREAM_VIEW =
            createPreferenceInteger("fontSizeStreamView", 12);

    private static final PreferenceBoolean FTPANONYMOUSLOGIN =
            createPreferenceBoolean("ftpAnonymousLogin", true);

    private static final PreferenceString FTPPASSWORD =
            createPreferenceString("ftpPassword", "", false);

    private static final PreferenceBoolean FTPSERVERENABLE =
            createPreferenceBoolean("ftpServerEnable", false);

    private static final PreferenceString FTPSERVERNAME =
            createPreferenceString("ftpServerName", ""); // TO DO: need better default value that's server agnostic

    private static final PreferenceString FTPUSERNAME =
            createPreferenceString("ftpUserName", ""); // TO DO: need better default value that's server agnostic

    private static final PreferenceString FTPWORKINGDIRECTORY =
            createPreferenceString("ftpWorkingDirectory", ""); // TO DO: need better default value that's server agnostic

    private static final PreferenceBoolean FULLSCREENDISPLAY =
            createPreferenceBoolean("fulScreenDisplay", true);

    private static final Logger logger =
            JamaseisLog.getLogger(JamaseisOptions.class);

    private static final PreferenceBoolean LOGNETWORK =
            createPreferenceBoolean("logNetwork", false);

    private static final PreferenceLong LOWDISKSPACE =
            createPreferenceLong("lowDiskSpace", 256000000l);

    private static final PreferenceString MAPQUALITY =
            createPreferenceString("mapQuality", "satellite");

    private static final PreferenceColor MARKERCOLOR =
            createPreferenceColor("markerColor", Color.RED);

    private static final PreferenceBoolean MOUSELOCATIONDISPLAYED =
            createPreferenceBoolean("mouseLocationDisplayed", true);

    private static final PreferenceBoolean MULTICOMPONENTENABLED =
            createPreferenceBoolean("multiComponentEnabled", false);

    private static final PreferenceBoolean NAVBUTTONSDISPLAYED =
            createPreferenceBoolean("navButtonDisplayed", true);

    private static final PreferenceInteger NUMLINES =
            createPreferenceInteger("numLines", 8);

    private static Color PANEL_BACKGROUND_COLOR = Color.white;

    private static Color PANEL_FOREGROUND_COLOR = Color.black;

    private static final PreferenceColor PLOTBGCOLOR =
            createPreferenceColor("plotBGColor", Color.WHITE);

    private static final PreferenceColor PLOTCOLOR =
            createPreferenceColor("plotColor", Color.BLACK);

    /**
     * Six per-index colors, stored under the keys plotColor0 to plotColor5 and all defaulting to
     * null, so an unset one follows the general plot color. Like every other preference, they are
     * registered in the list.
     */
    private static final PreferenceColor[] PLOTCOLORS;
    static
    {
        PLOTCOLORS = new PreferenceColor[6];
        for (int helicorderIndex = 0; helicorderIndex < PLOTCOLORS.length; helicorderIndex++)
        {
            final PreferenceColor plotColor =
                    createPreferenceColor("plotColor" + helicorderIndex, null);
            PLOTCOLORS[helicorderIndex] = plotColor;
        }
    }

    private static final PreferenceBoolean PLOTCOLORSCREENSHOTS =
            createPreferenceBoolean("plotcolorscreenshots", false);

    private static final PreferenceBoolean PLOTCOLORSOURCE =
            createPreferenceBoolean("plotcolorsource", false);

    private static final PreferenceColor PLOTDATETEXTCOLOR =
            createPreferenceColor("plotDateTextColor", Color.BLUE);

    private static final PreferenceColor PLOTZEROLINECOLOR =
            createPreferenceColor("plotZeroLineColor", Color.BLUE);

    private static final PreferenceInteger RECONNECTTIME =
            createPreferenceInteger("reconnectTime", 15000);

    private static final PreferenceString SACFILELOCATION =
            createPreferenceString("sacFileLocation", System.getProperty("user.home"));

    private static final PreferenceString SCREEN_SIZE_INFO =
            createPreferenceString("screenSizeInfo", "");

    private static final PreferenceString SEEDLINKADDRESS =
            createPreferenceString("seedlinkaddress", SEEDLINKADDRESSDEFAULT
                    .getText());

    private static final PreferenceColor SELECTIONCOLOR =
            createPreferenceColor("selectionColor", new Color(255, 255, 0, 125));

    public static final String[] SERVER_ADDRESS_TEXT_VALUES = {
        "jamaseis.valrotra.edu",
        "http://jamaseis.valrotra.edu"
    };

    /**
     * Must be declared before SERVERADDRESS, whose default text is read from it during static
     * initialization. The first entry of SERVER_ADDRESS_TEXT_VALUES is passed as the fallback
     * text.
     */
    public static final AddressInfo SERVERADDRESSDEFAULT =
            getServerAddress(JamaseisProperties.getProperty(
                    JamaseisProperties.Key.JAMASEIS_SERVERADDRESSDEFAULT,
                    SERVER_ADDRESS_TEXT_VALUES[0]));

    private static final PreferenceString SERVERADDRESS =
            createPreferenceString("serveraddress", SERVERADDRESSDEFAULT
                    .getText());

    private static final PreferenceBoolean STATIONINFODISPLAYED =
            createPreferenceBoolean("stationInfoDisplayed", true);

    /**
     * Depends on FONTSIZE being initialized above, so its size is 12. STATION_FONT and the stream
     * view font take their family from this font.
     */
    private static final Font SYSTEM_DEFAULT_FONT = new Font("SansSerif",
            Font.PLAIN, FONTSIZE.getDefaultValue());

    private static final Font STATION_FONT;
    static
    {
        STATION_FONT = new Font(SYSTEM_DEFAULT_FONT.getFontName(), Font.BOLD,
                24);
    }

    private static final PreferenceInteger TICKLENGTH =
            createPreferenceInteger("tickLength", 7);

    private static final PreferenceInteger TIMEOUT =
            createPreferenceInteger("timeout", 60000);

    private static final PreferenceInteger TIMEPERLINE =
            createPreferenceInteger("timePerLine", 60);

    private static final PreferenceBoolean UNAVAILABLESTREAMSDISPLAY =
            createPreferenceBoolean("unavailableStreamsDisplay", false);

    private static final PreferenceBoolean UNCAUGHTEXCEPTIONS =
            createPreferenceBoolean("uncaughtExceptions", true);

    private static final PreferenceInteger UPDATES_TIMEOUT =
            createPreferenceInteger("updatesTimeout", 0);

    // TO DO: make this on by default if possible
    private static final PreferenceBoolean USELOCATIONAWARENESS =
            createPreferenceBoolean("userLocationAwareness", false);

    /**
     * This preference has no default, so getVersion returns null until updateVersion stores one.
     */
    private static final PreferenceString VERSION =
            createPreferenceString("version", null);

    private static final PreferenceString WSDATASELECTBASEURL =
            createPreferenceString("wsDataselectBaseUrl", "");

    private static final PreferenceString WSPOLLINGPASSWORD =
            createPreferenceString("wspollingpassword", "");

    private static final PreferenceString WSPOLLINGUSERNAME =
            createPreferenceString("wspollingusername", "");

    private static final PreferenceString WSSTATIONBASEURL =
            createPreferenceString("wsStationBaseUrl", "");

    /**
     * This method creates a boolean preference value, where the preference name
     * is identical to the key, and automatically adds it to a list of
     * preference values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceBoolean createPreferenceBoolean(String key,
            boolean def)
    {
        final PreferenceBoolean pref = new PreferenceBoolean(key, def);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * This method creates a Color preference value, where the preference name
     * is identical to the key, and automatically adds it to a list of
     * preference values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceColor createPreferenceColor(String key, Color def)
    {
        final PreferenceColor pref = new PreferenceColor(key, def);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * This method creates a double preference value, where the preference name
     * is identical to the key, and automatically adds it to a list of
     * preference values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceDouble createPreferenceDouble(String key, double def)
    {
        final PreferenceDouble pref = new PreferenceDouble(key, def);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * This method creates an integer preference value, where the preference name
     * is identical to the key, and automatically adds it to a list of
     * preference values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceInteger createPreferenceInteger(String key, int def)
    {
        final PreferenceInteger pref = new PreferenceInteger(key, def);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * This method creates a long preference value, where the preference name is
     * identical to the key, and automatically adds it to a list of preference
     * values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceLong createPreferenceLong(String key, long def)
    {
        final PreferenceLong pref = new PreferenceLong(key, def);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * This method creates a string preference value, where the preference name
     * is identical to the key, and automatically adds it to a list of
     * preference values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceString createPreferenceString(String key, String def)
    {
        final PreferenceString pref = new PreferenceString(key, def);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * This method creates a string preference value, where the preference name
     * is identical to the key, and automatically adds it to a list of
     * preference values.
     * 
     * @param key the key for the preference value.
     * @param def the default value.
     * @return an instance of a preference key.
     */
    private static PreferenceString createPreferenceString(String key,
            String def, boolean b)
    {
        final PreferenceString pref = new PreferenceString(key, def, b);
        _preferenceValues.add(pref);
        return pref;
    }

    /**
     * Prefers the directory named by java.util.prefs.userRoot when it can be written to; canWrite
     * is also false for a path that does not exist. Otherwise it uses a jamaseisData folder under
     * the user home.
     */
    private static String getDefaultDataLocation()
    {
        // Default data location
        String s = System.getProperty("java.util.prefs.userRoot");
        if (!UtilFns.isEmpty(s))
        {
            final File file = new File(s);
            if (!file.canWrite()) s = "";
        }
        else
        {
            s = "";
        }
        if (UtilFns.isEmpty(s)) s = System.getProperty("user.home")
                + "/jamaseisData/";
        // The path always ends with a separator, because getDataLocationDirPath(Object...) appends
        // child names straight onto it.
        if (!s.endsWith(File.separator)) s += File.separatorChar;
        return s;
    }

    /**
     * Allows access to the single instance of this class.<br/>
     * 
     * @return the single instance of this object.
     */
    public static JamaseisOptions getInstance()
    {
        return JamaseisOptionsHolder.theInstance;
    }

    public static AddressInfo getServerAddress(String s)
    {
        return new AddressInfo(s, 8080, 80);
    }

    /**
     * Command-line access to the stored options. "key" prints the value, "key=value" stores it,
     * and "key=[NULL]" removes it. Keys match case-insensitively and are logged in their declared
     * spelling. Changes made here bypass updateVersion and observer notification.
     */
    public static void main(String[] args)
    {
        JamaseisLog.configureLogger();
        final JamaseisOptions options = getInstance();
        final Logger logger = JamaseisLog.getLogger(JamaseisOptions.class);
        for (String arg : args)
        {
            String key;
            String value;
            // Splits at the first '=', so values may themselves contain '='. For example,
            // "fontsize=14" sets fontSize to "14".
            final int index = arg.indexOf('=');
            if (index == -1)
            {
                key = arg;
                value = null;
            }
            else
            {
                key = arg.substring(0, index);
                value = arg.substring(index + 1);
            }
            boolean found = false;
            for (PreferenceValue<?> pref : _preferenceValues)
            {
                // The first matching key wins, and the loop stops at the break below.
                if (!pref.getKey().equalsIgnoreCase(key)) continue;
                key = pref.getKey();
                found = true;
                if (value == null)
                {
                    // "[NULL]" is given as the fallback text, the same marker that requests
                    // removal below.
                    value = pref.getValueAsText(options.prefs, "[NULL]");
                    logger.info("{}={}", key, value);
                }
                else if ("[NULL]".equals(value))
                {
                    options.prefs.remove(key);
                    logger.info("removed {}", key);
                }
                else
                {
                    pref.setValueAsText(options.prefs, value);
                    logger.info("set {}={}", key, value);
                }
                break;
            }
            if (!found)
            {
                logger.warn("could not find option for key ({})", key);
            }
        }
    }

    private final String currentVersionText;

    private Font currFont;

    private final File dataLocationDir;

    private final String dataLocationDirPath;

    private Font fontStreamView;

    private Preferences prefs;

    private final String startVersionText;

    private final File supportedDvicesDirectory;

    /**
     * Constructor. Loads the stored options.<br/>
     * Only called once internally.<br/>
     * Caller should call <code>getInstance()</code> to access the single
     * instance of the <code>JamaseisOptions</code> class instead.
     */
    private JamaseisOptions()
    {
        // Must be assigned before updateVersion is called (also by resetToDefaults below), since
        // updateVersion compares the stored version against it.
        currentVersionText = VersionManager.getVersionManager()
                .getVersionInformation().getVersion();

        if (JamaseisProperties
                .isPropertyTrue(JamaseisProperties.Key.JAMASEIS_RESET_TO_DEFAULTS))
        {
            resetToDefaults();
        }
        else
        {
            setPrefs();
        }

        // The property forces the globe off and writes true into the stored preference, overriding
        // any saved choice.
        if (JamaseisProperties
                .isPropertyTrue(JamaseisProperties.Key.JAMASEIS_DISABLEGLOBE))
        {
            DISABLEGLOBE.setValue(prefs, Boolean.TRUE);
        }

        // Needs prefs already loaded. A missing font file also resets the stored font name as a
        // side effect.
        setCurrFont();

        setFontStreamView();

        // Set up panel colors here, then pass into Panels
        UIManager.put("Panel.background", PANEL_BACKGROUND_COLOR);
        UIManager.put("Panel.foreground", PANEL_FOREGROUND_COLOR);

        // Read once here. The fields are final, so a location stored later through
        // setDataLocationSetting takes effect only when a new instance is built, that is, on the
        // next start.
        String s = getPrefsString(DATALOCATION);
        dataLocationDirPath = s;
        dataLocationDir = new File(s);
        
        // Relative to the working directory: devices/supported.
        supportedDvicesDirectory = new File("devices"
                + File.separatorChar + "supported");

        // First run: the start version equals the current one, and the first-open flag is raised
        // except when headless. Any stored anonymous-login value is removed so it reads as its
        // default true. The store is then marked configured so this branch does not run again.
        if (JamaseisPreferences.isConfigured(prefs))
        {
            startVersionText = getPrefsString(VERSION);
            // A configured store without a version gets the current version written, but the start
            // version stays empty.
            if (UtilFns.isEmpty(startVersionText))
                updateVersion();
        }
        else
        {
            startVersionText = currentVersionText;
            updateVersion();
            if (!UtilFns.isHeadless()) setPrefsBoolean(FIRSTOPEN, true);
            prefs.remove(FTPANONYMOUSLOGIN.getKey());
            JamaseisPreferences.setConfigured(prefs);
        }
    }

    public Color getAxisBGColor()
    {
        return getPrefsColor(AXISBGCOLOR);
    }

    public Color getAxisColor()
    {
        return getPrefsColor(AXISCOLOR);
    }

    public double getComputerLatitude()
    {
        return getPrefsDouble(COMPUTERLATITUDE);
    }

    public String getComputerLocation()
    {
        return getPrefsString(COMPUTERLOCATION);
    }

    public double getComputerLongitude()
    {
        return getPrefsDouble(COMPUTERLONGITUDE);
    }

    /**
     * Allows access to the directory used to place data output.
     * 
     * @return the directory used to place data output.
     */
    public File getDataLocation()
    {
        return dataLocationDir;
    }

    public File getDataLocation(String child)
    {
        return new File(dataLocationDir, child);
    }

    /**
     * Allows access to the path of the directory used to place data output.
     * 
     * @return the path of the directory used to place data output.
     */
    public String getDataLocationDirPath()
    {
        return dataLocationDirPath;
    }

    /**
     * Appends each child followed by a separator. With '/' as separator, children "NET" and "STA"
     * give the base path plus "NET/STA/". No children returns the base path, and a null child
     * throws NullPointerException.
     */
    public String getDataLocationDirPath(Object... children)
    {
        final StringBuilder sb = new StringBuilder(dataLocationDirPath);
        for (Object child : children)
        {
            sb.append(child.toString());
            sb.append(File.separatorChar);
        }
        return sb.toString();
    }

    public double getDataMaxAgeDays()
    {
        return getPrefsDouble(DATA_MAX_AGE_DAYS);
    }

    /**
     * An unknown or missing stored name falls back to the default rather than failing.
     */
    public StreamViewSettings.DeleteOldDataType getDeleteOldDataType()
    {
        final String s = getPrefsString(DELETEOLDDATATYPE);
        StreamViewSettings.DeleteOldDataType deleteOldDataType = null;
        if (s != null)
        {
            try
            {
                deleteOldDataType = StreamViewSettings.DeleteOldDataType.valueOf(s);
            }
            catch (IllegalArgumentException ex)
            {
                // unknown stored value, the default is used
            }
        }
        if (deleteOldDataType == null)
        {
            deleteOldDataType = StreamViewSettings.DELETE_OLD_DATA_OPTION_DEFAULT;
        }
        return deleteOldDataType;
    }

    public int getDmcRecvSeedLink()
    {
        return getPrefsInt(DMCRECVSEEDLINK);
    }

    public Font getFont()
    {
        return currFont;
    }

    public String getFontName()
    {
        return getPrefsString(FONTNAME);
    }

    public Font getFontStreamView()
    {
        return fontStreamView;
    }

    public String getFTPPassword()
    {
        return getPrefsString(FTPPASSWORD);
    }

    public boolean getFTPServerEnable()
    {
        return getPrefsBoolean(FTPSERVERENABLE);
    }

    public String getFTPServerName()
    {
        return getPrefsString(FTPSERVERNAME);
    }

    public String getFTPUserName()
    {
        return getPrefsString(FTPUSERNAME);
    }

    public String getFTPWorkingDirectory()
    {
        return getPrefsString(FTPWORKINGDIRECTORY);
    }

    public long getLowDiskSpace()
    {
        return getPrefsLong(LOWDISKSPACE);
    }

    public String getMapQuality()
    {
        return getPrefsString(MAPQUALITY);
    }

    public Color getMarkerColor()
    {
        return getPrefsColor(MARKERCOLOR);
    }

    public int getNumLines()
    {
        return getPrefsInt(NUMLINES);
    }

    public Color getPanelBGColor()
    {
        return PANEL_BACKGROUND_COLOR;
    }

    public Color getPanelFGColor()
    {
        return PANEL_FOREGROUND_COLOR;
    }

    public Color getPlotBGColor()
    {
        return getPrefsColor(PLOTBGCOLOR);
    }

    public Color getPlotColor()
    {
        return getPrefsColor(PLOTCOLOR);
    }

    /**
     * Out-of-range indices and a disabled per-index source both fall back to the general plot
     * color, as does a null stored color.
     */
    public Color getPlotColor(int helicorderIndex)
    {
        if (helicorderIndex < 0 || helicorderIndex >= PLOTCOLORS.length
                || !getPlotColorSource())
            return getPlotColor();

        final PreferenceColor plotColor = PLOTCOLORS[helicorderIndex];
        Color color = getPrefsColor(plotColor);
        if (color == null)
            color = getPlotColor();
        return color;
    }

    public boolean getPlotColorScreenshots()
    {
        return getPrefsBoolean(PLOTCOLORSCREENSHOTS);
    }

    public boolean getPlotColorSource()
    {
        return getPrefsBoolean(PLOTCOLORSOURCE);
    }

    public Color getPlotDateTextColor()
    {
        return getPrefsColor(PLOTDATETEXTCOLOR);
    }

    public Color getPlotZeroLineColor()
    {
        return getPrefsColor(PLOTZEROLINECOLOR);
    }

    public Preferences getPrefs()
    {
        return prefs;
    }

    private boolean getPrefsBoolean(PreferenceBoolean pref)
    {
        return pref.getValue(prefs).booleanValue();
    }

    private Color getPrefsColor(PreferenceColor pref)
    {
        return pref.getValue(prefs);
    }

    private double getPrefsDouble(PreferenceDouble pref)
    {
        return pref.getValue(prefs).doubleValue();
    }

    private int getPrefsInt(PreferenceInteger pref)
    {
        return pref.getValue(prefs).intValue();
    }

    private long getPrefsLong(PreferenceLong pref)
    {
        return pref.getValue(prefs).longValue();
    }

    private String getPrefsString(PreferenceString pref)
    {
        return pref.getValue(prefs);
    }

    @Override
    public int getReconnectTime()
    {
        return getPrefsInt(RECONNECTTIME);
    }

    public String getSacFileLocation()
    {
        return getPrefsString(SACFILELOCATION);
    }

    public String getScreenSizeInfo()
    {
        return getPrefsString(SCREEN_SIZE_INFO);
    }

    @Override
    public AddressInfo getSeedLinkAddress()
    {
        final String sladdr = getPrefsString(SEEDLINKADDRESS);
        // Text equal to the default returns the shared default instance. Other text is parsed by
        // SeedLinkClient with 18000 passed along.
        if (SEEDLINKADDRESSDEFAULT.getText().equals(sladdr))
            return SEEDLINKADDRESSDEFAULT;
        return SeedLinkClient.getSeedLinkAddress(sladdr, 18000);
    }

    public Color getSelectionColor()
    {
        return getPrefsColor(SELECTIONCOLOR);
    }

    @Override
    public AddressInfo getServerAddress()
    {
        final String s = getPrefsString(SERVERADDRESS);
        // Text equal to the default returns the shared default instance. Other text builds a new
        // AddressInfo.
        if (SERVERADDRESSDEFAULT.getText().equals(s))
            return SERVERADDRESSDEFAULT;
        return getServerAddress(s);
    }

    public String getStartVersion()
    {
        return startVersionText;
    }

    public Font getStationFont()
    {
        return STATION_FONT;
    }

    public File getSupportedDevicesDirectory()
    {
        return supportedDvicesDirectory;
    }

    public Font getSystemDefaultFont()
    {
        return SYSTEM_DEFAULT_FONT;
    }

    public int getTickLength()
    {
        return getPrefsInt(TICKLENGTH);
    }

    @Override
    public int getTimeout()
    {
        return getPrefsInt(TIMEOUT);
    }

    /**
     * Stored values outside 1 to 60 read as 60, not as the nearest bound: 0 and 90 both give 60.
     * The setter stores any value unchanged.
     */
    public int getTimePerLine()
    {
        int timePerLine = getPrefsInt(TIMEPERLINE);
        if (timePerLine < 1 || timePerLine > 60)
            timePerLine = 60;
        return timePerLine;
    }

    public int getUpdatesTimeout()
    {
        return getPrefsInt(UPDATES_TIMEOUT);
    }

    public boolean getUseComputerLocation()
    {
        return getPrefsBoolean(USELOCATIONAWARENESS);
    }

    public String getVersion()
    {
        return getPrefsString(VERSION);
    }

    public String getWebServicesDataselectBaseUrl()
    {
        return getPrefsString(WSDATASELECTBASEURL);
    }

    public String getWebServicesPollingPassword()
    {
        return getPrefsString(WSPOLLINGPASSWORD);
    }

    public String getWebServicesPollingUsername()
    {
        return getPrefsString(WSPOLLINGUSERNAME);
    }

    public String getWebServicesStationBaseUrl()
    {
        return getPrefsString(WSSTATIONBASEURL);
    }

    public boolean isDailyVersionCheck()
    {
        return getPrefsBoolean(DAILYVERSIONCHECK);
    }

    public boolean isDefaultFTPServerName()
    {
        return FTPSERVERNAME.isDefaultValue(prefs);
    }

    public boolean isDeleteSentData()
    {
        return getPrefsBoolean(DELETESENTDATA);
    }

    public boolean isDisableGlobe()
    {
        return getPrefsBoolean(DISABLEGLOBE);
    }

    public boolean isDisableSerial()
    {
        return getPrefsBoolean(DISABLESERIAL);
    }

    public boolean isDisplayGlobe()
    {
        return getPrefsBoolean(DISPLAYGLOBE);
    }

    public boolean isFirstOpen()
    {
        return getPrefsBoolean(FIRSTOPEN);
    }

    public boolean isFullScreenDisplay()
    {
        return getPrefsBoolean(FULLSCREENDISPLAY);
    }

    @Override
    public boolean isLogNetwork()
    {
        return getPrefsBoolean(LOGNETWORK);
    }

    public boolean isMouseLocationDisplayed()
    {
        return getPrefsBoolean(MOUSELOCATIONDISPLAYED);
    }

    public boolean isMultiComponentEnabled()
    {
        return getPrefsBoolean(MULTICOMPONENTENABLED);
    }

    public boolean isNavButtonsDisplayed()
    {
        return getPrefsBoolean(NAVBUTTONSDISPLAYED);
    }

    public boolean isStationInfoDisplayed()
    {
        return getPrefsBoolean(STATIONINFODISPLAYED);
    }

    public boolean isUnavailableStreamsDisplayed()
    {
        return getPrefsBoolean(UNAVAILABLESTREAMSDISPLAY);
    }

    public boolean isUncaughtExceptionsDisplayed()
    {
        return getPrefsBoolean(UNCAUGHTEXCEPTIONS);
    }

    /**
     * Returns the named font, read from its ttf file unless it is one of the
     * default Java fonts.
     * 
     * @param fileName The name of the font to read in.
     * @param fontSize The size of the font.
     * @return the font, or the system default font if it could not be read.
     */
    private Font readFontFile(String fileName, int fontSize)
    {
        // Logical font names are created directly by name, and only other names need a font file.
        // The comparison is case-sensitive.
        for (String fontName : JAVA_DEFAULT_FONTS)
        {
            if (fontName.equals(fileName)) // Font name matches default Java font
                return new Font(fontName, Font.PLAIN, fontSize);
        }
        try
        {
            // The path is relative to the working directory; a font name "Foo" reads
            // "Fonts/Foo.ttf". Multiplying by 1.0f selects deriveFont(float size); deriveFont(int)
            // would set the style instead.
            final File tempFile = new File("Fonts/" + fileName + ".ttf");
            return Font.createFont(Font.TRUETYPE_FONT, tempFile).deriveFont(
                    fontSize * 1.0f);
        }
        catch (FontFormatException me)
        {
            logger
                    .warn("Previously saved font could not be found, reverting to default");
            // Clearing the stored name makes later starts use the default font instead of failing
            // again. The returned fallback keeps the default size of 12, not fontSize.
            reset(FONTNAME);
        }
        catch (IOException e)
        {
            logger
                    .warn("Previously saved font could not be found, reverting to default");
            reset(FONTNAME);
        }
        return SYSTEM_DEFAULT_FONT;
    }

    /**
     * This method will reset the preference value to its default value.
     * 
     * @param pref the preference value.
     */
    private void reset(PreferenceValue<?> pref)
    {
        pref.reset(prefs);
    }

    /**
     * Resets all options except the data location to their default values.
     */
    public void resetToDefaults()
    {
        setPrefs();
        // DATALOCATION is skipped, so the data directory survives a reset.
        for (PreferenceValue<?> pref : _preferenceValues)
        {
            if (pref == DATALOCATION)
                continue;
            reset(pref);
        }
        // After the loop, so the fonts are built from the reset keys.
        setCurrFont();
        setFontStreamView();
        // Marks the store configured so the next constructor does not treat it as a first run;
        // observers then get an ALL notice.
        JamaseisPreferences.setConfigured(prefs);
        updateVersion(UpdateType.ALL);
    }

    /**
     * Sets and writes out the new colors.
     * 
     * @param bg The new color to set.
     */
    public void setAxisBGColor(Color bg)
    {
        setPrefsColor(AXISBGCOLOR, bg);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setAxisColor(Color bg)
    {
        setPrefsColor(AXISCOLOR, bg);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * Storing a location also switches location awareness on.
     */
    public void setComputerLocation(String computerLocation, double latitude,
            double longitude)
    {
        setPrefsBoolean(USELOCATIONAWARENESS, true);
        setPrefsString(COMPUTERLOCATION, computerLocation);
        setPrefsDouble(COMPUTERLATITUDE, latitude);
        setPrefsDouble(COMPUTERLONGITUDE, longitude);
        updateVersion(UpdateType.LOCATIONCHANGE);
    }

    /**
     * Sets the current font based on the font name and size variables.
     */
    private final void setCurrFont()
    {
        // Reads the stored name and size. readFontFile may reset the stored name.
        this.currFont = readFontFile(getPrefsString(FONTNAME),
                getPrefsInt(FONTSIZE));
    }

    public void setDailyVersionCheck(boolean toSet)
    {
        setPrefsBoolean(DAILYVERSIONCHECK, toSet);
        updateVersion(null);
    }

    /**
     * Sets and writes out the data location directory.
     * 
     * @param location The new file location path <code>String</code>.
     */
    public void setDataLocationSetting(String location)
    {
        // Adds a trailing separator, matching the form getDefaultDataLocation produces. A null
        // location throws NullPointerException. The running instance keeps its old directory.
        if (!location.endsWith(File.separator)) location += File.separatorChar;
        setPrefsString(DATALOCATION, location);
        updateVersion(null);
    }

    public void setDataMaxAgeDays(double value)
    {
        setPrefsDouble(DATA_MAX_AGE_DAYS, value);
        updateVersion(null);
    }

    public void setDeleteOldDataType(StreamViewSettings.DeleteOldDataType deleteOldDataType)
    {
        setPrefsString(DELETEOLDDATATYPE, deleteOldDataType.name());
        updateVersion(null);
    }

    /**
     * Used to set default value before the initial value has been set
     * 
     * @param b Sets the new default value
     */
    public void setDeleteSentDataDefault(boolean b)
    {
        // Changes the default on the shared static preference. Nothing is stored and no observer
        // is notified.
        DELETESENTDATA.setDefaultValue(b);
    }

    public void setDisableGlobe(boolean disableGlobe)
    {
        setPrefsBoolean(DISABLEGLOBE, disableGlobe);
        updateVersion(null);
    }

    public void setDisableSerial(boolean disableSerial)
    {
        setPrefsBoolean(DISABLESERIAL, disableSerial);
        updateVersion(null);
    }

    public void setDisplayGlobe(boolean displayGlobe)
    {
        setPrefsBoolean(DISPLAYGLOBE, displayGlobe);
        updateVersion(UpdateType.EVENTVIEWSETTINGS);
    }

    public void setDmcRecvSeedLink(int value)
    {
        setPrefsInt(DMCRECVSEEDLINK, value);
        updateVersion(null);
    }

    /**
     * Sets and writes out the new font name.
     * 
     * @param fontName The new font name.
     */
    public void setFontName(String fontName)
    {

        setPrefsString(FONTNAME, fontName);
        setCurrFont();
        updateVersion(UpdateType.PLOTSETTINGS);

    }

    /**
     * Sets and writes out the new font size.
     * 
     * @param newSize The new size of the font.
     */
    public void setFontSize(int newSize)
    {
        setPrefsInt(FONTSIZE, newSize);
        setCurrFont();
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * Sets the new font size for stream views (not plot).
     * 
     * @param newSize The new font size value to set.
     */
    public void setFontSizeStreamView(int newSize)
    {
        setPrefsInt(FONTSIZE_STREAM_VIEW, newSize);
        setFontStreamView();
        updateVersion(null);
    }

    /**
     * Sets the new font for the stream view based on the size stored in the
     * preferences
     */
    private void setFontStreamView()
    {
        // Uses the system default family in bold. Only the size comes from the stored preference,
        // independent of the font name.
        this.fontStreamView = new Font(SYSTEM_DEFAULT_FONT.getFontName(),
                Font.BOLD, getPrefsInt(FONTSIZE_STREAM_VIEW));
    }

    public void setFTPPassword(String password)
    {
        setPrefsString(FTPPASSWORD, password);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setFTPServerEnable(boolean b)
    {
        setPrefsBoolean(FTPSERVERENABLE, b);
        updateVersion(null);
    }

    /**
     * The screenshot flag is turned off only when the new name reads as the default. That call
     * sends its own PLOTSETTINGS notice before the NETWORKSETTINGS one below.
     */
    public void setFTPServerName(String ftpServerName)
    {
        setPrefsString(FTPSERVERNAME, ftpServerName);
        // If ftpServerName now resolves to the default value,
        // reset PLOTCOLORSCREENSHOTS back to false.
        if (isDefaultFTPServerName() && getPlotColorScreenshots())
        {
            setPlotColorScreenshots(false);
        }
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setFTPUserName(String userName)
    {
        setPrefsString(FTPUSERNAME, userName);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setFTPWorkingDirectory(String value)
    {
        setPrefsString(FTPWORKINGDIRECTORY, value);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setFullScreenDisplay(boolean toSet)
    {
        setPrefsBoolean(FULLSCREENDISPLAY, toSet);
        updateVersion(UpdateType.STREAMVIEWSETTINGS);
    }

    public void setIsFirstOpen(boolean b)
    {
        setPrefsBoolean(FIRSTOPEN, b);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setLogNetwork(boolean b)
    {
        setPrefsBoolean(LOGNETWORK, b);
        updateVersion(UpdateType.LOGGEDNETWORKPROTOCOL);
    }

    public void setLowDiskSpace(long value)
    {
        setPrefsLong(LOWDISKSPACE, value);
        updateVersion(null);
    }

    public void setMapQuality(String value)
    {
        setPrefsString(MAPQUALITY, value);
        updateVersion(UpdateType.EVENTVIEWSETTINGS);
    }

    public void setMarkerColor(Color color)
    {
        setPrefsColor(MARKERCOLOR, color);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * Method to call when the stream view mouse location button is selected.
     * 
     * @param toSet The new setting for displaying the mouse location in a
     *        stream view.
     */
    public void setMouseLocationDisplayed(boolean toSet)
    {
        setPrefsBoolean(MOUSELOCATIONDISPLAYED, toSet);
        updateVersion(UpdateType.STREAMVIEWSETTINGS);
    }

    public void setMultiComponentDisplayed(boolean toSet)
    {
        setPrefsBoolean(MULTICOMPONENTENABLED, toSet);
        updateVersion(null);
    }

    /**
     * Sets and writes out the navbuttons displayed option.
     * 
     * @param toSet The new boolean value for whether the stream view nav
     *        buttons are shown.
     */
    public void setNavButtonsDisplayed(boolean toSet)
    {
        setPrefsBoolean(NAVBUTTONSDISPLAYED, toSet);
        updateVersion(UpdateType.STREAMVIEWSETTINGS);
    }

    /**
     * Sets and writes out the new number of lines.
     * 
     * @param numLines The new number of lines in a helicorder.
     */
    public void setNumLines(int numLines)
    {
        setPrefsInt(NUMLINES, numLines);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * Sets and writes out the new colors.
     * 
     * @param bg The new color to set.
     */
    public void setPlotBGColor(Color bg)
    {
        setPrefsColor(PLOTBGCOLOR, bg);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setPlotColor(Color bg)
    {
        setPrefsColor(PLOTCOLOR, bg);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * helicorderIndex must be 0 to 5. There is no range check here, unlike getPlotColor(int), so
     * other values throw ArrayIndexOutOfBoundsException.
     */
    public void setPlotColor(int helicorderIndex, Color color)
    {
        final PreferenceColor plotColor = PLOTCOLORS[helicorderIndex];
        // A null color, or one equal to the general plot color, clears the entry so it keeps
        // following later changes to the general color.
        if (color == null || color.equals(getPlotColor()))
        {
            reset(plotColor);
        }
        else
        {
            setPrefsColor(plotColor, color);
        }
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setPlotColorScreenshots(boolean b)
    {
        setPrefsBoolean(PLOTCOLORSCREENSHOTS, b);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * Turning the per-index source off clears all six per-index colors, so re-enabling it starts
     * from the defaults.
     */
    public void setPlotColorSource(boolean b)
    {
        setPrefsBoolean(PLOTCOLORSOURCE, b);
        if (!b)
        {
            for (int helicorderIndex = 0; helicorderIndex < PLOTCOLORS.length; helicorderIndex++)
            {
                reset(PLOTCOLORS[helicorderIndex]);
            }
        }
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setPlotDateTextColor(Color timeTextColor)
    {
        setPrefsColor(PLOTDATETEXTCOLOR, timeTextColor);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setPlotZeroLineColor(Color color)
    {
        setPrefsColor(PLOTZEROLINECOLOR, color);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    private final void setPrefs()
    {
        prefs = JamaseisPreferences.getPreferences();
    }

    private void setPrefsBoolean(PreferenceBoolean pref, boolean value)
    {
        pref.setValue(prefs, value);
    }

    private void setPrefsColor(PreferenceColor pref, Color value)
    {
        pref.setValue(prefs, value);
    }

    private void setPrefsDouble(PreferenceDouble pref, double value)
    {
        pref.setValue(prefs, value);
    }

    private void setPrefsInt(PreferenceInteger pref, int value)
    {
        pref.setValue(prefs, value);
    }

    private void setPrefsLong(PreferenceLong pref, long value)
    {
        pref.setValue(prefs, value);
    }

    private void setPrefsString(PreferenceString pref, String value)
    {
        pref.setValue(prefs, value);
    }

    /**
     * Method to set the reconnect time.
     * 
     * @param reconnectTime The new value for the reconnect time.
     */
    public void setReconnectTime(int reconnectTime)
    {
        setPrefsInt(RECONNECTTIME, reconnectTime);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    /**
     * Sets and writes out the sac file location path.
     * 
     * @param newLocation The new file location path.
     */
    public void setSacFileLocation(String newLocation)
    {
        setPrefsString(SACFILELOCATION, newLocation);
        updateVersion(null);
    }

    public void setScreenSizeInfo(String s)
    {
        setPrefsString(SCREEN_SIZE_INFO, s);
        updateVersion(null);
    }

    public void setSeedLinkAddress(String s)
    {
        setPrefsString(SEEDLINKADDRESS, s);
        updateVersion(null);
    }

    public void setSelectionColor(Color color)
    {
        setPrefsColor(SELECTIONCOLOR, color);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setServerAddress(AddressInfo v)
    {
        setPrefsString(SERVERADDRESS, v.getText());
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setStationInfoDisplayed(boolean toSet)
    {
        setPrefsBoolean(STATIONINFODISPLAYED, toSet);
        updateVersion(UpdateType.STREAMVIEWSETTINGS);
    }

    /**
     * Sets Tick Length for plots.
     * 
     * @param size the new tick length.
     */
    public void setTickLength(int size)
    {
        setPrefsInt(TICKLENGTH, size);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    /**
     * Sets Port Time Out
     * 
     * @param timeout the new timeout.
     */
    public void setTimeout(int timeout)
    {
        setPrefsInt(TIMEOUT, timeout);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setTimePerLine(int timePerLine)
    {
        setPrefsInt(TIMEPERLINE, timePerLine);
        updateVersion(UpdateType.PLOTSETTINGS);
    }

    public void setUnavailableStreamsDisplayed(boolean toSet)
    {
        setPrefsBoolean(UNAVAILABLESTREAMSDISPLAY, toSet);
        updateVersion(UpdateType.STREAMVIEWSETTINGS);
    }

    public void setUncaughtExceptionsDisplayed(boolean toSet)
    {
        setPrefsBoolean(UNCAUGHTEXCEPTIONS, toSet);
        updateVersion(null);
    }

    public void setUpdatesTimeout(int value)
    {
        setPrefsInt(UPDATES_TIMEOUT, value);
        updateVersion(null);
    }

    public void setUseComputerLocation(boolean b)
    {
        setPrefsBoolean(USELOCATIONAWARENESS, b);
        updateVersion(UpdateType.LOCATIONCHANGE);
    }

    public void setWebServicesDataselectBaseUrl(String value)
    {
        setPrefsString(WSDATASELECTBASEURL, value);
        updateVersion(null);
    }

    public void setWebServicesPollingPassword(String s)
    {
        setPrefsString(WSPOLLINGPASSWORD, s);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setWebServicesPollingUsername(String s)
    {
        setPrefsString(WSPOLLINGUSERNAME, s);
        updateVersion(UpdateType.NETWORKSETTINGS);
    }

    public void setWebServicesStationBaseUrl(String value)
    {
        setPrefsString(WSSTATIONBASEURL, value);
        updateVersion(null);
    }

    public void updateVersion()
    {
        updateVersion(null);
    }

    /**
     * VERSION is written only when it differs from the running version, so repeated calls do not
     * rewrite it. Observers are notified only for a non-null arg, so setters that pass null store
     * the value without any notice.
     */
    private void updateVersion(Object arg)
    {
        final String s = getPrefsString(VERSION);
        if (!currentVersionText.equals(s))
        {
            setPrefsString(VERSION, currentVersionText);
        }
        if (arg != null) notifyObservers(arg);
    }

    /**
     * Holder class. The instance is built on the first getInstance call, after all static fields
     * of the outer class, including the preference list, are initialized. JVM class initialization
     * runs this creation once, even with concurrent callers.
     */
    private static class JamaseisOptionsHolder
    {
        private static final JamaseisOptions theInstance =
                new JamaseisOptions();
    }
}
