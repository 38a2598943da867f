// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.gui;

import java.awt.Container;

/**
 * A control shown in a ToolPanel.
 */
public interface Tool
{
   /**
    * @return the component shown in the tool panel
    */
   Container getFace();

   String getKey();

   void setKey(String key);
}
