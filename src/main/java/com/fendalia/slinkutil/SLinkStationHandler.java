package com.fendalia.slinkutil;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  This class handles the SEEDLINK station data stream.
 *
 */
public class SLinkStationHandler extends DefaultHandler
   implements EntityResolver, DTDHandler, ContentHandler, ErrorHandler,
   ISLinkStationProcessor, IStaChaNetLoc, SLinkConst {

   /**
    * The enumeration that defines the set of SEEDLINK_ELEMENT constants
    * used via the ISLinkStationProcessor interfaces.
    */
   public static enum SEEDLINK_ELEMENT {
      /**
       * XML element names for station and stream entries inside a seedlink element.
       */
      STATION("station"), STREAM("stream");

      private final String key;

      /**
       *  Constructor method that creates the SEEDLINK_ELEMENT.
       */
      private SEEDLINK_ELEMENT(String key) {
         this.key = key;
      }

      /**
       *  Returns the key for the SEEDLINK_ELEMENT.
       */
      public String getKey() {
         return (key);
      }
   }

   /**
    * The enumeration that defines the set of SEEDLINK_KEY constants
    * used via the ISLinkStationProcessor interfaces.
    */
   public static enum SEEDLINK_KEY {
      /**
       * Attribute names read from the seedlink element itself.
       */
      ORGANIZATION("organization"), STARTED("started");

      private final String key;

      /**
       *  Constructor method that creates the SEEDLINK_KEY.
       */
      private SEEDLINK_KEY(String key) {
         this.key = key;
      }

      /**
       *  Returns the key for the SEEDLINK_KEY.
       */
      public String getKey() {
         return (key);
      }
   }

   /**
    * The enumeration that defines the set of STATION_KEY constants
    * used via the ISLinkStationProcessor interfaces.
    */
   public static enum STATION_KEY {
      /**
       * Attribute names read from a station element.
       */
      BEGIN_SEQ("begin_seq"), DESCRIPTION("description"), END_SEQ("end_seq"),
      NAME("name"), NETWORK("network"), STREAM_CHECK("stream_check");

      private final String key;

      /**
       *  Constructor method that creates the STATION_KEY.
       */
      private STATION_KEY(String key) {
         this.key = key;
      }

      /**
       *  Returns the key for the STATION_KEY.
       */
      public String getKey() {
         return (key);
      }
   }

   /**
    * The enumeration that defines the set of STREAM_KEY constants
    * used via the ISLinkStationProcessor interfaces.
    */
   public static enum STREAM_KEY {
      /**
       * Attribute names read from a stream element. The spelling of "gap_treshold" is the key as
       * given.
       */
      BEGIN_RECNO("begin_recno"), BEGIN_TIME("begin_time"),
      END_RECNO("end_recno"), END_TIME("end_time"), GAP_CHECK("gap_check"),
      GAP_TRESHOLD("gap_treshold"), LOCATION("location"), SEEDNAME("seedname"),
      TYPE("type");

      private final String key;

      /**
       *  Constructor method that creates the STREAM_KEY.
       */
      private STREAM_KEY(String key) {
         this.key = key;
      }

      /**
       *  Returns the key for the STREAM_KEY.
       */
      public String getKey() {
         return (key);
      }
   }

   /**
    * Returned by processStation when the parse finds no station element with attributes.
    */
   public static final String INFO_TYPE_STREAMS_WARNING =
      "INFO type STREAMS is not enabled on SeedLink server";

   /**
    * Debugging flag, non-zero when debugging msgs should be printed.
    */
   private int debug = 0;

   /**
    * Boolean flag indicating data is found in a SEEDLINK file.
    */
   private boolean seedlinkFound = false;

   /**
    * A Map containing SEEDLINK database information.
    */
   private final Map<String, String> seedLinkMap = new HashMap<String, String>();

   /**
    * A Map containing SEEDLINK station information.
    */
   private final Map<String, String> stationMap = new HashMap<String, String>();

   /**
    * Boolean flag indicating that a SEEDLINK station was found.
    */
   private boolean stationsFound = false;

   /**
    * A Map containing SEEDLINK stream information.
    */
   private final Map<String, String> streamMap = new HashMap<String, String>();

   /**
    * Clear the flags and the maps.
    */
   public void clear() {
      // Called at each seedlink start tag, so data from an earlier seedlink element does not carry
      // over.
      seedlinkFound = false;
      stationsFound = false;
      seedLinkMap.clear();
      streamMap.clear();
      stationMap.clear();
   }

   /* (non-Javadoc)
    * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
    */
   @Override
   public void endElement(String uri, String localName, String qName) {
      // This stops further station and stream elements from being recorded until the next seedlink
      // start tag.
      if (SEEDLINK_ELEMENT_NAME.equals(qName)) {
         seedlinkFound = false;
      }
   }

   /**
    * Get the Channel Identifier code.
    * @return the Channel Identifier code.
    */
   public String getChannelCode() {
      // The stream "seedname" attribute is used as the channel code.
      return (getValue(STREAM_KEY.SEEDNAME));
   }

   /**
    * Get the Location Identifier code.
    * @return the Location Identifier code.
    */
   public String getLocationCode() {
      return (getValue(STREAM_KEY.LOCATION));
   }

   /**
    * Get the Network Identifier code.
    * @return the Network Identifier code.
    */
   public String getNetworkCode() {
      return (getValue(STATION_KEY.NETWORK));
   }

   /**
    * Gets the station channel network location Id.
    * @return The station channel network location Id.
    */
   public StaChaNetLoc getStaChaNetLoc() {
      // A new object is built from the current map values, so it reflects whichever station and
      // stream were parsed last.
      return (new StaChaNetLoc(this));
   }

   /**
    * Get the Station identifier code
    * @return the Station identifier code
    */
   public String getStationCode() {
      return (getValue(STATION_KEY.NAME));
   }

   /**
    * Gets the unique Id String for the station channel network location
    * Id.
    * @return The unique Id String for the station channel network location
    * Id.
    */
   public String getUniqueId() {
      return (StaChaNetLoc.getUniqueId(
         getNetworkCode(), getStationCode(), getLocationCode(),
         getChannelCode()));
   }

   /**
    * Gets the value for the specified SEEDLINK key.
    * @param key The SEEDLINK_KEY.
    * @return the value for the specified SEEDLINK key.
    */
   public String getValue(SEEDLINK_KEY key) {
      // Returns null when the attribute was absent from the element.
      return (seedLinkMap.get(key.getKey()));
   }

   /**
    * Gets the value for the specified STATION key.
    * @param key The STATION_KEY.
    * @return the value for the specified STATION key.
    */
   public String getValue(STATION_KEY key) {
      return (stationMap.get(key.getKey()));
   }

   /**
    * Gets the value for the specified STREAM key.
    * @param key The STREAM_KEY.
    * @return the value for the specified STREAM key.
    */
   public String getValue(STREAM_KEY key) {
      return (streamMap.get(key.getKey()));
   }

   /**
    * Processes the data stream.
    */
   public void processDataStream() {
      if (debug != 0) {
         System.out.println("Data Stream: " + getUniqueId());
      }
   }

   /**
    * Processes the station.
    */
   public void processStation() {
      if (debug != 0) {
         System.out
            .println("Network: " + getNetworkCode() + ", Station: "
               + getStationCode());
      }
   }

   /**
    * Processes the SEEDLINK station data stream.
    * @param inputSource the SEEDLINK station data stream.
    * @return null if the SEEDLINK file was read successfully; otherwise the
    * return value contains the error message of what went wrong.
    * @throws ParserConfigurationException if a DocumentBuilder cannot be
    * created which satisfies the configuration requested.
    * @throws SAXException if any SAX errors occurred.
    * @throws IOException if there is an error reading the file.
    */
   @Override
   public String processStation(InputSource inputSource)
      throws ParserConfigurationException, SAXException, IOException {

      // Create the parser, without resolving external entities or DTDs.
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // These features stop the parser from loading external entities or an external DTD while
      // reading the stream.
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = spf.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      // This handler receives every callback; all parse state is kept in its fields.
      xmlReader.setEntityResolver(this);
      xmlReader.setDTDHandler(this);
      xmlReader.setContentHandler(this);
      xmlReader.setErrorHandler(this);

      // parse the XML stream
      xmlReader.parse(inputSource);
      String errorMsg = null;
      // The warning is returned as a message rather than thrown, so a reply without station
      // details is not treated as a parse failure.
      if (!stationsFound) {
         errorMsg = INFO_TYPE_STREAMS_WARNING;
      }
      return errorMsg;
   }

   /**
    * Processes the stream.
    */
   public void processStream() {
   }

   /* (non-Javadoc)
    * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
    */
   @Override
   public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) { // get attribute values
      int length = atts.getLength();

      if (debug > 1) {
         System.out.printf("startElement: %s %s %s\n", namespaceURI, localName,
            qName);
         for (int index = 0; index < length; ++index) {
            String key = atts.getLocalName(index);
            String value = atts.getValue(index);
            System.out.printf("%d %s %s\n", index, key, value);
         }
      }

      // A seedlink start tag resets all state before its own attributes are stored.
      if (SEEDLINK_ELEMENT_NAME.equals(qName)) { // beginning
         clear();
         seedlinkFound = true;
         for (int index = 0; index < length; ++index) {
            String key = atts.getLocalName(index);
            String value = atts.getValue(index);
            seedLinkMap.put(key, value);
         }
      } else if (seedlinkFound && length != 0) {
         if (SEEDLINK_ELEMENT.STATION.getKey().equals(qName)) {
            if (!stationsFound) {
               stationsFound = true;
            }
            // A new station clears the stream map so that stream values from the previous station
            // are not combined with this station.
            stationMap.clear();
            streamMap.clear();
            for (int index = 0; index < length; ++index) {
               String key = atts.getLocalName(index);
               String value = atts.getValue(index);
               stationMap.put(key, value);
            }
            processStation();
         } else if (!stationMap.isEmpty()) { // need station to process stream
            if (SEEDLINK_ELEMENT.STREAM.getKey().equals(qName)) {
               streamMap.clear();
               for (int index = 0; index < length; ++index) {
                  String key = atts.getLocalName(index);
                  String value = atts.getValue(index);
                  // A blank location is stored as "--", so that getLocationCode never returns an
                  // empty or whitespace-only value for a stream that has the attribute.
                  if (STREAM_KEY.LOCATION.getKey().equals(key)
                     && value.trim().isEmpty()) {
                     value = IStaChaNetLoc.LOC_NULL_STRING;
                  }
                  streamMap.put(key, value);
               }
               processStream();
               String stationCode = getStationCode();
               String networkCode = getNetworkCode();
               String channelCode = getChannelCode();
               String locationCode = getLocationCode();
               String type = getValue(STREAM_KEY.TYPE);
               // Only data streams (type "D") that have all four identifier codes are passed to
               // processDataStream.
               if (stationCode != null && networkCode != null
                  && channelCode != null && locationCode != null
                  && DATA_TYPE.equals(type)) {
                  processDataStream();
               }
            } else if (debug != 0) {
               System.out.printf("startElement: %s %s %s\n", namespaceURI,
                  localName, qName);
               for (int index = 0; index < length; ++index) {
                  String key = atts.getLocalName(index);
                  String value = atts.getValue(index);
                  System.out.printf("%d %s %s\n", index, key, value);
               }
            }
         }
      }
   }
}
