// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

import java.util.EventObject;

/**
 * Tells that the map's view changed.
 */
public class ProjectionEvent extends EventObject
{
   private static final long serialVersionUID = 1L;
   private final transient Projection projection;

   public ProjectionEvent(Object source, Projection projection)
   {
      super(source);
      this.projection = projection;
   }

   public Projection getProjection()
   {
      return projection;
   }
}
