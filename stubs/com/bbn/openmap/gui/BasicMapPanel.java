// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.OMMouseMode;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel showing a map, with its tool panel above it. Map components added to it are connected
 * to the map: a LayerHandler's layers, a MouseDelegator and its mouse mode, a ToolPanel.
 */
public class BasicMapPanel extends JPanel
{
   private static final long serialVersionUID = 1L;

   private final MapBean mapBean = new MapBean();
   private transient MouseDelegator mouseDelegator;
   private transient OMMouseMode mouseMode;

   public BasicMapPanel()
   {
      super(new BorderLayout());
      add(mapBean, BorderLayout.CENTER);
   }

   public void addMapComponent(Object component)
   {
      if (component instanceof LayerHandler)
      {
         ((LayerHandler)component).setMapBean(mapBean);
      }
      else if (component instanceof MouseDelegator)
      {
         mouseDelegator = (MouseDelegator)component;
         mouseDelegator.setMapBean(mapBean);
         if (mouseMode != null)
         {
            mouseDelegator.setActiveMouseMode(mouseMode);
         }
      }
      else if (component instanceof OMMouseMode)
      {
         mouseMode = (OMMouseMode)component;
         if (mouseDelegator != null)
         {
            mouseDelegator.setActiveMouseMode(mouseMode);
         }
      }
      else if (component instanceof ToolPanel)
      {
         add(((ToolPanel)component).getFace(), BorderLayout.NORTH);
      }
   }

   public MapBean getMapBean()
   {
      return mapBean;
   }
}
