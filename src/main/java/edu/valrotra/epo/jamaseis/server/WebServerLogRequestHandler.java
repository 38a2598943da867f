/*
 * Renders a log file as an HTML list on an output stream, picking one of two views from the
 * request's query string. With no start or end parameter, writeAll loads up to the last 8192 bytes
 * into the shared buffer, and writeList() walks it backwards so entries appear newest first and
 * are counted for the closing summary. With a start or end parameter, it reads the file line by
 * line into a numbered list and adds Previous and Next links when a link format can be built.
 * Every log byte passes through writeEscaped, and escapeHtml is also used by other pages.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.network.HttpConst;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.eclipse.jetty.server.Request;

public class WebServerLogRequestHandler implements HttpConst {

  private static final byte[] END1 = getBytes("<p>");
  private static final byte[] END2 = getBytes(" entries displayed.</p>");

  private static final byte[] LIST_END = getBytes("</li>");
  private static final byte[] LIST_START = getBytes("<li>");

  /**
   * Byte forms of the same entities escapeHtml produces, so writeEscaped can emit them directly
   * without building a string for each special byte.
   */
  private static final byte[] ESC_LT = getBytes("&lt;");
  private static final byte[] ESC_GT = getBytes("&gt;");
  private static final byte[] ESC_AMP = getBytes("&amp;");
  private static final byte[] ESC_QUOT = getBytes("&quot;");
  private static final byte[] ESC_APOS = getBytes("&#39;");
  
  /**
   * Caps the reverse view: a file longer than this shows only its last 8192 bytes.
   */
  private static final int MAX_BUF_LEN = 8192;
  /**
   * Page size for the numbered view: the default range length and the step of the Previous link.
   */
  private static final int NUM_LINES = 100;
  
  private static byte[] getBytes(String s) {
    return WebServer.getBytes(s);
  }

  // Escapes text taken from the request before it is written into an HTML page
  static String escapeHtml(String s) {
    // A null input gives null; only the five listed characters change, e.g. a<b&c becomes
    // a&lt;b&amp;c.
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '&':
        sb.append("&amp;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      case '\'':
        sb.append("&#39;");
        break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Set by loadBuffer when the buffer holds the whole file, which tells writeList() that index 0
   * begins a real line rather than a fragment cut off by the tail read.
   */
  private boolean allLoaded;
  
  /**
   * Holds the tail read by loadBuffer for the reverse view; the numbered view replaces it with a
   * 256-byte line buffer.
   */
  private byte[] buffer;

  /**
   * Counts only entries written by the reverse view, for writeNumEntries.
   */
  private int numEntries = 0;
  private final OutputStream os;
	
  public WebServerLogRequestHandler(OutputStream os) {
    this.os = os;
  }
  
  /**
   * Builds a format string with %d for the start line and %s for the link text, to be filled by
   * String.format in writeAll. A path of one character or less gives null, so no links are
   * written; an empty root URL gives an empty string, so the links format to nothing.
   */
  private String getRefFmtStr(Request baseRequest) {
    String path = WebServer.getPath(baseRequest);
    if (path.length() > 1) {
      StringBuilder sb = baseRequest.getRootURL();
      if (sb.length() != 0) {
        sb.insert(0, "<a href=\"");
        sb.append(path);
        sb.append("?start=%d\">%s</a>");
      }
      return sb.toString();
    } else {
      return null;
    }
  }
  
  private boolean isLineEnd(byte value) {
    switch (value) {
    case '\n':
    case '\r':
      return true;
    default:
      return false;
    }
  }
  
  /**
   * Must run before writeList(). A 20000-byte file seeks to 11808 and reads 8192 bytes, leaving
   * allLoaded false; a 500-byte file is read from the current position in full, leaving it true.
   */
  private void loadBuffer(RandomAccessFile logFile) throws IOException {
    long fileLength = logFile.length();
    if (fileLength > MAX_BUF_LEN) {
      buffer = new byte[MAX_BUF_LEN];
      logFile.seek(logFile.length() - (long)MAX_BUF_LEN);
    } else {
      buffer = new byte[(int)fileLength];
    }
    logFile.readFully(buffer, 0, buffer.length);
    allLoaded = (fileLength <= (long)MAX_BUF_LEN);
  }
	
  public void writeAll(RandomAccessFile logFile, String description, Request baseRequest) throws IOException {
		
    // Integer.MIN_VALUE marks a parameter as absent, so it can be told apart from any number the
    // client sends.
    int start = Integer.MIN_VALUE;
    int end = Integer.MIN_VALUE;
    int equalsIndex;
    int endIndex;
    int startIndex;

    String queryString = baseRequest.getQueryString();
    
    // If a query string followed the URL, look for the starting and ending line numbers
    if (queryString != null && queryString.length() != 0) {
      String error = null;
      startIndex = 0;
      endIndex = 0;
      try {
        // Walks name=value pairs split on '&', e.g. "start=101&end=150" gives start 101 and end
        // 150; unknown names are skipped and a repeated name keeps its last value.
        while ((equalsIndex = queryString.indexOf('=', startIndex)) >= 0) {

          endIndex = queryString.indexOf('&', equalsIndex + 1);
          if (endIndex < 0) endIndex = queryString.length();

          String param = queryString.substring(startIndex, equalsIndex);
          String value = queryString.substring(equalsIndex + 1, endIndex);

          if (param.equalsIgnoreCase("start")) {
            start = Integer.parseInt(value.trim());
          } else if (param.equalsIgnoreCase("end")) {
            end = Integer.parseInt(value.trim());
          }

          startIndex = endIndex + 1;
        }
      } catch (NumberFormatException ex) {
        // startIndex and endIndex still bracket the pair being parsed, so the message shows just
        // that pair, e.g. "start=abc".
        error = "Invalid integer value for parameter (" + queryString.substring(startIndex, endIndex) + ")";
      } catch (Exception ex) {
        error = "Invalid query string (" + queryString + "): " + ex.getMessage();
      }
      if (error != null) {
        // The message holds raw query text, so it is escaped; nothing else is written for this
        // request.
        writeText(escapeHtml(error));
        return;
      }
    }

    if (start == Integer.MIN_VALUE && end == Integer.MIN_VALUE) {
      loadBuffer(logFile);
      writeHeading(description + " (in reverse chronological order)");
      writeList();
      writeNumEntries();
    } else {

      // Range normalisation: "?start=201" gives 201 to 300, "?end=50" gives 1 to 50, and
      // "?start=0" gives 1 to 100.
      if (start < 1) {
        start = 1;
      }
      if (end < start) {
        end = start + NUM_LINES - 1;
      }

      String refFmtStr = getRefFmtStr(baseRequest);
      if (refFmtStr != null && start > 1) {
        // Steps back one page and clamps at the first line, e.g. start 151 links to 51 and start
        // 30 links to 1.
        int prevLineNumber = start - NUM_LINES;
        if (prevLineNumber < 1) {
          prevLineNumber = 1;
        }
        writeText(String.format(refFmtStr, prevLineNumber, "Previous"));
      }

      writeHeading(description + " (in chronological order)");
      int lineNumber = writeList(logFile, start, end);

      if (refFmtStr != null) {
        // Continues after the last line counted; if the file ended before end, this points past
        // its last line.
        writeText(String.format(refFmtStr, lineNumber + 1, "Next"));
      }
    }
  }

  private void writeHeading(String heading) throws IOException {
    writeText("<h4>" + heading + ":</h4>");
  }

  /**
   * Scans backwards: textEnd is fixed at the first non-line-end byte seen, and textStart follows
   * each earlier one until a line-end byte closes the entry. For "ab\ncd\n" the trailing newline
   * closes nothing, the newline at index 2 writes "cd", and index 0 writes "ab" when allLoaded.
   */
  private void writeList() throws IOException {
    int textStart = 0;
    int textEnd = -1;
    int textLen;
    boolean lineEnd;

    writeText("<ul>");
    for (int i=buffer.length - 1; i>=0; i--) {
      if (isLineEnd(buffer[i])) {
        lineEnd = true;
      } else {
        lineEnd = false;
        textStart = i;
        if (textEnd < 0) {
          textEnd = i;
        }
      }
      // With allLoaded, index 0 flushes the first line, since no line-end byte comes before it;
      // after a truncated tail read that leading fragment is dropped. When textEnd is -1, textLen
      // is at most zero, so runs such as "\r\n" write no empty entries.
      if (lineEnd || (i == 0 && allLoaded)) {
        textLen = textEnd - textStart + 1;
        if (textLen > 0) {
          numEntries++;
          os.write(LIST_START);
          writeEscaped(buffer, textStart, textLen);
          os.write(LIST_END);
          textEnd = -1;
        }
      }
    }
    writeText("</ul>");
  }
	
  /**
   * Reads one byte at a time from the file's current position. Only non-empty lines are counted,
   * so numbering skips blank lines, and a line longer than 256 bytes is split, with its rest
   * counted as the next line. Writes lines start through end and returns the number of the last
   * line counted, which is the file's total if it ends first.
   */
  private int writeList(RandomAccessFile logFile, int start, int end) throws IOException {
    int lineNumber = 0;
    int numRead;
    int readOff = 0;
    int textLen = 0;
    boolean lineEnd;

    // The start attribute makes the browser's list numbering match the counted line numbers.
    writeText("<ol start=" + start + ">");
    
    buffer = new byte[256];
    while (true) {
      numRead = logFile.read(buffer, readOff, 1);
      if (numRead <= 0) {
        lineEnd = true;
      } else if (isLineEnd(buffer[readOff])) {
        lineEnd = true;
      } else {
        lineEnd = false;
        textLen++;
        readOff++;
        if (readOff >= buffer.length) {
          lineEnd = true;
        }
      }
      if (lineEnd) {
        // Lines before start are counted but not written, so numbering stays aligned with the
        // file.
        if (textLen != 0 && ++lineNumber >= start) {
          os.write(LIST_START);
          writeEscaped(buffer, 0, textLen);
          os.write(LIST_END);
        }
        readOff = 0;
        textLen = 0;
        if (lineNumber >= end) {
          break;
        }
      }
      // Checked after the flush, so a last line with no trailing newline is still written before
      // stopping.
      if (numRead <= 0) {
        break;
      }
    }
    
    writeText("</ol>");
    return lineNumber;
  }

  private void writeNumEntries() throws IOException {
    os.write(END1);
    writeText(Integer.toString(numEntries));
    os.write(END2);
  }
  
  private void writeText(String s) throws IOException {
    os.write(getBytes(s));
  }

  // Writes log text bytes with HTML special characters replaced by entities
  private void writeEscaped(byte[] buf, int off, int len) throws IOException {
    int segStart = off;
    int end = off + len;
    for (int i = off; i < end; i++) {
      byte[] rep;
      switch (buf[i]) {
      case '<':
        rep = ESC_LT;
        break;
      case '>':
        rep = ESC_GT;
        break;
      case '&':
        rep = ESC_AMP;
        break;
      case '"':
        rep = ESC_QUOT;
        break;
      case '\'':
        rep = ESC_APOS;
        break;
      default:
        continue;
      }
      os.write(buf, segStart, i - segStart);
      os.write(rep);
      segStart = i + 1;
    }
    os.write(buf, segStart, end - segStart);
  }
}
