// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;

import java.awt.Container;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Zoom in / zoom out buttons (each halves or doubles the scale).
 */
public class OMToolSet extends JPanel implements Tool
{
   private static final long serialVersionUID = 1L;

   private String key = "omtoolset";
   private final JButton zoomInButton = new JButton("+");
   private final JButton zoomOutButton = new JButton("-");

   public OMToolSet()
   {
      zoomInButton.setToolTipText("Zoom in");
      zoomOutButton.setToolTipText("Zoom out");
      add(zoomInButton);
      add(zoomOutButton);
   }

   @Override
   public Container getFace()
   {
      return this;
   }

   @Override
   public String getKey()
   {
      return key;
   }

   @Override
   public void setKey(String key)
   {
      this.key = key;
   }

   /**
    * The tool set has no settings to read.
    */
   public void setProperties(String prefix, Properties props)
   {
   }

   /**
    * Makes the buttons zoom the map.
    */
   public void setupListeners(MapBean mapBean)
   {
      zoomInButton.addActionListener(e -> mapBean.setScale(mapBean.getScale() / 2f));
      zoomOutButton.addActionListener(e -> mapBean.setScale(mapBean.getScale() * 2f));
   }
}
