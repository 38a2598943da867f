/*
 * Shared constants and small enums. DirWriteFailure takes its display text from TextHandler, and
 * OperatingSystem sorts an OS name into three kinds. The fields capture the locale's decimal
 * separators, path-match prefixes, a match-nothing PathMatcher and the user's home directory once,
 * at interface initialisation.
 */
package edu.valrotra.epo.jamaseis.common;

import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.text.DecimalFormatSymbols;
import java.util.Optional;

public interface UtilConstants
{
   enum DirWriteFailure
   {
      CANNOT_CREATE,
      CANNOT_WRITE,
      IS_FILE,
      LOW_DISK_SPACE,
      NONE;

      @Override
      public String toString()
      {
         // Translating lookup, so a constant without a bundle entry shows as capitalised words,
         // e.g. LOW_DISK_SPACE as Low Disk Space.
         return TextHandler.getInstance().get(name(), true);
      }
   }

   enum OperatingSystem
   {
      MAC,
      OTHER,
      WINDOWS;

      static OperatingSystem parse(String name)
      {
         if (name != null)
         {
            int index;
            // Only the first word counts, and only when the space is not at index 0: "Windows 10"
            // gives WINDOWS and "Mac OS X" gives MAC, while null or "Linux" gives OTHER.
            if ((index = name.indexOf(' ')) > 0)
            {
               name = name.substring(0, index);
            }
            if (name.equalsIgnoreCase("Windows"))
            {
               return WINDOWS;
            }
            else if (name.equalsIgnoreCase("Mac"))
            {
               return MAC;
            }
         }
         return OTHER;
      }
   }

   int COLOR_PROPERTY_STRING_LENGTH = 8;
   char DECIMALSEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();
   /**
    * Always includes '.', plus the locale separator when it differs, e.g. ".," where the default
    * locale uses a comma.
    */
   String DECIMALSEPARATORS = DECIMALSEPARATOR != '.' ? new String(new char[] { '.', DECIMALSEPARATOR })
      : String.valueOf(DECIMALSEPARATOR);
   double FEPS_DEFAULT = 0.001;
   String MATCH_PATTERN_GLOB = "glob:";
   String MATCH_PATTERN_REGEX = "regex:";
   /**
    * An empty Optional: a non-null value that is distinct from null.
    */
   Object NULL = Optional.empty();
   PathMatcher PATH_MATCHER_NONE = new PathMatcher()
   {
      @Override
      public boolean matches(Path path)
      {
         return false;
      }
   };
   int REQUIRED_JAVA_SPECIFICATION_VERSION_NUMBER = 11;
   String REQUIRED_JAVA_SPECIFICATION_VERSION_TEXT = String
      .valueOf(REQUIRED_JAVA_SPECIFICATION_VERSION_NUMBER);
   String USER_HOME = System.getProperty("user.home");
}
