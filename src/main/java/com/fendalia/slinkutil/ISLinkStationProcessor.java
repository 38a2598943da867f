package com.fendalia.slinkutil;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The ISLinkStationProcessor interface defines the interface for classes
 * that process SEEDLINK station data.
 *
 */
public interface ISLinkStationProcessor {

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
   public String processStation(InputSource inputSource)
      throws ParserConfigurationException, SAXException, IOException;

   /**
    * Processes the SEEDLINK station data stream.
    * @param seedlink the SEEDLINK station data stream.
    * @return null if the SEEDLINK string was read successfully; otherwise the
    * return value contains the error message of what went wrong.
    * @throws ParserConfigurationException if a DocumentBuilder cannot be
    * created which satisfies the configuration requested.
    * @throws SAXException if any SAX errors occurred.
    * @throws IOException if there is an error reading the file.
    */
   public default String processStation(String seedlink)
      throws ParserConfigurationException, SAXException, IOException {
      // Wraps the text in a StringReader so in-memory SEEDLINK data goes through the same parser
      // path as a stream. As with the other overload, a null result means success and a non-null
      // result is the error message.
      return processStation(new InputSource(new StringReader(seedlink)));
   }
}
