// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The map: a flat (equirectangular) view with its layers stacked on it, first layer on top.
 * Any change of centre, scale or size makes a new projection, which the layers and the
 * projection listeners are given.
 */
public class MapBean extends JComponent
{
   private static final long serialVersionUID = 1L;
   /** 1:100 million shows about 176 degrees of longitude in 640 pixels. */
   public static final float DEFAULT_SCALE = 100000000f;
   private static final Color EARTH_COLOR = new Color(0xCC, 0xE0, 0xF5);

   private double centerLat;
   private double centerLon;
   private transient Projection projection;
   private final transient List<ProjectionListener> projectionListeners = new ArrayList<>();
   private float scale = DEFAULT_SCALE;

   public MapBean()
   {
      setLayout(null);
      setOpaque(true);
      setBackground(Color.lightGray);
      projection = new Projection(centerLat, centerLon, scale, 0, 0);
      addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentResized(ComponentEvent e)
         {
            fireProjectionChanged();
         }
      });
   }

   public void addProjectionListener(ProjectionListener listener)
   {
      projectionListeners.add(listener);
   }

   @Override
   public void doLayout()
   {
      for (Component layer : getComponents())
      {
         layer.setBounds(0, 0, getWidth(), getHeight());
      }
   }

   private void fireProjectionChanged()
   {
      projection = new Projection(centerLat, centerLon, scale, getWidth(), getHeight());
      ProjectionEvent event = new ProjectionEvent(this, projection);
      for (Layer layer : getLayers())
      {
         layer.projectionChanged(event);
      }
      for (ProjectionListener listener : new ArrayList<>(projectionListeners))
      {
         listener.projectionChanged(event);
      }
      repaint();
   }

   /**
    * @return the layers on the map, first on top
    */
   public List<Layer> getLayers()
   {
      List<Layer> layers = new ArrayList<>();
      for (Component c : getComponents())
      {
         layers.add((Layer)c);
      }
      return layers;
   }

   public Projection getProjection()
   {
      return projection;
   }

   public float getScale()
   {
      return scale;
   }

   /**
    * Layers overlap, so Swing must not assume they tile.
    */
   @Override
   public boolean isOptimizedDrawingEnabled()
   {
      return false;
   }

   /**
    * Paints the background and the earth's band between the poles.
    */
   @Override
   protected void paintComponent(Graphics g)
   {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      Point2D north = projection.toPixel(90.0, centerLon);
      Point2D south = projection.toPixel(-90.0, centerLon);
      g.setColor(EARTH_COLOR);
      g.fillRect(0, (int)north.getY(), getWidth(), (int)(south.getY() - north.getY()));
   }

   /**
    * Moves the view by a pixel distance, as when dragging the map by it.
    */
   public void pan(int dx, int dy)
   {
      double pixelsPerDegree = projection.getPixelsPerDegree();
      setCenter(centerLat + dy / pixelsPerDegree, centerLon - dx / pixelsPerDegree);
   }

   /**
    * Centres the view; the latitude is kept within the poles.
    */
   public void setCenter(double lat, double lon)
   {
      centerLat = Math.max(-90.0, Math.min(90.0, lat));
      centerLon = Projection.normalizeLongitude(lon);
      fireProjectionChanged();
   }

   /**
    * Puts the layers on the map, first on top.
    */
   public void setLayers(List<Layer> layers)
   {
      removeAll();
      ProjectionEvent event = new ProjectionEvent(this, projection);
      for (Layer layer : layers)
      {
         add(layer);
         layer.projectionChanged(event);
      }
      revalidate();
      repaint();
   }

   /**
    * Sets the scale (1:scale).
    */
   public void setScale(float scale)
   {
      this.scale = scale;
      fireProjectionChanged();
   }
}
