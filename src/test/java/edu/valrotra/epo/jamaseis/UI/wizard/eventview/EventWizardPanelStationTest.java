/*
 * Checks that the PDF event report has a first page with the author name and one page for each
 * station record that shows the record's id and note. One record of 200 zero samples spanning 0 to
 * 9950 is put in an event model. The report is written to a temporary file, and its pages are read
 * back with a PDF text extractor.
 */
package edu.valrotra.epo.jamaseis.UI.wizard.eventview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.datamanager.MemorySegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.DeviceProperties;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;

import java.io.File;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventWizardPanelStationTest
{
   @Test
   void reportIsReadablePdfWithPagePerStation(@TempDir File dir) throws Exception
   {
      LinkedList<Segment> segments = new LinkedList<Segment>();
      // The end time 9950 equals 199 steps of 50, one step for each sample after the first of the
      // 200.
      segments.add(MemorySegment.makeSegment(0L, 9950L, 50.0, new float[200]));
      EventRecord record = new EventRecord(new SourceProperties("Station", "XX_STA_00_BHZ", "Here", 40f, -105f,
         new DeviceProperties(255, "AS-1", 32767f, 0.05), false, false, 1600.0, ""),
         DataRangeUtils.createDataRange(segments, 0L, 9950L), 0L, 9950L);
      record.setNote("arrivals are clear");
      EventModel model = new EventModel();
      model.addRecord(record);
      File file = new File(dir, "report.pdf");

      // The two null arguments add nothing to the report; it still gets its first page and the
      // station page.
      EventWizardPanelStation.writeReport(file, "Ada", "M 7 far away", null, null, model);

      PdfReader reader = new PdfReader(file.getPath());
      // Two pages: page 1 carries the author name passed in, and page 2 the single station record.
      assertEquals(2, reader.getNumberOfPages());
      assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Ada"));
      String station = PdfTextExtractor.getTextFromPage(reader, 2);
      assertTrue(station.contains("XX_STA_00_BHZ") && station.contains("arrivals are clear"), station);
      reader.close();
   }
}
