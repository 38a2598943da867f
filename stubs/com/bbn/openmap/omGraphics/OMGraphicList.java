// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered graphics; index 0 is on top (drawn last, found first).
 */
public class OMGraphicList extends OMGraphic implements Iterable<OMGraphic>
{
   private final List<OMGraphic> graphics = new ArrayList<>();

   public void add(int index, OMGraphic graphic)
   {
      graphics.add(index, graphic);
   }

   public void add(OMGraphic graphic)
   {
      graphics.add(graphic);
   }

   public void clear()
   {
      graphics.clear();
   }

   @Override
   public double distance(double x, double y)
   {
      double min = Double.POSITIVE_INFINITY;
      for (OMGraphic graphic : graphics)
      {
         if (graphic.isVisible())
         {
            min = Math.min(min, graphic.distance(x, y));
         }
      }
      return min;
   }

   /**
    * @return the visible graphic nearest the pixel, if within limit pixels; the upper one on a tie
    */
   public OMGraphic findClosest(int x, int y, float limit)
   {
      OMGraphic closest = null;
      double min = limit;
      for (OMGraphic graphic : graphics)
      {
         if (!graphic.isVisible())
         {
            continue;
         }
         double d = graphic.distance(x, y);
         if (d < min || (closest == null && d <= min))
         {
            min = d;
            closest = graphic;
         }
      }
      return closest;
   }

   @Override
   public void generate(Projection proj)
   {
      for (OMGraphic graphic : graphics)
      {
         graphic.generate(proj);
      }
   }

   @Override
   public Iterator<OMGraphic> iterator()
   {
      return graphics.iterator();
   }

   public boolean remove(OMGraphic graphic)
   {
      return graphics.remove(graphic);
   }

   @Override
   public void render(Graphics g)
   {
      if (!isVisible())
      {
         return;
      }
      for (int i = graphics.size() - 1; i >= 0; i--)
      {
         graphics.get(i).render(g);
      }
   }
}
