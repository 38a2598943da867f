// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

/**
 * Something drawn on the map. generate() places it in pixels for a projection, render() draws
 * what was placed. A selected graphic draws its outline in the select colour.
 */
public abstract class OMGraphic implements OMGraphicConstants
{
   private static final Paint SELECT_PAINT = Color.yellow;

   private Paint fillPaint = clear;
   private Paint linePaint = Color.black;
   private boolean selected;
   private boolean visible = true;

   /**
    * Pixel distance from the outline of a shape (0 inside it when filled).
    */
   protected static double distance(Shape shape, boolean filled, double x, double y)
   {
      if (shape == null)
      {
         return Double.POSITIVE_INFINITY;
      }
      if (filled && shape.contains(x, y))
      {
         return 0.0;
      }
      double min = Double.POSITIVE_INFINITY;
      double[] c = new double[6];
      double startX = 0, startY = 0, lastX = 0, lastY = 0;
      for (PathIterator it = shape.getPathIterator(null, 1.0); !it.isDone(); it.next())
      {
         int type = it.currentSegment(c);
         if (type == PathIterator.SEG_MOVETO)
         {
            startX = lastX = c[0];
            startY = lastY = c[1];
            min = Math.min(min, Math.hypot(x - c[0], y - c[1]));
            continue;
         }
         if (type == PathIterator.SEG_CLOSE)
         {
            c[0] = startX;
            c[1] = startY;
         }
         min = Math.min(min, Line2D.ptSegDist(lastX, lastY, c[0], c[1], x, y));
         lastX = c[0];
         lastY = c[1];
      }
      return min;
   }

   /**
    * @return the pixel distance from (x, y), or infinity if not placed
    */
   public abstract double distance(double x, double y);

   /**
    * Places the graphic in pixels for the projection.
    */
   public abstract void generate(Projection proj);

   /**
    * @return the fill colour, or null if the fill is not a plain colour
    */
   public Color getFillColor()
   {
      return fillPaint instanceof Color ? (Color)fillPaint : null;
   }

   /**
    * @return the line colour, or null if the line is not a plain colour
    */
   public Color getLineColor()
   {
      return linePaint instanceof Color ? (Color)linePaint : null;
   }

   protected boolean isFilled()
   {
      return !(fillPaint instanceof Color && ((Color)fillPaint).getAlpha() == 0);
   }

   public boolean isSelected()
   {
      return selected;
   }

   public boolean isVisible()
   {
      return visible;
   }

   /**
    * Draws the graphic as last placed; invisible graphics draw nothing.
    */
   public abstract void render(Graphics g);

   /**
    * Fills (unless the fill is clear) and outlines a shape with this graphic's paints.
    */
   protected void render(Graphics g, Shape shape, boolean closed)
   {
      if (shape == null || !visible)
      {
         return;
      }
      Graphics2D g2 = (Graphics2D)g;
      if (closed && isFilled())
      {
         g2.setPaint(fillPaint);
         g2.fill(shape);
      }
      g2.setPaint(selected ? SELECT_PAINT : linePaint);
      g2.setStroke(new BasicStroke(selected ? 2f : 1f));
      g2.draw(shape);
   }

   public void setFillPaint(Paint paint)
   {
      fillPaint = paint;
   }

   public void setLinePaint(Paint paint)
   {
      linePaint = paint;
   }

   public void select()
   {
      selected = true;
   }

   public void deselect()
   {
      selected = false;
   }

   /**
    * Selects or deselects through select() and deselect(), so a subclass's own selection follows.
    */
   public void setSelected(boolean selected)
   {
      if (selected)
      {
         select();
      }
      else
      {
         deselect();
      }
   }

   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }
}
