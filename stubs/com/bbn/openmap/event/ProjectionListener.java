// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.event;

/**
 * Told when the map's view changes.
 */
public interface ProjectionListener
{
   void projectionChanged(ProjectionEvent e);
}
