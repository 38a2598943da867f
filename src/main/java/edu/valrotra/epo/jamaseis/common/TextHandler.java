/*
 * Supplies the program's user-facing strings through one shared instance. A lookup first checks a
 * small map of standard Swing button labels, read from UIManager when the class loads, and then
 * the "res/text" resource bundle. That bundle loads lazily for the default locale unless setLocale
 * chooses another. When a key is in neither source, the key itself comes back; with translation
 * on, the key is instead split into pieces or turned into capitalised words. Helpers build HTML
 * labels and save-error messages from these lookups.
 */
package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.apache.logging.log4j.Logger;

public class TextHandler implements TextConstants
{
   private static final Logger log = JamaseisLog.getLogger(TextHandler.class);
   /**
    * Built during class initialisation, after log, so the button labels are taken from whatever
    * UIManager defaults exist at that moment.
    */
   private static final TextHandler textHandler = new TextHandler();

   /**
    * Reads the OptionPane label, e.g. key CANCEL looks up OptionPane.cancelButtonText.
    */
   private static final void addButtonText(Map<String, String> textMap, String key)
   {
      addButtonText(textMap, key, "OptionPane.");
   }

   private static final void addButtonText(Map<String, String> textMap, String key, String prefix)
   {
      final String SUFFIX = "ButtonText";
      addText(textMap, key, prefix, SUFFIX);
   }

   private static final void addChooserButtonText(Map<String, String> textMap, String key)
   {
      final String PREFIX = "FileChooser.";
      addButtonText(textMap, key, PREFIX);
   }

   /**
    * The UIManager key is prefix + lowercased key + suffix. A null value or any exception leaves
    * the map unchanged, so that key is then looked up in the bundle instead.
    */
   private static final void addText(Map<String, String> textMap, String key, String prefix, String suffix)
   {
      try
      {
         String value = UIManager.getString(prefix + key.toLowerCase() + suffix);
         if (value != null)
         {
            textMap.put(key, value);
         }
      }
      catch (Exception E)
      {
      }
   }

   public static TextHandler getInstance()
   {
      return textHandler;
   }

   public static String getLabelHtml(String text)
   {
      return HTML_BEGIN + text + HTML_END;
   }

   private final Map<String, String> textMap;

   /**
    * Volatile so a bundle assigned under the lock in setLocale is seen by unsynchronised readers
    * in getResourceBundle; it stays null until the first lookup or setLocale call.
    */
   private volatile ResourceBundle _resourceBundle;

   private TextHandler()
   {
      Map<String, String> textMap = new HashMap<String, String>();
      addButtonText(textMap, "CANCEL");
      addChooserButtonText(textMap, "CHOOSE");
      addButtonText(textMap, "CLOSE", "InternalFrameTitlePane.");
      addChooserButtonText(textMap, "HELP");
      addButtonText(textMap, "NO");
      addButtonText(textMap, "OK");
      addChooserButtonText(textMap, "SAVE");
      addButtonText(textMap, "YES");
      // Frozen after construction so later lookups only read it; getKeys exposes exactly these
      // keys.
      this.textMap = Collections.unmodifiableMap(textMap);
   }

   public JLabel createLabelHtml(String key)
   {
      String text = getLabelHtml(get(key));
      return new JLabel(text);
   }

   public String[] get(Object[] keys)
   {
      String[] texts = new String[keys.length];
      for (int i = 0; i < keys.length; i++)
      {
         // Each key goes through toString, so enum constants can be passed; results keep the input
         // order and length.
         texts[i] = get(keys[i].toString());
      }
      return texts;
   }

   /**
    * Without translation, a key missing from both sources comes back unchanged.
    */
   public String get(String key)
   {
      // Do not translate the supplied key by default
      final boolean TRANSLATE_FLAG_DEFAULT = false;
      return get(key, TRANSLATE_FLAG_DEFAULT);
   }

   /**
    * Searches the same two sources, but returns defaultValue instead of the key when the bundle
    * has no entry or the lookup fails.
    */
   public String get(String key, String defaultValue)
   {
      String text = textMap.get(key);
      if (text != null)
         return text;
      try
      {
         text = getResourceBundle().getString(key);
         if (text != null)
         {
            textMap.put(key, text);
         }
      }
      catch (Exception E)
      {
      }
      if (text == null)
         text = defaultValue;
      return text;
   }

