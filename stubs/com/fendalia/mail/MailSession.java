// Stand-in replacement for com.fendalia.mail (not available from a registry): only the members this project calls, over jakarta.mail.
package com.fendalia.mail;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;

import java.util.Properties;

/**
 * A mail session configured by JavaMail "mail.*" properties (mail.smtp.host, mail.smtp.port,
 * mail.user, ...). The first message sent opens the transport; close() closes it.
 */
public class MailSession implements AutoCloseable
{
   private final Session session;
   private Transport transport;

   public MailSession(Properties props)
   {
      session = Session.getInstance(props);
   }

   @Override
   public void close() throws MessagingException
   {
      if (transport != null)
      {
         transport.close();
         transport = null;
      }
   }

   public MailMessage createMailMessage()
   {
      return new MailMessage(this);
   }

   Session getSession()
   {
      return session;
   }

   /**
    * @return the connected transport, connecting it on first use
    */
   Transport getTransport() throws MessagingException
   {
      if (transport == null)
      {
         transport = session.getTransport();
      }
      if (!transport.isConnected())
      {
         transport.connect();
      }
      return transport;
   }
}
