// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

/**
 * DataLink helper functions.
 */
public class DataLinkUtils
{
   /**
    * @return the stream id of miniSEED records of a channel, "NET_STA_LOC_CHAN/MSEED"
    */
   public static IStreamid createStreamid(String net, String sta, String loc, String chan)
   {
      String streamid = net + "_" + sta + "_" + loc + "_" + chan + "/MSEED";
      return () -> streamid;
   }
}
