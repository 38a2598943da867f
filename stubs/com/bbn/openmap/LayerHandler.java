// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap;

import com.bbn.openmap.util.PropUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the map's layers, first on top. Layers can be created from properties:
 * "prefix.layers" names them, "prefix.startUpLayers" those shown at start,
 * "name.class" is a layer's class, "name.prettyName" its title.
 */
public class LayerHandler
{
   private static final Logger logger = LogManager.getLogger(LayerHandler.class);

   private List<Layer> layers = new ArrayList<>();
   private MapBean mapBean;

   private static List<String> getNames(String value)
   {
      if (value == null || value.trim().isEmpty())
      {
         return new ArrayList<>();
      }
      return Arrays.asList(value.trim().split("\\s+"));
   }

   public List<Layer> getLayerList()
   {
      return new ArrayList<>(layers);
   }

   /**
    * Creates the configured layers; one that cannot be created is logged and left out.
    */
   public void init(String prefix, Properties props)
   {
      String scope = PropUtils.getScopedPropertyPrefix(prefix);
      List<String> startUpLayers = getNames(props.getProperty(scope + "startUpLayers"));
      List<Layer> list = new ArrayList<>();
      for (String name : getNames(props.getProperty(scope + "layers")))
      {
         String className = props.getProperty(PropUtils.getScopedPropertyPrefix(name) + "class");
         try
         {
            Layer layer = (Layer)Class.forName(className).getDeclaredConstructor().newInstance();
            layer.setProperties(name, props);
            layer.setVisible(startUpLayers.contains(name));
            list.add(layer);
         }
         catch (Exception ex)
         {
            logger.warn("Could not create layer {} ({})", name, className, ex);
         }
      }
      setLayerList(list);
   }

   public void setLayerList(List<Layer> list)
   {
      layers = new ArrayList<>(list);
      if (mapBean != null)
      {
         mapBean.setLayers(layers);
      }
   }

   /**
    * Shows the layers on the map from now on.
    */
   public void setMapBean(MapBean mapBean)
   {
      this.mapBean = mapBean;
      mapBean.setLayers(layers);
   }
}
