/*
 * Shared Helvetica fonts for the PDF report, from an 18-point bold title font down to 8-point bold
 * and plain fonts for table headers and cells.
 */
package edu.valrotra.epo.jamaseis.UI.pdf;

import com.itextpdf.text.Font;

/**
 * Fonts of the PDF report.
 */
public interface PdfConst
{
   Font TITLE_FONT = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
   Font HEADING_FONT = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
   Font TEXT_FONT = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
   Font TABLE_HEADER_FONT = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
   Font TABLE_FONT = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
}
