/*
 * Runs a headless, repeating connection check and mails an alert when it fails. main sets up
 * preferences, logging and a lock file in the data directory so a second copy exits, then
 * schedules a NetworkTest on a Timer. Each run performs the check picked by connectionType. On a
 * failed check or any exception it stores the message in text and calls sendMail. Mail settings
 * are read once in the constructor, so later preference changes do not reach a running instance.
 */
package edu.valrotra.epo.jamaseis.test;

import com.fendalia.mail.MailMessage;
import com.fendalia.mail.MailSession;

import edu.valrotra.epo.jamaseis.common.LockFile;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.propertiesrequester.PropertiesRequester;
import edu.valrotra.epo.jamaseis.network.streamRequester.StreamRequester;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionChecker;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.prefs.PropertiesPreferences;
import edu.valrotra.epo.jamaseis.prefs.PropertiesPreferencesFactory;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.File;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.Logger;

public class NetworkTest extends TimerTask implements TimeConstants
{
	private final static Logger   logger = JamaseisLog.getLogger(NetworkTest.class);
    private final static String   TIMER_NAME = "NetworkTest";
    private static final int TEST_INTERVAL_DEFAULT = 60;    // minutes
    private static final String TEST_INTERVAL_KEY = "testIntervalMin";

	public static void main(String[] args)
    {
        try
        {
            // force command line mode
            UtilFns.setHeadless(true);

            // use properties preferences factory
            String errMsg = System.getProperty("java.util.prefs.PreferencesFactory");
            // A factory property that is already set is left alone. The variable named errMsg
            // holds the property value here, not an error.
            if (errMsg == null)
            {
                System.setProperty("java.util.prefs.PreferencesFactory",
                        PropertiesPreferencesFactory.class.getName());
            }
            // set up preferences and log file
            errMsg = JamaseisPreferences.configure();
    		JamaseisLog.configureLogger();
            if (errMsg != null)
            {
                JamaseisPreferences.getLogger().warn("Error configuring the preferences ({})", errMsg);
            }

            // ensure we're the only one running
            JamaseisOptions options = JamaseisOptions.getInstance();
            File             file = new File(options.getDataLocation(), ".lock");
            final LockFile   lockFile = LockFile.createLock(file);
            // createLock gives null when the lock cannot be taken. That case is treated as another
            // running copy and ends the process with status 2.
            if (lockFile == null)
            {
                logger.error("program is already running ({})", file);
                System.exit(2);
                return;
            }
            // ensure the lock gets released
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
            	public void run()
            	{
            		lockFile.close();
                    logger.info("lock closed ({})", file);
            	}
            });
            logger.info("lock created ({})", file);

            // create timer
            Timer       timer = new Timer(TIMER_NAME);

            // create and execute test
            NetworkTest networkTest = new NetworkTest(options);
            // Minutes from the preferences become milliseconds: the default 60 gives 60 * 60000 =
            // 3,600,000 ms. Casting to long before multiplying keeps large minute counts from
            // overflowing int.
            long interval = (long)networkTest.getTestInterval() * 60000;
            if (interval > 0)
            {
                // The first run starts at once and then repeats every interval. The Timer's thread
                // is not a daemon, so it keeps the JVM alive after main returns.
                timer.schedule(networkTest, (long)0, (long)interval);
            }
            else if (interval ==0)
            {
                networkTest.run();
            }       
        }
		catch (Exception ex) 
        {
            logger.error("NetworkTest", ex);
            System.exit(1);
		}
	}

    /**
     * This private field is not reassigned in this class, so every run takes the VERSION_CHECKER
     * branch.
     */
    private ConnectionType   connectionType = ConnectionType.VERSION_CHECKER;
    private final JamaseisOptions options;
    private final Properties      props;
    private String                bcc;
    private String                cc;
    private String                from;
    private String                subject;
    private String                text;
    private String                to;

    public NetworkTest (JamaseisOptions options)
    {
        super();
        this.options = options;
        logger.info("Initializing {} version {}", NetworkTest.class.getSimpleName(),
                VersionManager.getVersionManager().getVersionInformation());

		// set up mail
        Preferences prefs = options.getPrefs();
        // The mail settings come from the backing Properties only when the preferences are
        // PropertiesPreferences. Otherwise an empty Properties is used and each mail field takes
        // its default or null.
        if (prefs instanceof PropertiesPreferences)
        {
            props = ((PropertiesPreferences)prefs).getProperties();
        }
        else
        {
            props = new Properties();
        }
        subject = props.getProperty("mail.subject", "NetworkTest failure");
        bcc = props.getProperty("mail.bcc");
        cc = props.getProperty("mail.cc");
		from = props.getProperty("mail.from");
        if (from == null)
            from = props.getProperty("mail.user", "tester@sender.example");
        to = props.getProperty("mail.to", "alerts@receiver.example");
    }

    // determine test interval
    private int getTestInterval()
    {
        int interval = options.getPrefs().getInt(
                TEST_INTERVAL_KEY, TEST_INTERVAL_DEFAULT);
        // Zero or negative settings fall back to 60 minutes, so the result is always positive.
        if (interval <= 0)
            interval = TEST_INTERVAL_DEFAULT;
        return interval;
    }

	@Override
	public void run ()
	{
        logger.info("running test");
        String errorMessage = null;
        try
        {
            // Only the VERSION_CHECKER branch sets an error by itself. The other two branches only
            // log their results, so they report a failure only by throwing.
            switch (connectionType)
            {
                case PROPERTIES_REQUESTER:
                {
                    PropertiesRequester   propertiesRequester = new PropertiesRequester(options);
                    propertiesRequester.run();
                    logger.info(propertiesRequester);
                    break;
                }
                case STREAM_REQUESTER:
                {
                    logger.info(StreamRequester.getStreams(StreamType.REMOTE_AVAILABLE));
                    break;
                }
                case VERSION_CHECKER:
                {
                    VersionChecker  versionChecker = new VersionChecker();
                    if (!versionChecker.checkVersion(options).isCompatible())
                        errorMessage = "version check failed";
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // An exception from the chosen check becomes the alert text instead of escaping. An
            // exception that escaped would end the Timer's thread and stop all later runs.
            errorMessage = UtilFns.toString(ex);
        }
        if (errorMessage != null)
        {
            logger.warn(errorMessage);
            // The message is stored in the text field because sendMail reads the body from there.
            text = errorMessage;
            sendMail();
        }
	}

	/**
	 * send mail message
	 */
	public boolean sendMail ()
	{
		// Builds a message from the fields set in the constructor and in run, skipping each null
		// one, and sends it through a session that try-with-resources closes. Any failure,
		// including one during close, is logged and gives false, which run ignores.
		boolean b;
        try(MailSession ms = new MailSession(props)) 
        {
            MailMessage mailMessage = ms.createMailMessage();
            if (subject != null)
                mailMessage.setSubject(subject);
            if (text != null)
                mailMessage.setText(text);
            if (to != null)
                mailMessage.setAddressesTo(to);
            if (from != null)
                mailMessage.setAddressesFrom(from);
            if (cc != null)
                mailMessage.setAddressesCc(cc);
            if (bcc != null)
                mailMessage.setAddressesBcc(bcc);
            mailMessage.send();
            b = true;
        }
        catch (Exception ex)
        {
            logger.warn("sendMail failure: {}", UtilFns.toString(ex));
            b = false;
        }
        return b;
	}
}
