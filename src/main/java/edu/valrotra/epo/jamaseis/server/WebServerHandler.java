package edu.valrotra.epo.jamaseis.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * The Jetty handler of the web server: each request is answered by a WebServerRequest.
 */
public class WebServerHandler extends AbstractHandler
{
   /** The stream manager */
   private final StreamManager manager;

   /**
    * @param manager the stream manager
    */
   public WebServerHandler(StreamManager manager)
   {
      this.manager = manager;
   }

   @Override
   public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
   {
      new WebServerRequest(manager, target, baseRequest, request, response);
   }
}
