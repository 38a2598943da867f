package edu.valrotra.epo.jamaseis.common;

import java.nio.charset.StandardCharsets;

/**
 * The user name and password of the server's Web pages (HTTP Basic authentication). The server
 * checks them (WebServer) and the HTTP client sends them (HttpNetworkConnection), so both sides
 * read the same system properties. There are no built-in credentials: when the user name is empty
 * the server turns authentication off, unless its configuration sets "webservicesusername".
 */
public final class PwUtilFns
{
   /** System property holding the user name. */
   private static final String USERNAME_KEY = "JAMASEIS_WEB_USERNAME";

   /** System property holding the password. */
   private static final String PASSWORD_KEY = "JAMASEIS_WEB_PASSWORD";

   public static String getAuthorizationRequestPropertyKey()
   {
      return "Authorization";
   }

   /**
    * @return the Basic credentials; ISO-8859-1 is the charset the server's BasicAuthenticator
    *         decodes with by default
    */
   public static String getAuthorizationRequestPropertyValue()
   {
      final String credentials = getUsername() + ":" + getPassword();
      return "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1));
   }

   public static String getPassword()
   {
      return System.getProperty(PASSWORD_KEY, "");
   }

   public static String getUsername()
   {
      return System.getProperty(USERNAME_KEY, "");
   }

   private PwUtilFns()
   {
   }
}
