/*
 * Adapts one servlet request and response pair to the network connection interface used by the
 * protocol code. A POST body is decoded as binary protocol input, while any other method turns the
 * URL path into a list of text values. Output always goes to the response stream and is wrapped in
 * NetworkOutput for non-POST requests. The reported network type is HP for POST and HG otherwise.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.network.AbstractNetworkConnection;
import edu.valrotra.epo.jamaseis.network.HttpConst;
import edu.valrotra.epo.jamaseis.network.HttpNetworkUtilFns;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.NetworkInput;
import edu.valrotra.epo.jamaseis.network.NetworkOutput;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.TextArrayProtocolInput;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpNetworkConnection extends AbstractNetworkConnection implements Connection, HttpConst
{
  //----------------------------------------------------------------------------
  // Constructors
  public HttpNetworkConnection (
    final String                hostname,
    final Options               options,
    final HttpServletRequest    request,
    final HttpServletResponse   response,
    final String                method,
    final String                path )
  {
    super();
    this.hostname = hostname;
    this.options  = options;
    this.request  = request;
    this.response = response;
    this.method   = method;
    this.path     = path;

    // Set here, before any output stream is created, because a servlet response's content type
    // must be set before the body is written.
    response.setContentType( "text/plain;charset=utf-8" );
  }

  //----------------------------------------------------------------------------
  // Member Data
  private final String hostname;
  private final Options options;
  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final String method;
  private final String path;
  /**
   * A static scratch list shared by every instance, so it is used only inside a synchronized block
   * and cleared after each parse.
   */
  private static final List<String> textList = new ArrayList<String>();

  //----------------------------------------------------------------------------
  // Implementation
  public Options getOptions () {
    return options;
  }

  protected HttpServletRequest getRequest () {
    return request;
  }

  protected HttpServletResponse getResponse () {
    return response;
  }

  //----------------------------------------------------------------------------
  // Implements
  @Override
  public void close () throws IOException {
  }

  @Override
  public void connect () throws IOException {
  }

  @Override
  public ProtocolInput createProtocolInput () throws IOException {
    ProtocolInput input;
    // The method comparison is exact and case-sensitive; anything other than "POST", including a
    // null method, takes the path branch.
    if ( "POST".equals( method ) ) {
      input = new NetworkInput(
        HttpNetworkUtilFns.createProtocolInput( getRequest().getInputStream() ),
        getOptions() );
    } else {
      // GET: each path segment after the leading '/' is one text value
      final List<String> list = textList;
      synchronized ( list ) {
        // Starts at 1 to skip the leading slash. Example: "/abc/def" yields "abc" and "def". A
        // trailing slash adds no empty value, but "//" inside the path yields an empty string, and
        // "/" alone yields no values.
        int index = 1;
        final int length = path.length();
        while ( index < length ) {
          String s;
          int next = path.indexOf( '/', index );
          if ( next >= 0 ) {
            s = path.substring( index, next );
            index = ++next;
          } else {
            s = path.substring( index );
            index = length;
          }
          list.add( s );
        }
        input = new NetworkInput(
          new TextArrayProtocolInput(
            list.toArray( new String[list.size()] ) ),
          getOptions() );
        // Cleared while still holding the lock, after the array copy, so the next request starts
        // with an empty list.
        list.clear();
      }
    }
    return setProtocolInput( input );
  }

  @Override
  public ProtocolOutput createProtocolOutput () throws IOException {
    ProtocolOutput output = HttpNetworkUtilFns.createProtocolOutput( getResponse().getOutputStream() );
    // POST output is used as created, without the NetworkOutput wrapper.
    if ( !"POST".equals( method ) ) {
      output = new NetworkOutput( output, getOptions() );
    }
    return setProtocolOutput( output );
  }

  @Override
  public String getHostname () {
    return hostname;
  }

  @Override
  public NetworkConnection getNetworkConnection () {
    return this;
  }

  @Override
  public String getNetworkType () {
    String toReturn = "HG";
    if ( "POST".equals( method ) ) {
      toReturn = "HP";
    }
    return toReturn;
  }
}
