// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.gui;

import java.awt.Container;
import java.util.Properties;

import javax.swing.JToolBar;

/**
 * Tool bar holding the faces of tools. It is not itself a component (so add(Tool) takes tools
 * that are components too); the map panel shows getFace().
 */
public class ToolPanel
{
   private final JToolBar toolBar = new JToolBar();

   public ToolPanel()
   {
      toolBar.setFloatable(false);
   }

   public void add(Tool tool)
   {
      toolBar.add(tool.getFace());
   }

   public Container getFace()
   {
      return toolBar;
   }

   /**
    * The tool bar has no settings to read.
    */
   public void setProperties(String prefix, Properties props)
   {
   }
}
