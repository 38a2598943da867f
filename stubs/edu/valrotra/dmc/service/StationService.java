// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.service;

import edu.valrotra.dmc.criteria.OutputLevel;
import edu.valrotra.dmc.criteria.StationCriteria;
import edu.valrotra.dmc.fdsn.station.model.Channel;
import edu.valrotra.dmc.fdsn.station.model.Equipment;
import edu.valrotra.dmc.fdsn.station.model.Float;
import edu.valrotra.dmc.fdsn.station.model.Network;
import edu.valrotra.dmc.fdsn.station.model.Site;
import edu.valrotra.dmc.fdsn.station.model.Station;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Client of an FDSN station web service (fdsnws-station 1), asked for StationXML ({@code format=xml}).
 */
public class StationService extends AbstractService
{
   /**
    * The default base URL; the system property {@code fdsnws.station.baseurl} replaces it.
    */
   static final String DEFAULT_BASE_URL = System.getProperty("fdsnws.station.baseurl",
         "http://service.iris.edu/fdsnws/station/1/");

   StationService()
   {
      super(DEFAULT_BASE_URL);
   }

   /**
    * Asks for the networks, stations and channels matching the criteria, down to the given level.
    * 
    * @throws NoDataFoundException if nothing matches
    */
   public List<Network> fetch(final StationCriteria criteria, final OutputLevel level)
         throws NoDataFoundException, IOException, SAXException, ParserConfigurationException
   {
      final String query = criteria.toQueryString();
      final Document document;
      try (InputStream in = query("level=" + level.name().toLowerCase() + "&format=xml"
            + (query.isEmpty() ? "" : "&" + query)))
      {
         document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      }
      final List<Network> networks = new ArrayList<Network>();
      for (final Element n : children(document.getDocumentElement(), "Network"))
      {
         final Network network = new Network(n.getAttribute("code"));
         for (final Element s : children(n, "Station"))
         {
            final List<Element> site = children(s, "Site");
            final Station station = new Station(network, s.getAttribute("code"),
                  site.isEmpty() ? null : new Site(text(site.get(0), "Name")), toFloat(number(s, "Latitude")),
                  toFloat(number(s, "Longitude")));
            for (final Element c : children(s, "Channel"))
            {
               final List<Element> sensor = children(c, "Sensor");
               station.getChannels().add(new Channel(station, c.getAttribute("code"), c.getAttribute("locationCode"),
                     number(c, "Latitude"), number(c, "Longitude"), number(c, "Elevation"), number(c, "SampleRate"),
                     sensor.isEmpty() ? null : new Equipment(text(sensor.get(0), "Type"),
                           text(sensor.get(0), "Description"), text(sensor.get(0), "Model"))));
            }
            network.getStations().add(station);
         }
         networks.add(network);
      }
      return networks;
   }

   /**
    * @return the child elements of parent with the given name
    */
   private static List<Element> children(final Element parent, final String name)
   {
      final List<Element> list = new ArrayList<Element>();
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node instanceof Element && name.equals(node.getNodeName()))
         {
            list.add((Element) node);
         }
      }
      return list;
   }

   /**
    * @return the trimmed text of the first child element with the given name, or {@code null} if there is none
    */
   private static String text(final Element parent, final String name)
   {
      final List<Element> list = children(parent, name);
      return list.isEmpty() ? null : list.get(0).getTextContent().trim();
   }

   private static Double number(final Element parent, final String name)
   {
      final String text = text(parent, name);
      return text == null ? null : Double.valueOf(text);
   }

   private static Float toFloat(final Double value)
   {
      return value == null ? null : new Float(value);
   }
}
