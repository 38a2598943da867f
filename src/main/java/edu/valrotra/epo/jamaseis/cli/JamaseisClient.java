package edu.valrotra.epo.jamaseis.cli;

import edu.valrotra.epo.jamaseis.UI.StartUpProcess;
import edu.valrotra.epo.jamaseis.UI.jAmaseis;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.ConnectionStatus;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.StaChaNetLocBuilder;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;
import edu.valrotra.epo.jamaseis.device.SerialReaderTest;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.options.OptionsConst;
import edu.valrotra.epo.jamaseis.options.ProxySettingOptions;
import edu.valrotra.epo.jamaseis.prefs.PreferencesFactoryConst;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.LocalDataSource;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.SeedLinkSourceType;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Command line client for configuring and running data sources.
 */

public class JamaseisClient implements OptionsConst, PreferencesFactoryConst, Runnable,
        TextConstants,
        TimeConstants, UtilConstants {

    // enum for commands from command line
    private enum Command {
        ADD("Enter \"%s\" and press RETURN to add a source."),
        EXIT("Enter \"%s\" and press RETURN to exit the program."),
        LIST("Enter \"%s\" and press RETURN to list the sources with status."),
        REMOVE("Enter \"%s\" and press RETURN to remove a source.");

        private final String text;

        Command(final String format) {
            // Enum.toString is overridden below, so super.toString() is used to get the constant's
            // name. For example, ADD becomes "add" and is inserted into its instruction text.
            text = String.format(format, super.toString().toLowerCase());
        }

        @Override
        public String toString() {
            // Returns the instruction sentence instead of the name, so printing a Command prints
            // its usage line.
            return text;
        }
    }

    /**
     * Lower-case command word, shown in the device type prompt and compared case-insensitively
     * with what the user types there.
     */
    private static final String EXIT = Command.EXIT.name().toLowerCase();

    // suffix for prompts on command line
    private static final String PROMPT_SUFFIX_TEXT = ": ";

    /**
     * Headless mode and the preference system properties must be set before any AWT or
     * java.util.prefs use. The preferences factory class is looked up from system properties when
     * Preferences is first used.
     */
    public static synchronized void main(String[] args) {

        // tell AWT we are running headless
        UtilFns.setHeadless();

        // configure the preferences
        setupPreferences();

        // init and run
        new JamaseisClient().run();
    }

    // print prompt to console showing available commands
    private static void printInstructions() {
        for (final Command command : Command.values()) {
            JamaseisLog.out.println(command);
        }
    }

    // configure the preferences
    private static void setupPreferences() {

        // if preferences factory not defined, use inifile version
        String key = java.util.prefs.PreferencesFactory.class.getName();
        // An explicitly supplied factory property is kept. The ini factory is only a fallback.
        String s = System.getProperty(key);
        if (s == null) {
            s = INI_PREFERENCES_FACTORY_NAME;
            System.setProperty(key, s);
        }

        // if inifile version prep user home property
        if (INI_PREFERENCES_FACTORY_NAME.equals(s)) {

            // if user root property not defined, use {user.home}/jamaseisDataSender
            key = "java.util.prefs.userRoot";
            // An existing java.util.prefs.userRoot value wins. The default directory is only used
            // when none is set.
            s = System.getProperty(key);
            final File userRoot;
            if (s == null) {
                userRoot = new File(USER_HOME, "jamaseisDataSender");
                s = userRoot.getPath();
                System.setProperty(key, s);
            } else {
                userRoot = new File(s);
            }

            // make sure directory exists
            if (!userRoot.exists() && !userRoot.mkdirs()) {
                JamaseisLog.err.println("unable to create user directory (" + userRoot + ")");
                JamaseisLog.err.flush();
                System.exit(-1);
            }
        }
    }

    // buffered reader for reading from command line
    private final BufferedReader br;

    // source options
    private final JamaseisSourceOptions sourceOptions;

    // prep reader
    public JamaseisClient() {

        // tell DeviceManager not to create instance
        final IDeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.setCreate(false);

        // create reader
        br = new BufferedReader(new InputStreamReader(System.in));

        // get single options object
        sourceOptions = JamaseisSourceOptions.getInstance();
    }

    // add a local source via command line
    private String addLocalSource(IDeviceProperties deviceType, final List<String> serialPorts) {

        // tell user which serial ports are available and prompt for which one to use
        JamaseisLog.out.println("Available serial ports:");
        for (final String serialPort : serialPorts) {
            JamaseisLog.out.println(serialPort);
        }
        // With no free port nothing is added. The first port in the list is offered as the
        // default.
        if (serialPorts.isEmpty()) {
            return "No serial port is available";
        }
        final String defaultCommPort = serialPorts.get(0);
        String commPort = getString("Device Port (default is " + defaultCommPort + ")", true);
        if (commPort.isEmpty()) {
            commPort = defaultCommPort;
        }

        // get existing serial properties for the device type
        final IDeviceManager deviceManager = DeviceManager.getInstance();
        // Current values for this device type serve as the prompt defaults below.
        ISerialProperties serialProperties = deviceManager.getSerialProperties(deviceType
                .getKey());

        // get customized serial property values
        final String startupString = UtilFns.unescapeText(getString("Startup String",
                UtilFns.escapeText(serialProperties.getStartupString())));
        final String shutdownString = UtilFns.unescapeText(getString("Shutdown String",
                UtilFns.escapeText(serialProperties.getShutdownString())));
        final int zeroValue = getInt("Zero Value", serialProperties.getZeroValue());
        final int baudRate = getInt("Baud Rate", serialProperties.getBaudRate());

        // update existing serial properties with changed ones (if any are different)
        if (!serialProperties.getStartupString().equals(startupString)
                || !serialProperties.getShutdownString().equals(shutdownString)
                || serialProperties.getZeroValue() != zeroValue
                || serialProperties.getBaudRate() != baudRate) {
            serialProperties = SerialPropertiesUtils.createSerialProperties(serialProperties,
                    startupString,
                    shutdownString,
                    zeroValue,
                    null,
                    baudRate);
        }

        // test sample rate
        final String message = "Testing the sample rate...";
        JamaseisLog.out.println(message);
        // This returns null when the rate test fails. In that case nothing is stored, and the
        // caller prints the returned message.
        final IDeviceProperties selectedDeviceProperties = SerialReaderTest
                .getTestedDeviceProperties(null,
                        deviceType,
                        commPort,
                        serialProperties);
        if (selectedDeviceProperties == null) {
            return TextHandler.getInstance().get("SAMPLE_RATE_TEST_FAILED", true);
        }

        // set device type to display name with sample rate
        deviceType = selectedDeviceProperties;
        // The sample rate is the inverse of the sample interval. For example, an interval of 0.01
        // s prints "100.000 sps".
        JamaseisLog.out.printf("sample rate is %.3f sps\n", 1.0 / deviceType.getSampleInterval());

        // get the station id
        String uniqueId = getString("STATION_ID", false);
        
        // get password
        final String password = getString("DATA_STREAMING_PASSWORD", false);
        // Id and password are checked before any station details are asked for. On failure the
        // method returns early, so no source is added.
        final SenderProtocolCheck spc = new SenderProtocolCheck(uniqueId, password);
        spc.run();
        if (!spc.isVerified()) {
            return spc.getReturnMessage().getMessage();
        }
        // The verified properties supply the defaults for name, location and coordinates.
        final ISourceProperties sourceProperties = spc.getSourceProperties();

        // prompt user for source properties
        final String stationName = getString("STATION_NAME", sourceProperties.getName());
        final String location = getString("STATION_LOCATION", sourceProperties.getLocation());
        final float latitude = getFloat("LATITUDE", sourceProperties.getLatitude());
        final float longitude = getFloat("LONGITUDE", sourceProperties.getLongitude());
        final double elevation = getDouble("ELEVATION", sourceProperties.getElevation());

        // if password defined, check if screenshots are to be sent
        boolean sendingData = (password != null && !password.isEmpty());
        boolean sendingScreenshots = false;
        if (sendingData) {
            final TextHandler textHandler = TextHandler.getInstance();
            sendingScreenshots = getBoolean(textHandler.get("SCREENSHOTS_TEXT"));
        }
        
        // limit the channels to the number of sources still available
        int maxNumChannels = serialProperties.getNumChannels();
        int index = sourceOptions.getNumSources();
        // The total number of sources is capped at 6. For example, with 4 sources already defined
        // and a 3-channel device, only 2 channels are offered. addSource refuses to start at 6, so
        // the cap here is at least 1.
        if (index + maxNumChannels > 6) {
            maxNumChannels = 6 - index;
        }
        
        // A single-channel result takes the else branch and stores one source without asking for
        // channel codes.
        if (maxNumChannels > 1) {
            int numChannels = 0;
            final StaChaNetLocBuilder scnl = new StaChaNetLocBuilder();
            final String[] uniqueIds = new String[maxNumChannels];
            for (int channelIndex = 0; channelIndex < maxNumChannels; ++channelIndex) {
                // The id and channel index are reset each pass, so the default channel code shown
                // matches this channel index.
                scnl.setUniqueId(uniqueId);
                scnl.setChannelIndex(channelIndex);
                String s;
                while (true) {
                    s = getString("Channel Code " + channelIndex + " (default is "
                        + scnl.getChannelCode() + ", or . to stop adding channels)", true);
                    // An empty reply keeps the default code and "." ends channel entry. Any other
                    // text must pass channel code validation, or the prompt repeats.
                    if (s.isEmpty() || s.equals(".") || StaChaNetLoc.isValidText(
                        TextValidatorType.CHANNEL_CODE, s, true)) {
                        break;
                    }
                    JamaseisLog.err.print("Invalid channel code\n");
                    JamaseisLog.err.flush();
                }
                if (s.equals(".")) {
                    break;
                }
                if (!s.isEmpty()) {
                    scnl.setChannelCode(s);
                }
                // Stores the id derived from the builder's current codes. Only indexes below
                // numChannels are filled.
                uniqueIds[channelIndex] = scnl.getUniqueId();
                ++numChannels;
            }
            
            // The stored channel count must equal the number of channels actually accepted.
            // removeSource relies on a count above 1 to drop every source on the same port.
            if (serialProperties.getNumChannels() != numChannels) {
                serialProperties = SerialPropertiesUtils
                    .createSerialProperties(serialProperties, numChannels);
            }
            for (int channelIndex = 0; channelIndex < numChannels; ++channelIndex) {
                uniqueId = uniqueIds[channelIndex];
                final LocalSourceProperties locSrcProps = new LocalSourceProperties(stationName,
                        uniqueId, location,
                        latitude, longitude, deviceType, serialProperties, sendingData,
                        sendingScreenshots,
                        600000,
                        password,
                        commPort, elevation);
                // Each channel becomes its own source at the next free index. All of them share
                // the same serial properties and port.
                sourceOptions.setLocalSourceProperties(index++, locSrcProps, null);
            }
        } else {

            // the stored channel count must match the single source added here
            if (serialProperties.getNumChannels() > 1) {
                serialProperties = SerialPropertiesUtils
                    .createSerialProperties(serialProperties, 1);
            }

            // create new local source properties
            final LocalSourceProperties locSrcProps = new LocalSourceProperties(stationName, uniqueId, location,
                    latitude, longitude, deviceType, serialProperties, sendingData,
                    sendingScreenshots,
                    600000,
                    password,
                    commPort, elevation);

            // add the properties to sourceOptions
            sourceOptions.setLocalSourceProperties(index++, locSrcProps, null);
        }

        // no issues so return null to indicate success
        return null;
    }

    // add a data request center source via command line
    private String addSeedLinkSource(IDeviceProperties deviceType) {

        // prompt for the seedlink address and get the seedlink information
        final AddressInfo sladdr = getSeedlinkAddress("SEEDLINK_ADDRESS",
                SeedLinkSourceType.RASPBERRYSHAKE.getSladdr());
        // run() queries the address so that its network, station, location and channel codes can
        // be used as prompt defaults.
        final SeedLinkStations seedLinkStations = new SeedLinkStations(sladdr);

        // run things to figure out channel info
        seedLinkStations.run();
        final String wsDataselectBaseUrl = null;
        final String wsStationBaseUrl = null;
        
        final String s = getString("NETWORK_CODE", seedLinkStations.getNetworkCode());
        // A reply that parses as a complete code set fills all four codes at once. Otherwise the
        // reply is taken as the network code, and the other three are prompted for.
        final IStaChaNetLoc scnl = StaChaNetLoc.createStaChaNetLoc(s, true);
        final String network;
        final String station;
        final String location;
        final String channel;
        final String uniqueId;
        if (scnl != null) {
            network = scnl.getNetworkCode();
            station = scnl.getStationCode();
            location = scnl.getLocationCode();
            channel = scnl.getChannelCode();
            uniqueId = scnl.getUniqueId();
        } else {
            network = s;
            station = getString("STATION_CODE", seedLinkStations.getStationCode());
            location = getString("LOCATION_CODE", seedLinkStations.getLocationCode());
            channel = getString("CHANNEL_CODE", seedLinkStations.getChannelCode());
            // The unique id is built from the four separate codes when they were entered one by
            // one.
            uniqueId = DmcSourceProperties.getUniqueId(network, station, location, channel, "_",
                    "--");
        }

        // get the password and validate the inputs
        final String password = getString("DATA_STREAMING_PASSWORD", false);
        
        final SenderProtocolCheck spc = new SenderProtocolCheck(uniqueId, password);
        spc.run();
        if (!spc.isVerified()) {
            return spc.getReturnMessage().getMessage();
        }
        final ISourceProperties sourceProperties = spc.getSourceProperties();

        // prompt user for source properties
        final String stationName = uniqueId;
        final float latitude = getFloat("LATITUDE", sourceProperties.getLatitude());
        final float longitude = getFloat("LONGITUDE", sourceProperties.getLongitude());
        final double elevation = getDouble("ELEVATION", sourceProperties.getElevation());
        
        final int screenShotInterval = 600000;
        final long backfill = 0L;
        
        // create new data request center source properties and add it to the models
        // sourceProperties
        final DmcSourceProperties dmcSrcProps = new DmcSourceProperties(stationName, uniqueId, null,
                latitude, longitude,deviceType,network, station, location, channel, elevation,
                sladdr.toString(), wsDataselectBaseUrl, wsStationBaseUrl, screenShotInterval,backfill,
                password);
        // The new source is appended after the existing ones.
        int index = sourceOptions.getNumSources();
        sourceOptions.setDMCSourceProperties(index++, dmcSrcProps, null);

        // no issues so return null to indicate success
        return null;
    }

    private String addSource() {
        final int index = sourceOptions.getNumSources();
        // At most 6 sources are allowed; addLocalSource's channel limit uses the same bound.
        if (index >= 6) {
            return "Cannot add any more sources";
        }

        // get list of serial ports not used by existing sources
        final List<String> serialPorts = DeviceManager.createSerialPortsList();
        // The list is refilled in place and keeps only ports that no existing local source uses.
        getAvailableSerialPorts(serialPorts);

        // list device types, including serial devices if a serial port is available
        listDeviceTypes(!serialPorts.isEmpty());

        // if no ports available, default to raspberry shake
        final IDeviceProperties deviceType;
        // With no free port the default is the SeedLink device. The user can still type another
        // device type name.
        if (serialPorts.isEmpty()) {
            deviceType = getDeviceType(IDeviceProperties.RASPBERRYSHAKE);
        } else {
            deviceType = getDeviceType(IDeviceProperties.GENERIC_DATAQ);
        }

        // add source based on device type
        if (deviceType == IDeviceProperties.RASPBERRYSHAKE) {
            final String s = addSeedLinkSource(deviceType);
            if (s != null) {
                return s;
            }
        } else {
            final String s = addLocalSource(deviceType, serialPorts);
            if (s != null) {
                return s;
            }
        }

        // save the changes
        sourceOptions.registerSourceChanges();
        return null;
    }

    // delete serial port from list if used by a source
    private void getAvailableSerialPorts(List<String> serialPorts) {

        // get all the serial ports
        serialPorts.clear();
        final IDeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.getSerialPorts(serialPorts);

        // remove serial ports associated with existing sources
        final int numSources = sourceOptions.getNumSources();
        for (int index = 0; index < numSources; ++index) {
            final LocalSourceProperties props = sourceOptions.getLocalSourceProperties(index);
            if (props != null) {
                // remove(Object) drops the first equal entry. Non-local sources return null here
                // and are skipped.
                serialPorts.remove(props.getCommPort());
            }
        }
    }

    // prompt user for boolean response via command line and return the response
    private boolean getBoolean(final String prompt) {
        String s = null;
        while (true) {
            try {
                JamaseisLog.out.print(prompt);
                JamaseisLog.out.print(" (Y/N, default is N)");
                JamaseisLog.out.print(PROMPT_SUFFIX_TEXT);
                s = br.readLine();
                // A reply of "Y" in any case or "true" gives true. Anything else, including an
                // empty reply, gives false, which matches the stated default of N.
                return s.equalsIgnoreCase("Y") || Boolean.valueOf(s);
            } catch (Exception ex) {
                // no - op
            }
            JamaseisLog.out.printf("invalid input (%s)\n", s);
        }
    }

    // prompt user for the device type
    private IDeviceProperties getDeviceType(IDeviceProperties defaultDeviceType) {

        // prompt the user to select a valid device type and save it
        String s = null;
        final String prompt = "Device Type (or \"" + EXIT + "\" to exit the program, default is "
                + defaultDeviceType.getDisplayName()
                + ")";
        while (true) {

            // attempt to prompt the user
            try {

                // prompt the user for input
                JamaseisLog.out.print(prompt);
                JamaseisLog.out.print(PROMPT_SUFFIX_TEXT);
                s = br.readLine();

                // if user wants to exit, quit
                if (EXIT.equalsIgnoreCase(s)) {
                    System.exit(0);
                }

                // get the device type
                final IDeviceProperties deviceType;
                if (s.isEmpty()) {
                    deviceType = defaultDeviceType;
                } else {
                    final IDeviceManager deviceManager = DeviceManager.getInstance();
                    deviceType = deviceManager.getDeviceType(s);
                    // The type's name is echoed when the reply was not its exact name, so the user
                    // sees which type was matched.
                    if (!s.equals(deviceType.getName())) {
                        JamaseisLog.out.println("Device Type: " + deviceType.toString());
                    }
                }

                // if it is a known device, we're done
                if (deviceType != IDeviceProperties.UNKNOWN) {
                    return deviceType;
                }
            } catch (Exception ex) {
                // no-op
            }

            // obviously, something went wrong
            JamaseisLog.out.printf("invalid input (%s)\n", s);
        }
    }

    // prompt user for Double from command line and return the response
    private double getDouble(String prompt, Double defaultValue) {
        String s = null;
        while (true) {
            try {
                s = getString(prompt, defaultValue);
                // getString already replaces an empty reply with the default's text, so normally
                // that text is what gets parsed. Unparsable input repeats the prompt.
                return (s.isEmpty() && defaultValue != null) ? defaultValue : Double.parseDouble(s);
            } catch (Exception ex) {
                // no-op
            }
            JamaseisLog.out.printf("invalid input (%s)\n", s);
        }
    }

    // prompt user for Float from command line and return the response
    private float getFloat(String prompt, Float defaultValue) {
        String s = null;
        while (true) {
            try {
                s = getString(prompt, defaultValue);
                // Same rule as getDouble: an empty reply falls back to the default, and bad input
                // prompts again.
                return (s.isEmpty() && defaultValue != null) ? defaultValue : Float.parseFloat(s);
            } catch (Exception ex) {
                // no-op
            }
            JamaseisLog.out.printf("invalid input (%s)\n", s);
        }
    }

    // prompt user for Integer from command line and return the response
    private int getInt(String prompt, Integer defaultValue) {
        String s = null;
        while (true) {
            try {
                s = getString(prompt, defaultValue);
                // Same rule as getDouble: an empty reply falls back to the default, and bad input
                // prompts again.
                return (s.isEmpty() && defaultValue != null) ? defaultValue : Integer.parseInt(s);
            } catch (Exception ex) {
                // no-op
            }
            JamaseisLog.out.printf("invalid input (%s)\n", s);
        }
    }

    private AddressInfo getSeedlinkAddress(final String prompt, final String defaultValue) {
        final String s = getString(prompt, defaultValue);
        // The reply is parsed by the SeedLink client into an address. The default is that device
        // type's stock address.
        return SeedLinkClient.getSeedLinkAddress(s);
    }

    // get a string from command line
    private String getString(final String prompt, final boolean allowEmpty) {
        // An empty-string default makes an empty reply valid and returned as "". A null default
        // forces a non-empty reply.
        final String defaultValue = allowEmpty ? "" : null;
        return getString(prompt, defaultValue);
    }

    // get a string from command line
    private String getString(String prompt, final Object defaultValue) {

        // translate instructions if text edit window field label exists
        String s = TextHandler.getInstance().get(prompt, null);
        if (s != null) {
            final String key = prompt;
            prompt = s;

            // if there are tip instructions, add them and test again
            s = key + "_TIP";
            s = TextHandler.getInstance().get(s, null);
            if (s != null) {
                prompt = prompt + " - " + s;
            }
        }

        // add the default if defined
        s = null;
        String sdefault = null;
        if (defaultValue != null) {
            s = defaultValue.toString();
            sdefault = s;
        }
        // An empty default is not shown in the prompt, but an empty reply still returns it.
        if (s != null && !s.isEmpty()) {
            prompt = prompt + " (default is " + s + ")";
        }

        // prompt for input
        while (true) {
            try {
                JamaseisLog.out.print(prompt);
                JamaseisLog.out.print(PROMPT_SUFFIX_TEXT);

                s = br.readLine();
                if (!s.isEmpty()) {
                    return s;
                }
                // Reached only for an empty reply. With no default the prompt repeats until text
                // is entered.
                if (defaultValue != null) {
                    return sdefault;
                }
                JamaseisLog.out.print(prompt);
                JamaseisLog.out.println(" must be specified");
            } catch (Exception ex) {
                JamaseisLog.out.printf("invalid input (%s)\n", s);
            }
        }
    }

    // list device types
    private void listDeviceTypes(boolean localSources) {

        // print header
        JamaseisLog.out.println("Device Types:");

        // save them to a list
        final List<IDeviceProperties> devicePropertiesList = new ArrayList<IDeviceProperties>();

        // put any serial devices in the list if there are serial ports
        if (localSources) {
            final IDeviceManager deviceManager = DeviceManager.getInstance();
            deviceManager.addSupportedDevices(devicePropertiesList, true);
        }

        // add raspberry shake to the list
        devicePropertiesList.add(IDeviceProperties.RASPBERRYSHAKE);

        // print out the names
        Collections.sort(devicePropertiesList);
        for (final IDeviceProperties deviceProperties : devicePropertiesList) {
            JamaseisLog.out.println(deviceProperties.getName());
        }
    }

    // display the sources and return the count
    private int listSources(boolean detail) {

        // StreamModel instance
        final StreamModel streamModel = StreamModel.getInstance(null);

        // create a line builder
        final StringBuilder sb = new StringBuilder();

        // for each source, get info for the single text line and display it
        final List<DataSource> sources = streamModel.getSources();
        final int numSources = sources.size();
        for (int index = 0; index < numSources; ++index) {
            final DataSource dataSource = sources.get(index);
            sb.append(index);
            sb.append(' ');
            sb.append(dataSource.getUniqueId());
            if (dataSource instanceof LocalDataSource) {
                final LocalDataSource localDataSource = (LocalDataSource) dataSource;
                sb.append(' ');
                sb.append(localDataSource.getLocalSourceProps().getCommPort());
                if (detail) {
                    sb.append(' ');
                    UtilFns.appendTextFromHtml(sb, localDataSource.getStatusText());
                }
            }
            if (detail) {
                sb.append(' ');
                if (dataSource.isNetworkConnected()) {
                    sb.append(ConnectionStatus.CONNECTED.getStatus());
                } else {
                    sb.append(ConnectionStatus.NOT_CONNECTED.getStatus());
                }
                sb.append(' ');
                sb.append(dataSource.getNumSamplesCollected());
                sb.append(" samples");
            }
            JamaseisLog.out.println(sb.toString());
            // The builder is reused for each line, so it is cleared after printing.
            sb.setLength(0);
        }
        JamaseisLog.out.flush();

        return numSources;
    }

    // remove a source
    private void removeSource() {

        // prompt so as to identify the source to be removed
        try {
            // listSources also prints the numbered list the user picks from. A result of -1 means
            // there are no sources, so nothing is asked.
            int maxIndex = listSources(false) - 1;
            if (maxIndex < 0) {
                return;
            }
            JamaseisLog.out.println("Enter the number of the source to remove or empty to cancel remove: ");
            String s = br.readLine();
            if (s.isEmpty()) {
                return;
            }

            // parse the string in case not valid integer
            int index = UtilFns.parseInt(s);
            // Accepted numbers run from 0 to the last listed index.
            if (index < 0 || index > maxIndex) {
                JamaseisLog.err.print(String.format(
                        "invalid source number (%d), must be between 0 and %d\n", index, maxIndex));
                JamaseisLog.err.flush();
                return;
            }

            // get local source properties, multi-channel sources are removed for the whole port
            LocalSourceProperties localProps = sourceOptions.getLocalSourceProperties(index);
            // A multi-channel local source takes every source on its port with it. Its channels
            // were added as separate sources on that same port.
            if (localProps != null && localProps.getNumChannels() > 1) {
                final String commPort = localProps.getCommPort();
                // Walking backwards keeps the indexes still to be visited valid while sources are
                // removed.
                for (index = sourceOptions.getNumSources() - 1; index >= 0; --index) {
                    localProps = sourceOptions.getLocalSourceProperties(index);
                    if (localProps != null && localProps.getCommPort().equals(commPort)) {
                        sourceOptions.removeSource(index);
                    }
                }
            } else {
                sourceOptions.removeSource(index);
            }
            // Cleanup runs once after all removals and before the changes are registered.
            sourceOptions.cleanupSources();
            sourceOptions.registerSourceChanges();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // read commands from command line and process them until got "exit"
    @Override
    public void run() {

        // try to do work
        try {

            // kick things off with user configuration of sources, etc.
            runNow();

            // loop forever reading commands
            while (true) {

                // if there are no sources, add one
                String s;
                final int numSources = sourceOptions.getNumSources();
                // addSource is tried only when no source exists. On failure its message is printed
                // and the loop tries again. Otherwise the command menu is shown.
                if ((numSources == 0) && ((s = addSource()) != null)) {
                    JamaseisLog.err.println(s);
                    JamaseisLog.err.flush();
                } else {

                    // prompt user for command and execute it
                    printInstructions();
                    s = br.readLine();
                    Command command = null;
                    if (!s.isEmpty()) {
                        try {
                            // Commands match by constant name in any case. An unknown word throws,
                            // is reported, and leaves command null.
                            command = Command.valueOf(s.toUpperCase());
                        } catch (Exception ex) {
                            JamaseisLog.err.println("Invalid command: " + s);
                            JamaseisLog.err.flush();
                        }
                    }
                    // Empty or invalid input shows the menu again.
                    if (command == null) {
                        continue;
                    }
                    switch (command) {
                    case LIST:
                        listSources(true);
                        break;
                    case ADD:
                        s = addSource();
                        if (s != null) {
                            JamaseisLog.out.println(s);
                        }
                        break;
                    case REMOVE:
                        removeSource();
                        break;
                    case EXIT:
                        System.exit(0);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // probably I/O exception
            ex.printStackTrace();
        }
    }

    // kick things off with user configuration of sources, etc.
    private void runNow() throws IOException {

        // configure preferences
        final String s = JamaseisPreferences.configure();
        // Logging is configured after the preferences, so the warning below goes to the configured
        // logger.
        JamaseisLog.configureLogger(true);
        if (s != null) {
            JamaseisPreferences.getLogger().warn("Error configuring the preferences ({})", s);

        }

        // set the delete sent data to true
        JamaseisOptions.getInstance().setDeleteSentDataDefault(true);

        // get the proxy settings from the preferences to make things consistent
        ProxySettingOptions.getInstance();

        // set up the default authenticator
        jAmaseis.setDefaultAuthenticator();

        // start data collection
        new StartUpProcess().run();
    }
}
