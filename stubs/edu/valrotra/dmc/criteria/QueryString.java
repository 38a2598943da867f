// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.criteria;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the query part of an FDSN web-service URL ({@code name=value&...}, values URL-encoded).
 */
final class QueryString
{
   private final StringBuilder sb = new StringBuilder();

   /**
    * Adds a parameter; a {@code null} value adds nothing.
    */
   QueryString add(final String name, final Object value)
   {
      if (value != null)
      {
         if (sb.length() > 0)
         {
            sb.append('&');
         }
         sb.append(name).append('=').append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
      }
      return this;
   }

   /**
    * Adds a parameter holding a comma list; an empty list adds nothing.
    */
   QueryString add(final String name, final List<String> values)
   {
      return add(name, values.isEmpty() ? null : String.join(",", values));
   }

   /**
    * Adds a time parameter in the FDSN form {@code yyyy-MM-ddTHH:mm:ss.SSS} (UTC).
    */
   QueryString add(final String name, final Date date)
   {
      if (date == null)
      {
         return this;
      }
      final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      return add(name, (Object) df.format(date));
   }

   /**
    * An FDSN location code: blank means the empty location, written "--".
    */
   static String location(final String location)
   {
      return location == null || location.trim().isEmpty() ? "--" : location;
   }

   @Override
   public String toString()
   {
      return sb.toString();
   }
}
