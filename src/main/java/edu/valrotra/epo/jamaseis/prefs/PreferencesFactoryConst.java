package edu.valrotra.epo.jamaseis.prefs;

import org.ini4j.IniPreferencesFactory;

/**
 * Names of system properties that pick and configure a java.util.prefs PreferencesFactory. The
 * Preferences API reads PREFERENCES_FACTORY_KEY to choose the factory. The *_PROPS_KEY values name
 * the Properties files that PropertiesPreferencesFactory loads. The *_ROOT_KEY values are read by
 * the ini4j factory. Each property takes effect only if it is set before the matching root is
 * first requested.
 */
public interface PreferencesFactoryConst
{
	/** The name of the ini4j {@link java.util.prefs.PreferencesFactory} */
	public static final String INI_PREFERENCES_FACTORY_NAME = IniPreferencesFactory.class.getName();

	/** The name of the property used by the {@link java.util.prefs.Preferences} API to provide a
	 * custom implementation of a PreferencesFactory.
	 */
	public static final String PREFERENCES_FACTORY_KEY = "java.util.prefs.PreferencesFactory";

	/**
	 * The name of the {@link java.lang.System} property used to specify the filename of a
	 * Java {@link java.util.Properties} file to used a a system {@link java.util.prefs.Preferences} file.
	 *
	 * <p>Note: This property must be set before the system preferences are first used.
	 *
	 * @see #PREFERENCES_USER_PROPS_KEY
	 */
	public static final String PREFERENCES_SYSTEM_PROPS_KEY = "edu.valrotra.epo.jamaseis.prefs.system.props";

	/**
	 * The name of system property used root node for the system preferences store. This property
	 * is only used by the {@link IniPreferencesFactory}. This property must be set using
	 * Java code or on the command line with the '-D' switch (e.g.
	 * {@code java -Djava.util.prefs.systemRoot=/foo myapp}).
	 */
	public static final String PREFERENCES_SYSTEM_ROOT_KEY = "java.util.prefs.systemRoot";

	/**
	 * The name of the {@link java.lang.System} property used to specify the filename of a
	 * Java {@link java.util.Properties} file to used a a user {@link java.util.prefs.Preferences} file.
	 *
	 * <p>Note: This property must be set before the user preferences are first used.
	 *
	 * @see #PREFERENCES_SYSTEM_PROPS_KEY
	 */
	public static final String PREFERENCES_USER_PROPS_KEY = "edu.valrotra.epo.jamaseis.prefs.user.props";

	/**
	 * The name of system property used root node for the user preferences store. This property
	 * is only used by the {@link IniPreferencesFactory}. This property must be set using
	 * Java code or on the command line with the '-D' switch (e.g.
	 * {@code java -Djava.util.prefs.userRoot=/home/user myapp}).
	 */
	public static final String PREFERENCES_USER_ROOT_KEY = "java.util.prefs.userRoot";

}
