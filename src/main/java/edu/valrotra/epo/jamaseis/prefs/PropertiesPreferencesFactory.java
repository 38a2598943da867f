/*
 * Supplies the system and user preference roots as PropertiesPreferences nodes, each built when
 * its root is first requested and then shared. The file name comes from a system property,
 * defaulting to "system.props" or "user.props", and is read only at that first request.
 */
package edu.valrotra.epo.jamaseis.prefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class PropertiesPreferencesFactory implements PreferencesFactory, PreferencesFactoryConst
{
   private static class SystemPreferencesHolder
   {
      private static final Preferences preferences =
            new PropertiesPreferences(System.getProperty(PREFERENCES_SYSTEM_PROPS_KEY, "system.props"));
   }

   private static class UserPreferencesHolder
   {
      private static final Preferences preferences =
            new PropertiesPreferences(System.getProperty(PREFERENCES_USER_PROPS_KEY, "user.props"));
   }

   @Override
   public Preferences systemRoot()
   {
      return SystemPreferencesHolder.preferences;
   }

   @Override
   public Preferences userRoot()
   {
      return UserPreferencesHolder.preferences;
   }
}
