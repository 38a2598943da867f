// Stand-in replacement for com.fendalia.mail (not available from a registry): only the members this project calls, over jakarta.mail.
package com.fendalia.mail;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;

/**
 * A plain-text message of a MailSession. Address arguments are comma-separated lists.
 */
public class MailMessage
{
   private final MimeMessage message;
   private final MailSession mailSession;

   MailMessage(MailSession mailSession)
   {
      this.mailSession = mailSession;
      this.message = new MimeMessage(mailSession.getSession());
   }

   /**
    * Sends the message to all its recipients over the session's transport.
    */
   public void send() throws MessagingException
   {
      message.setSentDate(new Date());
      message.saveChanges();
      mailSession.getTransport().sendMessage(message, message.getAllRecipients());
   }

   public void setAddressesBcc(String addresses) throws MessagingException
   {
      message.setRecipients(Message.RecipientType.BCC, addresses);
   }

   public void setAddressesCc(String addresses) throws MessagingException
   {
      message.setRecipients(Message.RecipientType.CC, addresses);
   }

   public void setAddressesFrom(String addresses) throws MessagingException
   {
      message.removeHeader("From");
      message.addFrom(InternetAddress.parse(addresses));
   }

   public void setAddressesTo(String addresses) throws MessagingException
   {
      message.setRecipients(Message.RecipientType.TO, addresses);
   }

   public void setSubject(String subject) throws MessagingException
   {
      message.setSubject(subject);
   }

   public void setText(String text) throws MessagingException
   {
      message.setText(text);
   }
}
