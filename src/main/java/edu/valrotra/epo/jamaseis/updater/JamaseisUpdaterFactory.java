package edu.valrotra.epo.jamaseis.updater;

import edu.valrotra.epo.jamaseis.common.UtilFns;

/**
 * Creates the updater.
 */
public final class JamaseisUpdaterFactory
{
   /**
    * @return the updater, or null when there is no display to show the download site on
    */
   public static JamaseisUpdater getInstance()
   {
      if (UtilFns.isHeadless())
      {
         return null;
      }
      return new JamaseisUpdater();
   }

   private JamaseisUpdaterFactory()
   {
   }
}
