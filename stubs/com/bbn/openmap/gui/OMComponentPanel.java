// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.gui;

import javax.swing.JPanel;

/**
 * Base panel for map controls.
 */
public class OMComponentPanel extends JPanel
{
   private static final long serialVersionUID = 1L;
}
