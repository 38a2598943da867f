/*
 * Configures BasicFileFilter with the ".sac" extension.
 */
package edu.valrotra.epo.jamaseis.common;

/**
 * SAC file filter.
 */
public class SacFileFilter extends BasicFileFilter
{
   public SacFileFilter()
   {
      super(".sac");
   }
}
