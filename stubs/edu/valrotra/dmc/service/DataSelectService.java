// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.service;

import com.fendalia.slinkutil.IMiniSeedMessageProcessor;
import com.fendalia.slinkutil.seisFile.mseed.DataRecord;
import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;
import com.fendalia.slinkutil.seisFile.mseed.SeedRecord;

import edu.valrotra.dmc.criteria.WaveformCriteria;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;

import java.io.EOFException;
import java.io.InputStream;
import java.util.function.ObjIntConsumer;

/**
 * Client of an FDSN dataselect web service (fdsnws-dataselect 1): one GET per channel and time window of the
 * criteria; the miniSEED answer is read with the program's own miniSEED reader.
 */
public class DataSelectService extends AbstractService
{
   /**
    * The default base URL; the system property {@code fdsnws.dataselect.baseurl} replaces it.
    */
   static final String DEFAULT_BASE_URL = System.getProperty("fdsnws.dataselect.baseurl",
         "http://service.iris.edu/fdsnws/dataselect/1/");

   public DataSelectService()
   {
      super(DEFAULT_BASE_URL);
   }

   /**
    * Passes each miniSEED data record matching the criteria to the processor.
    * 
    * @throws NoDataFoundException if no channel and time window of the criteria has data
    * @throws Exception if the service cannot be reached or its answer cannot be read
    */
   public void fetch(final IMiniSeedMessageProcessor processor, final WaveformCriteria criteria) throws Exception
   {
      read(criteria, (data, encoding) -> processor.processMiniSeedMessage(data));
   }

   /**
    * Reads the data records matching the criteria and hands each one, with its encoding format, to the handler
    * before the next one is read.
    */
   void read(final WaveformCriteria criteria, final ObjIntConsumer<MiniSeedData> handler) throws Exception
   {
      boolean found = false;
      for (final String queryString : criteria.toQueryStrings())
      {
         try (InputStream in = query(queryString); MiniSeedRead reader = new MiniSeedRead(new byte[512], in))
         {
            found = true;
            while (true)
            {
               final SeedRecord record;
               try
               {
                  record = reader.getNextRecord();
               }
               catch (final EOFException ex)
               {
                  break;
               }
               if (record instanceof DataRecord)
               {
                  final DataRecord dataRecord = (DataRecord) record;
                  handler.accept(new MiniSeedData(reader.getMessageDataArray(), dataRecord),
                        dataRecord.getEncodingFormat());
               }
            }
         }
         catch (final NoDataFoundException ex)
         {
            // No data for this channel and time window; the others may have some.
         }
      }
      if (!found)
      {
         throw new NoDataFoundException("no data for " + criteria.toQueryStrings());
      }
   }
}