   public String get(String key, boolean translateFlag)
   {
      // UIManager labels take precedence over bundle entries with the same key.
      String text = textMap.get(key);
      if (text != null)
         return text;
      try
      {
         return getResourceBundle().getString(key);
      }
      catch (MissingResourceException ex)
      {
         // With the flag off, a missing key falls through to the final return of the key itself.
         if (translateFlag)
         {
            // A space is tried before NULL_CHARACTER, and only the first separator found is used
            // for splitting. Each piece is translated recursively, e.g. "CANCEL SAVE" yields the
            // two looked-up labels joined by a space. Every piece is shorter than the key, so the
            // recursion ends.
            char[] sepChars = { ' ', NULL_CHARACTER };
            for (char sepChar : sepChars)
            {
               int index, beginIndex;
               if ((index = key.indexOf(sepChar)) >= 0)
               {
                  beginIndex = 0;
                  text = key.substring(beginIndex, index);
                  text = get(text, translateFlag);
                  StringBuilder sb = new StringBuilder(text);
                  int start = index + 1;
                  while ((index = key.indexOf(sepChar, start)) >= 0)
                  {
                     text = key.substring(start, index);
                     text = get(text, translateFlag);
                     // Pieces split at NULL_CHARACTER are joined with nothing between them, while
                     // a space separator is kept.
                     if (sepChar != NULL_CHARACTER)
                     {
                        sb.append(sepChar);
                     }
                     sb.append(text);
                     start = index + 1;
                  }
                  text = key.substring(start);
                  text = get(text, translateFlag);
                  if (sepChar != NULL_CHARACTER)
                  {
                     sb.append(sepChar);
                  }
                  sb.append(text);
                  text = sb.toString();
                  return text;
               }
            }
            // No separator found, so the constant-style key is turned into words. The first letter
            // of each word keeps its case and later characters are lowercased. An underscore or
            // whitespace ends the word and becomes SPACE_CHAR, e.g. LOW_DISK_SPACE gives Low Disk
            // Space when SPACE_CHAR is a blank. Characters before the first letter are left as
            // they are.
            boolean wordFlag = false;
            StringBuilder sb = new StringBuilder(key);
            for (int index = 0; index < sb.length(); index++)
            {
               char ch = sb.charAt(index);
               if (wordFlag)
               {
                  if (ch == '_' || Character.isWhitespace(ch))
                  {
                     wordFlag = false;
                     sb.setCharAt(index, SPACE_CHAR);
                  }
                  else
                  {
                     sb.setCharAt(index, Character.toLowerCase(ch));
                  }
               }
               else if (Character.isLetter(ch))
               {
                  wordFlag = true;
               }
            }
            text = sb.toString();
            return text;
         }
      }
      catch (Exception ex)
      {
      }
      // Reached when the flag is off or the bundle lookup fails with an exception other than a
      // missing resource.
      return key;
   }

   public String getFileErrorText(String fileExtension)
   {
      StringBuilder sb = new StringBuilder();
      // E.g. extension csv gives the SAVE_PROBLEM_TEXT text, csv and the lowercased FILE text,
      // separated by SPACE_CHAR; a null extension drops the middle part.
      String text = get("SAVE_PROBLEM_TEXT");
      sb.append(text).append(SPACE_CHAR);
      if (fileExtension != null)
      {
         sb.append(fileExtension).append(SPACE_CHAR);
      }
      text = get("FILE").toLowerCase();
      sb.append(text);
      text = sb.toString();
      return text;
   }

   public String getFileErrorTitle(String fileExtension)
   {
      StringBuilder sb = new StringBuilder();
      // Unlike the error text, this result ends with a trailing SPACE_CHAR.
      String text = get("SAVE_PROBLEM_TITLE");
      sb.append(text).append(SPACE_CHAR);
      if (fileExtension != null)
      {
         sb.append(fileExtension).append(SPACE_CHAR);
      }
      text = sb.toString();
      return text;
   }

   public Iterable<String> getKeys()
   {
      // Only the UIManager-derived keys, never those of the resource bundle.
      return this.textMap.keySet();
   }

   public Locale getLocale()
   {
      // Forces the bundle to load, so the default locale's bundle is chosen if none has been set.
      return getResourceBundle().getLocale();
   }

   private ResourceBundle getResourceBundle()
   {
      // Reads the volatile field once into a local. The slow path goes through synchronized
      // setLocale and then re-reads the field. Two threads may both load the default bundle, which
      // only repeats the same assignment.
      ResourceBundle resourceBundle = _resourceBundle;
      if (resourceBundle == null)
      {
         setLocale(Locale.getDefault());
         resourceBundle = _resourceBundle;
      }
      return resourceBundle;
   }

   public synchronized void setLocale(Locale locale)
   {
      // ResourceBundle.getBundle throws MissingResourceException when no res/text bundle is found,
      // leaving the previous bundle in place.
      _resourceBundle = ResourceBundle.getBundle("res/text", locale);
      log.info("Locale: {}", locale);
   }
}
