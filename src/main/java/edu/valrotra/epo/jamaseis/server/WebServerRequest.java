/*
 * Serves one HTTP request, with the constructor doing all the work by dispatching through
 * handleBaseRequest and then cleaning up. Non-GET requests and paths whose second character is a
 * digit go to the streaming Protocol over an HTTP-backed connection. GET paths under /request/
 * produce HTML status pages for connections, streams and log files, the log pages through
 * WebServerLogRequestHandler. Page text goes through writeText, which uses the response's output
 * stream or, failing that, its writer. An unhandled request gets a 404 page, and the protocol,
 * stream and writer are closed at the end.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.network.HttpConst;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Request;

public class WebServerRequest implements HttpConst, TextConstants {

  // Class Variables -----------------------------------------------------

  private final static Logger log = WebServerLogger.getLogger();
  
  /**
   * Every status page path begins with this; the prefix alone gives the index page.
   */
  public static final String REQUEST_HTML_PREFIX = "/request/";
  
  // Instance Variables --------------------------------------------------

  private OutputStream _os;
  /**
   * _os and _writer are fetched lazily by their getters and cached here.
   */
  private PrintWriter _writer;
  
  private final String hostname;

  private final StreamManager manager;
  private final String method;
  
  private final String path;
  
  
  /**
   * Set only on the protocol path, and closed in the constructor's finally block.
   */
  private Protocol protocol;
  private final HttpServletResponse response;
  
  // Initialization ------------------------------------------------------

  public WebServerRequest(StreamManager manager, String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    
    this.manager = manager;
    this.response = response;
    
    // Captured before dispatch because both the handlers and the final log messages use path, host
    // name and method.
    this.path = WebServer.getPath(baseRequest);
    hostname = getHostname(request);
    method = baseRequest.getMethod();
    try {
      if (handleBaseRequest(target, baseRequest, request, response)) {
        baseRequest.setHandled(true);
      }
    } finally {
      // Also runs when handleBaseRequest throws, e.g. a missing log file raises
      // FileNotFoundException before any output, so the client gets a 404 while the exception
      // still reaches the caller.
      if (!baseRequest.isHandled()) {
        sendNotFound(baseRequest, response);
        log.warn("{}{} could not handle {} request", hostname, path, method);
      } else if (log.isDebugEnabled()) {
        log.debug("{}{} handled {} request", hostname, path, method);
      }
      UtilFns.closeQuietly(protocol);
      UtilFns.closeQuietly(getOutputStream());
      UtilFns.closeQuietly(getWriter());
    }
  }

  // Utility Methods -----------------------------------------------------
  
  private String getHostname(HttpServletRequest request) {
    // Joins the remote host and address with a comma; the address is left out when it is empty or
    // equals the host, and both missing gives an empty string.
    StringBuilder sb = new StringBuilder();
    String host = request.getRemoteHost();
    if (host != null && host.length() != 0) {
      sb.append(host);
    }
    String addr = request.getRemoteAddr();
    if (addr != null && addr.length() != 0 && !addr.equals(host)) {
      if (sb.length() != 0) {
        sb.append(",");
      }
      sb.append(addr);
    }
    return sb.toString();
  }
	
  private OutputStream getOutputStream() {
    if (_os == null) {
      try {
        // Failures are swallowed and give null. The servlet API hands out only one of the stream
        // and the writer per response, so once one has been taken the other getter returns null
        // here.
        _os = response.getOutputStream();
      } catch (Exception ex) {
      }
    }
    return _os;
  }
	
  private String getText(Object value) {
    if (value == null) {
      // A null value becomes an empty table cell instead of the text "null".
      return "";
    } else {
      return UtilFns.toString(value);
    }
  }
  
  private PrintWriter getWriter() {
    if (_writer == null) {
      try {
        _writer = response.getWriter();
      } catch (Exception ex) {
      }
    }
    return _writer;
  }

  // Handler Methods -----------------------------------------------------
  
  private void handleAllConnectionsRequest() throws IOException {
		
    // The returned value of getFailedConnections is not used; the connection list is passed to it
    // as its argument.
    ProtocolManager protocolMonitor = ProtocolManager.getProtocolMonitor();
    
    List<ProtocolConnection> connections = protocolMonitor.getConnections(null);
    protocolMonitor.getFailedConnections(connections);
    
    Collections.sort(connections);
    
    writeText("<h1>jAmaseis All Connections</h1>");
    handleConnectionsRequest(connections);
  }
	
  private boolean handleBaseRequest(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    RandomAccessFile logFile;
    
    // Sends the request to the streaming protocol, e.g. any POST, or a GET of "/3abc"; everything
    // else is treated as a status page request.
    if (!"GET".equals(method) || (path.length() > 1 && UtilFns.isDigit(path.charAt(1)))) {
      try {
        Connection connection = new HttpNetworkConnection(hostname, manager.getServerOptions(), request, response, method, path);
        protocol = new Protocol(manager, manager.getServerOptions(), connection);
        protocol.go();
        // The listed close reasons count as a finished exchange and get status 200; any other
        // reason returns false, so the constructor sends a 404.
        switch (protocol.getConnectionClosedReason()) {
        case FAILURE:
        case HOST_CLOSED_CONNECTION:
        case INACTIVITY:
        case NORMAL:
        case IO_EXCEPTION:
          response.setStatus(HttpServletResponse.SC_OK);
          break;
        default:
          return false;
        }
        return true;
      } catch (Exception ex) {
        log.warn("{}{} {} handling request: {}", hostname, path, ex.getClass().getName(), ex.getMessage());
        return false;
      }
    }

    // Index page linking to each status page under the prefix.
    if (path.equals(REQUEST_HTML_PREFIX)) {
      setupHtmlOutput(path, baseRequest, response);
      writeText("<a href=\"connections\">connections</href><p>" +
          "<a href=\"dmcwslogs\">dmcwslogs</href><p>" +
          "<a href=\"failedconnections\">failedconnections</href><p>" +					
          "<a href=\"messagelogs\">messagelogs</href><p>" +					
          "<a href=\"miniseedlogs\">miniseedlogs</href><p>" +					
          "<a href=\"protocollogs\">protocollogs</href><p>" +					
          "<a href=\"streams\">streams</href><p>" +					
          "<a href=\"webserverlogs\">webserverlogs</href><p>");
      return true;
    }
    
    // Determine which page the client is asking for.

    if (path.equals(REQUEST_HTML_PREFIX + "connections")) {
      setupHtmlOutput(path, baseRequest, response);
      handleConnectionsRequest();
      return true;
    }
      
    if (path.equals(REQUEST_HTML_PREFIX + "dmcwslogs")) {
      // A relative name resolves against the process working directory; the file is opened before
      // output setup, so a missing file throws before anything is written.
      logFile = new RandomAccessFile("dmcwsLogs.log", "r");
      setupHtmlOutput(path, baseRequest, response);
      handleLogsRequest(logFile, "DMC Web Services Log", baseRequest);
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "allconnections")) {
      setupHtmlOutput(path, baseRequest, response);
      handleAllConnectionsRequest();
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "failedconnections")) {
      setupHtmlOutput(path, baseRequest, response);
      handleFailedConnectionsRequest();
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "messagelogs")) {
      logFile = new RandomAccessFile("serverLogs.log", "r");
      setupHtmlOutput(path, baseRequest, response);
      handleLogsRequest(logFile, "Message Log", baseRequest);
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "miniseedlogs")) {
      logFile = new RandomAccessFile("miniseedLogs.log", "r");
      setupHtmlOutput(path, baseRequest, response);
      handleLogsRequest(logFile, "MiniSeed Log", baseRequest);
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "protocollogs")) {
      logFile = new RandomAccessFile("protocolLogs.log", "r");
      setupHtmlOutput(path, baseRequest, response);
      handleLogsRequest(logFile, "Protocol Log", baseRequest);
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "streams")) {
      setupHtmlOutput(path, baseRequest, response);
      handleStreamsRequest();
      return true;
    }
    
    if (path.equals(REQUEST_HTML_PREFIX + "webserverlogs")) {
      logFile = new RandomAccessFile("webserverLogs.log", "r");
      setupHtmlOutput(path, baseRequest, response);
      handleLogsRequest(logFile, "Web Server Log", baseRequest);
      return true;
    }
    
    // Not found
    sendNotFound(baseRequest, response);
    return true;
  }
	
  private void handleConnectionsRequest() throws IOException {
		
    ProtocolManager protocolMonitor = ProtocolManager.getProtocolMonitor();
    List<ProtocolConnection> connections = protocolMonitor.getConnections(null);

    Collections.sort(connections);

    writeText("<h1>jAmaseis Connections</h1>");
    
    handleConnectionsRequest(connections);
  }

  private void handleConnectionsRequest(Iterable<ProtocolConnection> connections) throws IOException {

    // Taken once so the header time and every elapsed value use the same instant.
    Date now = new Date();

    writeText("<table><table border=\"1\"" +
                   "<tr>" +
                   "<td>Host Name</td>" +
                   "<td>Connection Type</td>" +
                   "<td>Response</td>" +
                   "<td>Version Information</td>" +
                   "<td>Unique ID</td>" +
                   "<td>Alive Time</td>" +
                   "<td>Alive Elapsed</td>" +
                   "</tr>");

    DateFormat format = TimeUtilFns.createDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    writeText("Current Time: " + format.format(now));

    int count = 0;
    for (ProtocolConnection c : connections) {

      Date alive = new Date(c.getAliveTime());
      // Seconds since the connection was last alive: under 10 it keeps its fraction, e.g. 3.25,
      // otherwise it is cut to whole seconds, e.g. 125.9 shows 125.
      double elapsed = (now.getTime() - alive.getTime()) / 1000.0;
      String elapsedText;
      if (elapsed < 10.0) {
        elapsedText = Double.toString(elapsed);
      } else {
        elapsedText = Long.toString((long)elapsed);
      }

      ResponseMessage responseMessage = c.getResponseMessage();
      VersionInformation versionInformation = c.getVersionInformation();

      // Text values from the connection are escaped; the formatted time and elapsed values are
      // built here and written as is.
      writeText("<tr>" +
          "<td>" + WebServerLogRequestHandler.escapeHtml(String.valueOf(c.getHostname())) + "</td>" +
          "<td>" + WebServerLogRequestHandler.escapeHtml(String.valueOf(c.getConnectionInfo())) + "</td>" +
          "<td>" + WebServerLogRequestHandler.escapeHtml(String.valueOf(ResponseMessage.getText(responseMessage))) + "</td>" +
          "<td>" + WebServerLogRequestHandler.escapeHtml(getText(versionInformation)) + "</td>" +
          "<td>" + WebServerLogRequestHandler.escapeHtml(getText(c.getUniqueId())) + "</td>" +
          "<td>" + format.format(alive) + "</td>" +
          "<td>" + elapsedText + "</td>" + 
          "</tr>");
      count++;
    }
    writeText("</table><p>" + count + " connections");
  }
	
  private void handleFailedConnectionsRequest() throws IOException {
		
    ProtocolManager protocolMonitor = ProtocolManager.getProtocolMonitor();
    
    // Uses the same table as the live list, so the page layout matches.
    List<ProtocolConnection> connections = protocolMonitor.getFailedConnections(null);
    
    Collections.sort(connections);
    
    writeText("<h1>jAmaseis Failed Connections</h1>");
    handleConnectionsRequest(connections);
  }
	
  private void handleLogsRequest(RandomAccessFile logFile, String description, Request baseRequest) throws IOException {
    try {
      // The log handler writes straight to the response output stream, and the finally block
      // closes the log file even if writeAll throws.
      WebServerLogRequestHandler reqHandler = new WebServerLogRequestHandler(getOutputStream());
      reqHandler.writeAll(logFile, description, baseRequest);
    } finally {
      UtilFns.closeQuietly(logFile);
    }
  }

  private void handleStreamsRequest() throws FileNotFoundException, IOException {

    // One Date is reused for every start and end time; a time of 0 renders an empty cell.
    Date date = new Date();

    writeText("<h1>jAmaseis Stream Server</h1>");
    writeText("<table>");
    writeText("<table border=\"1\"");
    writeText("<tr>");
    writeText("<td>Station ID</td>");
    writeText("<td>Seismometer Location</td>");
    writeText("<td>Status</td>");
    writeText("<td>Num receivers</td>");
    writeText("<td>Start Time</td>");
    writeText("<td>End Time</td>");
    writeText("</tr>");

    for (Stream stream : manager.getStreams()) {

      StreamInfo streamInfo = stream.getStreamInfo();

      writeText("<tr>");
      writeText("<td>" + WebServerLogRequestHandler.escapeHtml(String.valueOf(streamInfo.getUniqueId())) + "</td>");
      writeText("<td>" + WebServerLogRequestHandler.escapeHtml(String.valueOf(streamInfo.getName())) + "</td>");

      StreamType streamType = stream.getStreamType();

      // Remote streams show a connection status; any other type shows its enum name.
      switch (streamType) {
      case REMOTE_AVAILABLE:
        writeText("<td>CONNECTED</td>");
        break;
      case REMOTE_UNAVAILABLE:
        writeText("<td>NOT CONNECTED</td>");
        break;
      default:
        writeText("<td>" + stream.getStreamType() + "</td>");
      }

      writeText("<td>" + stream.getNumReceivers() + "</td>");

      date.setTime(stream.getStreamInfo().getStartTime());

      if (date.getTime() != 0) {
        writeText("<td>" + UtilFns.formatDate(date) + "</td>");
      } else {
        writeText("<td></td>");
      }

      date.setTime(stream.getStreamInfo().getEndTime());

      if (date.getTime() != 0) {
        writeText("<td>" + UtilFns.formatDate(date) + "</td>");
      } else {
        writeText("<td></td>");
      }

      writeText("</tr>");
    }

    writeText("</table>");
  }
	
  private void sendNotFound(Request baseRequest, HttpServletResponse response) {
    try {
      // Errors are swallowed, so a failure here leaves the request unhandled; the path is escaped
      // because it comes from the client's URL.
      setupHtmlOutput(path, baseRequest, response, HttpServletResponse.SC_NOT_FOUND);
      writeText("<html><head><title>404 Not Found</title></head>" + 
                "<body><h1>Not Found</h1><p>The requested URL " + WebServerLogRequestHandler.escapeHtml(path) + " was not found on this server</p></body></html>");
      baseRequest.setHandled(true);
    } catch (Exception ex) {
    }
  }

  // Misc Methods --------------------------------------------------------
	
  private void setupHtmlOutput(String path, Request baseRequest, HttpServletResponse response) throws IOException {
    setupHtmlOutput(path, baseRequest, response, HttpServletResponse.SC_OK);
  }
	
  /**
   * Must run before the first writeText, since the status and content type can only take effect
   * before the response body is committed.
   */
  private void setupHtmlOutput(String path, Request baseRequest, HttpServletResponse response, int status) throws IOException {
    response.setContentType("text/html;charset=utf-8");
    response.setStatus(status);
  }
  
  private void writeText(String s) throws IOException {
    // Prefers the byte stream and uses the writer only when no stream could be obtained; with
    // neither, the text is dropped.
    OutputStream os = getOutputStream();
    if (os != null) {
      os.write(WebServer.getBytes(s));
    } else {
      PrintWriter writer = getWriter();
      if (writer != null) {
        getWriter().write(s);
      }
    }
  }
}
