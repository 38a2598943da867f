// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Navigation mouse mode: offers each event to the visible layers that listen to this mode, top
 * layer first, until one consumes it; an unconsumed drag pans the map.
 */
public class OMMouseMode implements MouseListener, MouseMotionListener
{
   public static final String ID = "Gestures";

   private Point dragPoint;
   private MapBean mapBean;

   private List<MapMouseListener> getListeners()
   {
      List<MapMouseListener> listeners = new ArrayList<>();
      if (mapBean != null)
      {
         for (Layer layer : mapBean.getLayers())
         {
            MapMouseListener listener = layer.getMapMouseListener();
            if (layer.isVisible() && listener != null
                  && Arrays.asList(listener.getMouseModeServiceList()).contains(ID))
            {
               listeners.add(listener);
            }
         }
      }
      return listeners;
   }

   @Override
   public void mouseClicked(MouseEvent e)
   {
      for (MapMouseListener listener : getListeners())
      {
         if (listener.mouseClicked(e))
         {
            return;
         }
      }
   }

   @Override
   public void mouseDragged(MouseEvent e)
   {
      for (MapMouseListener listener : getListeners())
      {
         if (listener.mouseDragged(e))
         {
            return;
         }
      }
      if (dragPoint != null)
      {
         mapBean.pan(e.getX() - dragPoint.x, e.getY() - dragPoint.y);
         dragPoint = e.getPoint();
      }
   }

   @Override
   public void mouseEntered(MouseEvent e)
   {
      for (MapMouseListener listener : getListeners())
      {
         listener.mouseEntered(e);
      }
   }

   @Override
   public void mouseExited(MouseEvent e)
   {
      for (MapMouseListener listener : getListeners())
      {
         listener.mouseExited(e);
      }
   }

   /**
    * Once a layer consumes the move, the layers after it are only told that the mouse moved.
    */
   @Override
   public void mouseMoved(MouseEvent e)
   {
      boolean consumed = false;
      for (MapMouseListener listener : getListeners())
      {
         if (consumed)
         {
            listener.mouseMoved();
         }
         else
         {
            consumed = listener.mouseMoved(e);
         }
      }
   }

   @Override
   public void mousePressed(MouseEvent e)
   {
      dragPoint = null;
      for (MapMouseListener listener : getListeners())
      {
         if (listener.mousePressed(e))
         {
            return;
         }
      }
      dragPoint = e.getPoint();
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
      dragPoint = null;
      for (MapMouseListener listener : getListeners())
      {
         if (listener.mouseReleased(e))
         {
            return;
         }
      }
   }

   public void setMapBean(MapBean mapBean)
   {
      this.mapBean = mapBean;
   }
}
