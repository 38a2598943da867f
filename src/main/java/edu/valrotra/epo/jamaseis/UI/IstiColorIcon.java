package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small square swatch of the selected color with a black outline, shown on a color selector's
 * button. It starts white.
 */
public final class IstiColorIcon implements Icon
{
   private static final int SIZE = 12;

   private volatile Color color = Color.white;

   @Override
   public int getIconHeight()
   {
      return SIZE;
   }

   @Override
   public int getIconWidth()
   {
      return SIZE;
   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y)
   {
      g.setColor(color);
      g.fillRect(x, y, SIZE, SIZE);
      g.setColor(Color.black);
      g.drawRect(x, y, SIZE - 1, SIZE - 1);
   }

   /**
    * The owner repaints; this only records the color for the next paint.
    */
   public void setColor(Color color)
   {
      this.color = color;
   }
}
