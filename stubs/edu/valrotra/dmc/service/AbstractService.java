// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * An FDSN web service reached at a base URL (such as {@code http://host:port/fdsnws/station/1/}); queries go to
 * {@code <base URL>query?...}.
 */
abstract class AbstractService
{
   private String baseUrl;
   private String appName;

   AbstractService(final String baseUrl)
   {
      this.baseUrl = baseUrl;
   }

   public String getBaseUrl()
   {
      return baseUrl;
   }

   public void setBaseUrl(final String baseUrl)
   {
      this.baseUrl = baseUrl;
   }

   /**
    * @param appName the name sent as the HTTP User-Agent
    */
   public void setAppName(final String appName)
   {
      this.appName = appName;
   }

   /**
    * Sends a query and returns the answer's body.
    * 
    * @param queryString the query parameters
    * @return the body of a 200 answer (the caller closes it)
    * @throws NoDataFoundException if the service answers 204 or 404 (no data)
    * @throws IOException if the service cannot be reached or answers another error
    */
   InputStream query(final String queryString) throws NoDataFoundException, IOException
   {
      final String url = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "query?" + queryString;
      final HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
      if (appName != null)
      {
         connection.setRequestProperty("User-Agent", appName);
      }
      final int code = connection.getResponseCode();
      if (code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_NOT_FOUND)
      {
         connection.disconnect();
         throw new NoDataFoundException("no data: " + url);
      }
      if (code != HttpURLConnection.HTTP_OK)
      {
         connection.disconnect();
         throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
      }
      return connection.getInputStream();
   }
}
