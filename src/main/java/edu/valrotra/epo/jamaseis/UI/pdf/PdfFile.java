/*
 * Writes landscape A4 PDF reports with iText. The constructor opens the document on the output
 * file and adds metadata. Callers then add elements and page breaks through add and newPage, and
 * call close to finish the file. Static helpers build padded cells and full-width tables, and load
 * images from AWT images or files. The image helpers log any failure and return null, so callers
 * must check the result.
 */
package edu.valrotra.epo.jamaseis.UI.pdf;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import edu.valrotra.epo.jamaseis.UI.GuiConst;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.logging.log4j.Logger;

public class PdfFile implements Closeable, PdfConst
{
	/**
	 * Padding is in PDF points.
	 */
	private static final float DEFAULT_CELL_PADDING = 0.25f;
	private static final Logger logger = JamaseisLog.getLogger(PdfFile.class);
	
	private final Document document;
	
	public static PdfPCell createCell()
	{
		PdfPCell cell;
		
		cell = new PdfPCell();
		
		cell.setPadding(DEFAULT_CELL_PADDING);		
		cell.setBorder(PdfPCell.NO_BORDER);
		
		return cell;	
	}
		
	public static PdfPCell createCell(Image image)
	{
		PdfPCell cell;
		
		cell = new PdfPCell();
		
		cell.setPadding(DEFAULT_CELL_PADDING);		
		cell.setBorder(PdfPCell.NO_BORDER);		
		cell.setImage(image);
		
		return cell;		
	}

	/**
	 * Unlike the other cell helpers, a nested-table cell keeps iText's default border.
	 */
	public static PdfPCell createCell(PdfPTable table)
	{
		PdfPCell cell;
		
		cell = new PdfPCell(table);
		
		cell.setPadding(DEFAULT_CELL_PADDING);
		
		return cell;		
	}

	public static PdfPCell createCell(String text, Font font)
	{
		PdfPCell cell;
		
		cell =  new PdfPCell(); 
		
		cell.setPadding(DEFAULT_CELL_PADDING);
		// Text cells get a fixed 2-point bottom padding, replacing the default on that side only.
		cell.setPaddingBottom(2f);

		cell.setBorder(PdfPCell.NO_BORDER);		
		
		cell.addElement(new Chunk(text, font));
		
		return cell;
	}

	public static PdfPTable createTable(int numColumns)
	{
		PdfPTable table = new PdfPTable(numColumns);
		
		initTable(table);
		
		return table;
	}

	/**
	 * A null input gives null without calling iText, and a failed conversion is logged and also
	 * gives null.
	 */
	public static Image getImage(java.awt.Image image)
	{
		try
		{
			if (image == null)
			{
				return null;
			}
			// No colour is passed and forceBW is false, so the image is not forced to black and
			// white.
			return Image.getInstance(image, null, false);
		} 
		catch (Exception ex)
		{
			logger.warn("could not load image", ex);
			return null;
		}
	}

	private static void initTable(PdfPTable table)
	{
		// Tables span the full width between the page margins.
		table.setWidthPercentage(100f);
	}
	
	public static Image loadImage(GuiConst.Graphic graphics)
	{
		return loadImage(graphics.getFilename());
	}

	/**
	 * Failures such as a missing or unreadable file are logged, and the method returns null.
	 */
	public static Image loadImage(String filename)
	{
		try
		{
			return Image.getInstance(filename);
		} 
		catch (Exception ex)
		{
			logger.warn("could not load image", ex);
			return null;
		}
	}
		
	public PdfFile(String filename) throws FileNotFoundException, DocumentException
	{
		// The page is A4 rotated to landscape, with 86-point left and right margins and 36-point
		// top and bottom margins.
		document = new Document(PageSize.A4.rotate(), 86f, 86f, 36f, 36f);

		// assign outputStream to the writer
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filename));
		// Images are placed in the order they are added, instead of iText letting following
		// content move ahead of an image that does not fit on the page.
		writer.setStrictImageSequence(true);	
		
		// Open the document. Now it is possible to write to it.
		document.open();
		
		// add meta-data
		document.addCreationDate();
		document.addProducer();				
		// The document must be open before elements can be added, which is why the constructor
		// opens it here.
		document.addCreator("Created by jAmaseis version " + VersionManager.getVersion());
	}

	public void add(Element element) throws DocumentException
	{
		document.add(element);
	}
	
	@Override
	public void close()
	{
		// Closing the document finishes and writes the PDF.
		document.close();
	}
	
	public Document getDocument()
	{
		return document;
	}
	
	public boolean newPage()
	{
		return document.newPage();
	}
}
