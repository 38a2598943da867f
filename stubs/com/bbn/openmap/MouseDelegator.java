// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap;

import com.bbn.openmap.event.OMMouseMode;

/**
 * Hands the map's mouse events to the active mouse mode.
 */
public class MouseDelegator
{
   private OMMouseMode activeMouseMode;
   private MapBean mapBean;

   private void connect()
   {
      if (mapBean != null && activeMouseMode != null)
      {
         activeMouseMode.setMapBean(mapBean);
         mapBean.addMouseListener(activeMouseMode);
         mapBean.addMouseMotionListener(activeMouseMode);
      }
   }

   private void disconnect()
   {
      if (mapBean != null && activeMouseMode != null)
      {
         mapBean.removeMouseListener(activeMouseMode);
         mapBean.removeMouseMotionListener(activeMouseMode);
      }
   }

   public void setActiveMouseMode(OMMouseMode mouseMode)
   {
      disconnect();
      activeMouseMode = mouseMode;
      connect();
   }

   public void setMapBean(MapBean mapBean)
   {
      disconnect();
      this.mapBean = mapBean;
      connect();
   }
}
