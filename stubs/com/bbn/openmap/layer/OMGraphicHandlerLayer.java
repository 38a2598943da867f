// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;

/**
 * Layer that draws a list of graphics.
 */
public class OMGraphicHandlerLayer extends Layer
{
   private static final long serialVersionUID = 1L;
   private transient OMGraphicList list;

   /**
    * Places the current list for the projection and repaints.
    */
   public void doPrepare()
   {
      setList(prepare());
      repaint();
   }

   /**
    * @return no text of the layer's own; subclasses name their graphics
    */
   public String getInfoText(OMGraphic omg)
   {
      return null;
   }

   public OMGraphicList getList()
   {
      return list;
   }

   /**
    * @return null: this stand-in has no interpreter, mouse events come through getMapMouseListener()
    */
   public MapMouseInterpreter getMouseEventInterpreter()
   {
      return null;
   }

   /**
    * @return no tool tip of the layer's own; subclasses name their graphics
    */
   public String getToolTipTextFor(OMGraphic omg)
   {
      return null;
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      OMGraphicList current = prepare();
      if (current != null)
      {
         current.render(g);
      }
   }

   /**
    * @return the list, placed for the current projection
    */
   public OMGraphicList prepare()
   {
      OMGraphicList current = getList();
      Projection projection = getProjection();
      if (current != null && projection != null)
      {
         current.generate(projection);
      }
      return current;
   }

   @Override
   public void projectionChanged(ProjectionEvent e)
   {
      super.projectionChanged(e);
      doPrepare();
   }

   public void setList(OMGraphicList list)
   {
      this.list = list;
   }
}
