package edu.valrotra.epo.jamaseis.server;

import java.io.File;

/**
 * Constants of the stream managers.
 */
public interface StreamManagerConst
{
   /**
    * The stream file, relative to the working directory. Each line is
    * "id|password|name|latitude|longitude|location|deviceType|streamType|startTime|endTime"; lines
    * starting with '#' are comments.
    */
   File DEFAULT_STREAM_CONFIGURATION_FILE = new File("streams.cfg");
}
