// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.omGraphics;

import java.awt.Color;

/**
 * Shared graphic constants.
 */
public interface OMGraphicConstants
{
   /** Fully transparent: a line or fill in this colour is not drawn. */
   Color clear = new Color(0, 0, 0, 0);
}
