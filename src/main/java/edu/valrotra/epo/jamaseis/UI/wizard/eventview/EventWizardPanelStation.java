/*
 * Builds one wizard step for each station of the event model, and on the last step writes the
 * report as a PDF and prints it. Each step shows the station's table row and binds a note area to
 * its record, so edits reach the model at once. getNext creates the following step on first
 * request until the step whose number equals the frame's station count, which is END and gets the
 * output controls. Create PDF stores the file and colour choice in the frame, asks for a globe
 * snapshot, then writes the report on the event thread; Print is enabled only after a write
 * succeeds.
 */
package edu.valrotra.epo.jamaseis.UI.wizard.eventview;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.eventview.TablePanel;
import edu.valrotra.epo.jamaseis.UI.pdf.PdfConst;
import edu.valrotra.epo.jamaseis.UI.pdf.PdfFile;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.printer.PrinterDoc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One wizard step per station: the station's table row and a note the student writes for it. The
 * last step chooses the output file and writes the report as a PDF (a title page with the student's
 * name, the earthquake summary, the globe and the table of all stations, then a page per station
 * with its row, note and travel-time and magnitude images), and can print it.
 */
public class EventWizardPanelStation extends EventWizardPanel implements PdfConst
{
   /**
    * Sizes of the note area in rows and columns and the width of the output file field in columns.
    */
   private static final int NOTE_ROWS = 12;
   private static final int NOTE_COLUMNS = 60;
   private static final int FILE_COLUMNS = 40;

   /**
    * Writes the report of every station of the model.
    */
   public static void writeReport(File file, String studentName, String earthquakeSummary, Image logo,
      Image globeImage, EventModel eModel) throws IOException, DocumentException
   {
      // The finally block closes the PDF whether the writing succeeds or throws.
      PdfFile pdf = new PdfFile(file.getPath());
      try
      {
         // The cells fill the two columns in order, so the first row is logo and heading and the
         // second row is globe and summary, at widths 1 to 2.
         PdfPTable title = PdfFile.createTable(2);
         title.setWidths(new float[] { 1, 2 });
         // A missing image still gets an empty cell; without it the heading would slide into the
         // first column and shift the grid.
         title.addCell(logo != null ? PdfFile.createCell(logo) : PdfFile.createCell());
         PdfPCell heading = PdfFile.createCell("Earthquake Report", TITLE_FONT);
         heading.addElement(new Chunk(EventWizardPanelFirst.STUDENT_NAME_TEXT + ": " + UtilFns.getText(studentName),
            HEADING_FONT));
         heading.addElement(new Chunk(DateFormat.getDateTimeInstance().format(new Date()), TEXT_FONT));
         title.addCell(heading);
         title.addCell(globeImage != null ? PdfFile.createCell(globeImage) : PdfFile.createCell());
         PdfPCell summary = PdfFile.createCell(EventWizardPanelFirst.EARTHQUAKE_SUMMARY_TEXT, HEADING_FONT);
         summary.addElement(new Chunk(UtilFns.getText(earthquakeSummary), TEXT_FONT));
         title.addCell(summary);
         pdf.add(title);

         // Overview table: the column header row, then one row per record of the model.
         PdfPTable stations = createStationTable();
         for (EventRecord record : eModel.getRecords())
         {
            addRow(stations, TablePanel.makeARow(record), TABLE_FONT);
         }
         pdf.add(stations);

         // The post-increment labels the first page "Station 1", then 2, 3, and so on in the order
         // getRecords gives.
         int n = 1;
         for (EventRecord record : eModel.getRecords())
         {
            // Every station starts on a fresh page after the overview.
            pdf.newPage();
            PdfPTable page = PdfFile.createTable(1);
            page.addCell(PdfFile.createCell("Station " + n++ + ": " + record.getUniqueId(), HEADING_FONT));
            // Each page gets its own one-row table, so the column names repeat above that
            // station's values.
            PdfPTable row = createStationTable();
            addRow(row, TablePanel.makeARow(record), TABLE_FONT);
            page.addCell(PdfFile.createCell(row));
            page.addCell(PdfFile.createCell(UtilFns.getText(record.getNote()), TEXT_FONT));
            pdf.add(page);

            // Travel-time and magnitude images sit side by side; createImageCell supplies an empty
            // cell when either is missing.
            PdfPTable images = PdfFile.createTable(2);
            images.addCell(createImageCell(record.getImage(EventRecord.ImageType.TRAVEL_TIME)));
            images.addCell(createImageCell(record.getImage(EventRecord.ImageType.MAGNITUDE)));
            pdf.add(images);
         }
      }
      finally
      {
         pdf.close();
      }
   }

