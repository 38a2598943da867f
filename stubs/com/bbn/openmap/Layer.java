// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * A transparent sheet laid over the map, drawn for the map's current projection.
 */
public class Layer extends JComponent implements ProjectionListener
{
   private static final long serialVersionUID = 1L;
   private transient Projection projection;

   public Layer()
   {
      setOpaque(false);
   }

   /**
    * @return the listener for map mouse events, or null if the layer takes none
    */
   public MapMouseListener getMapMouseListener()
   {
      return null;
   }

   public Projection getProjection()
   {
      return projection;
   }

   @Override
   public void projectionChanged(ProjectionEvent e)
   {
      projection = e.getProjection();
      repaint();
   }

   /**
    * Reads the layer's settings: "prefix.prettyName" is its name.
    */
   public void setProperties(String prefix, Properties props)
   {
      String name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "prettyName");
      if (name != null)
      {
         setName(name);
      }
   }
}
