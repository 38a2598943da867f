/*
 * Builds an EventRecord over one in-memory segment and checks what its marker lines yield. For a
 * synthetic sine these are peak amplitude, period and surface-wave magnitude; for a negative peak,
 * the signed amplitude after an offset.
 */
package edu.valrotra.epo.jamaseis.eventview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.datamanager.MemorySegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.DeviceProperties;

import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class EventRecordTest
{
   /** An AS-1 record of 20 samples/s starting at time 0 (ms). */
   static EventRecord makeRecord(float[] samples)
   {
      // Samples are 50 ms apart, so the last is at (n - 1) * 50 ms: 2400 samples end at 119950 ms.
      long end = (samples.length - 1) * 50L;
      LinkedList<Segment> segments = new LinkedList<Segment>();
      segments.add(MemorySegment.makeSegment(0L, end, 50.0, samples));
      SourceProperties source = new SourceProperties("Station", "XX_STA_00_BHZ", "Here", 40f, -105f,
         new DeviceProperties(255, "AS-1", 32767f, 0.05), false, false, 1600.0, "");
      return new EventRecord(source, DataRangeUtils.createDataRange(segments, 0L, end), 0L, end);
   }

   @Test
   void surfaceWaveMagnitudeOfAs1Record()
   {
      // 1000 counts at a 20 s period, 40 degrees away
      float[] samples = new float[2400];
      for (int i = 0; i < samples.length; i++)
      {
         // Subtracting 5 s shifts the sine so its peaks fall at 10 s and 30 s, inside the two
         // marker ranges.
         samples[i] = (float) (1000 * Math.sin(2 * Math.PI * (i * 0.05 - 5) / 20));
      }
      EventRecord record = makeRecord(samples);
      record.setSeismogramLocation(0, 40.0);
      record.setMagType(IEventRecord.MAG_TYPE_SURFACE_WAVE);
      record.setLeftLine(9000, 11000); // peak at 10 s
      record.setRightLine(29000, 31000); // next peak at 30 s
      assertEquals(1000, record.getLeftLineAmp());
      // The period is the 20 s between the peaks the two markers find.
      assertEquals(20.0, record.getPeriod(), 1e-9);
      // log10(1000 / 1.772 / 20) + 1.66 log10(40) + 3.3, with 1.772 counts per micrometre at 20 s
      assertEquals(7.410, record.getMagnitude(), 0.005);
      assertEquals(true, record.isMagnitudeComputed());
   }

   @Test
   void markerKeepsSignOfNegativePeak()
   {
      float[] samples = new float[200];
      samples[100] = -500;
      samples[110] = 300;
      EventRecord record = makeRecord(samples);
      // The -500 sample at 5000 ms comes back as -480 after the offset of 20, keeping its sign,
      // and is still larger in size than the 300 at 5500 ms.
      record.setOffset(20);
      record.setLeftLine(5000, 6000);
      assertEquals(5000, record.getLeftLineTime());
      assertEquals(-480, record.getLeftLineAmp());
   }
}
