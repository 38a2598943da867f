// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

/**
 * Mouse events a layer receives from the active mouse mode. A true result consumes the event.
 */
public interface MapMouseListener
{
   /**
    * @return the ids of the mouse modes whose events this listener wants
    */
   String[] getMouseModeServiceList();

   boolean mouseClicked(MouseEvent e);

   boolean mouseDragged(MouseEvent e);

   void mouseEntered(MouseEvent e);

   void mouseExited(MouseEvent e);

   /**
    * The mouse moved, but another listener consumed the event.
    */
   void mouseMoved();

   boolean mouseMoved(MouseEvent e);

   boolean mousePressed(MouseEvent e);

   boolean mouseReleased(MouseEvent e);
}