   /**
    * Adds one cell per value; the rows line up only when values has as many entries as the table
    * has columns.
    */
   private static void addRow(PdfPTable table, String[] values, Font font)
   {
      for (String value : values)
      {
         table.addCell(PdfFile.createCell(value, font));
      }
   }

   /**
    * A null result from PdfFile.getImage becomes an empty cell, so the caller's table still gets
    * exactly one cell.
    */
   private static PdfPCell createImageCell(BufferedImage image)
   {
      Image pdfImage = PdfFile.getImage(image);
      return pdfImage != null ? PdfFile.createCell(pdfImage) : PdfFile.createCell();
   }

   /**
    * The column count comes from TablePanel's column names, and the header row is added in the
    * header font.
    */
   private static PdfPTable createStationTable()
   {
      String[] names = TablePanel.getColumnNames();
      PdfPTable table = PdfFile.createTable(names.length);
      addRow(table, names, TABLE_HEADER_FONT);
      return table;
   }

   /**
    * The model's record for this step; note edits are written straight into it. stationNumber
    * counts from 1.
    */
   private final EventRecord record;
   private final int stationNumber;
   private final JTextArea note = new JTextArea(NOTE_ROWS, NOTE_COLUMNS);
   private final JTextField outputField = new JTextField(FILE_COLUMNS);
   /**
    * Created only on the END step and left null on every other step.
    */
   private JButton printButton;

