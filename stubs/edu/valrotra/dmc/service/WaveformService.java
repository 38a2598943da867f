// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.service;

import com.fendalia.slinkutil.ISamples;

import edu.valrotra.dmc.criteria.WaveformCriteria;
import edu.valrotra.dmc.timeseries.model.Segment;
import edu.valrotra.dmc.timeseries.model.Timeseries;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedData;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of an FDSN dataselect web service that returns the data as time series: one per channel, its records
 * joined into continuous segments.
 */
public class WaveformService extends DataSelectService
{
   WaveformService()
   {
   }

   /**
    * @return one time series per channel, in the order the channels first appear in the answer
    * @throws NoDataFoundException if no channel and time window of the criteria has data
    * @throws Exception if the service cannot be reached or its answer cannot be read
    */
   public List<Timeseries> fetch(final WaveformCriteria criteria) throws Exception
   {
      final Map<String, Run> runs = new LinkedHashMap<String, Run>();
      read(criteria, (data, encoding) ->
      {
         Run run = runs.get(data.getUniqueId());
         if (run == null)
         {
            run = new Run();
            runs.put(data.getUniqueId(), run);
         }
         // Steim and integer encodings decode to integers, 4 and 5 to floating point.
         run.add(data, encoding == 4 || encoding == 5 ? Segment.Type.FLOAT : Segment.Type.INTEGER);
      });
      final List<Timeseries> list = new ArrayList<Timeseries>();
      for (final Run run : runs.values())
      {
         run.close();
         list.add(run.timeseries);
      }
      return list;
   }

   /**
    * The time series of one channel and the segment being built.
    */
   private static final class Run
   {
      private final Timeseries timeseries = new Timeseries();
      private Segment.Type type;
      private List<Number> samples;
      private long start;
      private long last;
      private double rate;
      /** The expected time of the next record's first sample. */
      private double next;

      /**
       * Appends a record's samples to the segment, or ends the segment and starts a new one when the record
       * does not follow it within half a sample interval (or changes rate or type).
       */
      void add(final MiniSeedData data, final Segment.Type type)
      {
         final ISamples decoded = data.getSamples();
         final int n = decoded.getNumSamples();
         if (n == 0)
         {
            return;
         }
         final double delta = 1000.0 / data.getSampleRate();
         final long first = data.getFirstTimeStamp();
         if (samples == null || type != this.type || data.getSampleRate() != rate
               || Math.abs(first - next) > delta / 2)
         {
            close();
            this.type = type;
            samples = new ArrayList<Number>();
            start = first;
            rate = data.getSampleRate();
         }
         if (type == Segment.Type.INTEGER)
         {
            final int[] values = new int[n];
            decoded.copy(0, values, 0, n);
            for (final int value : values)
            {
               samples.add(value);
            }
         }
         else
         {
            for (int i = 0; i < n; i++)
            {
               samples.add(decoded.getSample(i));
            }
         }
         last = Math.round(first + (n - 1) * delta);
         next = first + n * delta;
      }

      /**
       * Adds the segment being built to the time series.
       */
      void close()
      {
         if (samples != null)
         {
            timeseries.getSegments().add(new Segment(type, samples, new Date(start), new Date(last), rate));
            samples = null;
         }
      }
   }
}