   /**
    * With 3 stations, steps 1 and 2 are INNER and step 3, where the number equals the count, is
    * END.
    */
   public EventWizardPanelStation(EventWizardFrame eventWizardFrame, WizardPanel predecessor, int stationNumber)
   {
      super(eventWizardFrame, predecessor, stationNumber < eventWizardFrame.getNumStations()
         ? PanelPositionType.INNER : PanelPositionType.END);
      this.stationNumber = stationNumber;
      // The station number counts from 1 and the record index from 0, so step 1 shows record 0.
      record = eventWizardFrame.getEventModel().getRecord(stationNumber - 1);

      add(new JLabel("Station " + stationNumber + " of " + eventWizardFrame.getNumStations() + ": "
         + record.getUniqueId() + " " + UtilFns.getText(record.getName())));
      // A one-row table that is only for display; disabling it blocks selection and editing.
      JTable table = new JTable(new String[][] { TablePanel.makeARow(record) }, TablePanel.getColumnNames());
      table.setEnabled(false);
      JScrollPane tableScroll = new JScrollPane(table);
      // The minimum equals the preferred size, so the layout cannot squeeze the header and row out
      // of view.
      tableScroll.setPreferredSize(new Dimension(560, 80));
      tableScroll.setMinimumSize(tableScroll.getPreferredSize());
      add(tableScroll, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

      add(new JLabel("Note"));
      note.setLineWrap(true);
      note.setWrapStyleWord(true);
      // The stored note is loaded before the listener is attached, so the listener only ever sees
      // the user's edits.
      note.setText(record.getNote());
      // All three events copy the whole text into the record, so the record holds the current note
      // with no save step, and writeReport reads it from there.
      note.getDocument().addDocumentListener(new DocumentListener()
      {
         public void changedUpdate(DocumentEvent e)
         {
            record.setNote(note.getText());
         }

         public void insertUpdate(DocumentEvent e)
         {
            record.setNote(note.getText());
         }

         public void removeUpdate(DocumentEvent e)
         {
            record.setNote(note.getText());
         }
      });
      JScrollPane noteScroll = new JScrollPane(note);
      noteScroll.setBorder(BorderFactory.createEtchedBorder());
      add(noteScroll, ComponentsPanel.ConstraintValue.FILL_BOTH);

      // Only the last step gets the file, colour, Create PDF and Print controls.
      if (getPanelType() == PanelPositionType.END)
      {
         addOutputControls();
      }
   }

   /**
    * The last step's controls: the output file, the globe colours, writing and printing the PDF.
    */
   private void addOutputControls()
   {
      // The frame's output file is used when one is set; otherwise EarthquakeReport.pdf in the
      // user's home folder.
      final EventWizardFrame frame = getEventWizardFrame();
      File outputFile = frame.getOutputFile();
      if (outputFile == null)
      {
         outputFile = new File(System.getProperty("user.home"), "EarthquakeReport.pdf");
      }
      outputField.setText(outputFile.getPath());
      JButton browseButton = new JButton(TextHandler.getInstance().get("BROWSE"));
      browseButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            JFileChooser chooser = new JFileChooser();
            // The chooser starts at the field's path; cancelling leaves the field unchanged.
            chooser.setSelectedFile(new File(outputField.getText()));
            if (chooser.showSaveDialog(getPanel()) == JFileChooser.APPROVE_OPTION)
            {
               outputField.setText(chooser.getSelectedFile().getPath());
            }
         }
      });
      JPanel outputPanel = new JPanel(new BorderLayout());
      outputPanel.add(outputField, BorderLayout.CENTER);
      outputPanel.add(browseButton, BorderLayout.EAST);
      add(outputPanel, "OUTPUT_FILE", ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);

      final JCheckBox changeColor = new JCheckBox("Globe in printer colours", frame.isChangeColor());
      JButton createButton = new JButton("Create PDF");
      printButton = new JButton("Print");
      // Print stays disabled until createPdf writes a report.
      printButton.setEnabled(false);
      addPanel(changeColor, createButton, printButton);

      createButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The file and colour choice go into the frame before the snapshot is requested,
            // because createPdf reads the file back from the frame.
            frame.setOutputFile(new File(outputField.getText()));
            frame.setChangeColor(changeColor.isSelected());
            // The globe snapshot may arrive later, from the globe's rendering thread.
            frame.createGlobeImage(new Runnable()
            {
               public void run()
               {
                  // invokeLater moves createPdf onto the Swing event thread, where it enables the
                  // button and shows dialogs.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        createPdf();
                     }
                  });
               }
            });
         }
      });
      printButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Prints the file that Create PDF last stored in the frame, not a path typed into the
            // field afterwards.
            print(frame.getOutputFile());
         }
      });
   }

   /**
    * Reads every input from the frame. Any exception is logged and shown, and leaves the Print
    * button as it was, so an earlier successful write keeps it enabled.
    */
   private void createPdf()
   {
      EventWizardFrame frame = getEventWizardFrame();
      File file = frame.getOutputFile();
      try
      {
         writeReport(file, frame.getStudentName(), frame.getEarthquakeSummary(), frame.getIrisLogo(),
            frame.getGlobeImage(), frame.getEventModel());
         printButton.setEnabled(true);
         DialogUtils.showMessageDialog(getPanel(), "The report was written to " + file.getPath());
      }
      catch (Exception ex)
      {
         JamaseisLog.getLogger(EventWizardPanelStation.class).warn("could not write the report " + file, ex);
         DialogUtils.showMessageDialog(getPanel(), "The report could not be written to " + file.getPath(), ex);
      }
   }

   @Override
   public JComponent getFocusDefaultComponent()
   {
      // The note area takes the focus when the step is shown.
      return note;
   }

   @Override
   public WizardPanel getNext()
   {
      // A successor set earlier is returned as is, so going back and forth keeps each step's
      // state. Otherwise a non-END step creates the next station's step once and stores it with
      // setNext. On the END step the call returns whatever super gives.
      WizardPanel retVal = super.getNext();
      if (retVal == null && getPanelType() != PanelPositionType.END)
      {
         retVal = new EventWizardPanelStation(getEventWizardFrame(), this, stationNumber + 1);
         setNext(retVal);
      }
      return retVal;
   }

   /**
    * Sends the PDF to the first print service that takes PDF documents.
    */
   private void print(File file)
   {
      // When no service is found, the method shows a message and returns; the finally block still
      // closes the PrinterDoc.
      PrinterDoc printerDoc = new PrinterDoc();
      try
      {
         if (!printerDoc.hasServices())
         {
            DialogUtils.showMessageDialog(getPanel(), "No printer that accepts PDF documents was found.");
            return;
         }
         printerDoc.createDoc(file);
         printerDoc.print();
         DialogUtils.showMessageDialog(getPanel(), "The report was sent to " + printerDoc.getService().getName());
      }
      catch (Exception ex)
      {
         DialogUtils.showMessageDialog(getPanel(), "The report could not be printed.", ex);
      }
      finally
      {
         UtilFns.closeQuietly(printerDoc);
      }
   }
}
