/*
 * Prints a document, by default a PDF read from a stream, on a print service looked up for the
 * document's flavor and attributes. The flavor, attribute set, service list and chosen service are
 * each computed on first use and cached, so changing the flavor or attributes after the lookup
 * does not redo it. A typical order is createDoc, then print, then close, which releases the
 * stream held by the document.
 */
package edu.valrotra.epo.jamaseis.printer;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;

public class PrinterDoc implements Closeable
{
   public static final DocFlavor PDF_DOC_FLAVOR;
   public static final String PDF_MIME_TYPE;

   static
   {
      PDF_MIME_TYPE = "application/pdf";
      PDF_DOC_FLAVOR = new DocFlavor(PDF_MIME_TYPE, InputStream.class.getName());
   }

   /**
    * When the flavor's representation class is InputStream, a File, a String path or a
    * FileDescriptor is opened as a FileInputStream, and other data are passed to SimpleDoc
    * unchanged. A failure to open, such as a missing path, becomes an IllegalArgumentException.
    */
   public static Doc createDoc(Object printData, DocFlavor flavor, DocAttributeSet attributes)
   {
      try
      {
         // stream flavors need the file, file name or descriptor opened as an input stream
         if (flavor != null && InputStream.class.getName().equals(flavor.getRepresentationClassName()) &&
               !(printData instanceof InputStream))
         {
            if (printData instanceof File)
            {
               printData = new FileInputStream((File)printData);
            }
            else if (printData instanceof String)
            {
               printData = new FileInputStream((String)printData);
            }
            else if (printData instanceof FileDescriptor)
            {
               printData = new FileInputStream((FileDescriptor)printData);
            }
         }
      }
      catch (Exception ex)
      {
         throw new IllegalArgumentException("invalid print data (" + printData + "): " + ex.getMessage());
      }

      return new SimpleDoc(printData, flavor, attributes);
   }

   private PrintRequestAttributeSet _attributeSet;

   private Doc _doc;

   private DocFlavor _docFlavor;

   private PrintService _service;

   private PrintService[] _services;

   @Override
   public void close() throws IOException
   {
      // The field is cleared before the stream is closed, so a later print returns false instead
      // of printing a closed stream.
      Doc doc = getDoc();
      _doc = null;

      if (doc instanceof SimpleDoc)
      {
         SimpleDoc sdoc = (SimpleDoc)doc;
         Object o = sdoc.getPrintData();

         if (o instanceof Closeable)
         {
            UtilFns.closeQuietly((Closeable)o);
         }
      }
   }

   public void createDoc(Object printData)
   {
      // Uses the current flavor, which is PDF unless it was set, and no document attributes.
      Doc doc = createDoc(printData, getDocFlavor(), null);
      setDoc(doc);
   }

   public DocPrintJob createPrintJob()
   {
      PrintService service = getService();

      if (service == null)
      {
         return null;
      }

      return service.createPrintJob();
   }

   public PrintRequestAttributeSet getAttributeSet()
   {
      PrintRequestAttributeSet attributeSet = _attributeSet;

      if (attributeSet == null)
      {
         attributeSet = new HashPrintRequestAttributeSet();
         // The default set requests ISO A4 paper, which also limits the service lookup to services
         // that support it.
         attributeSet.add(MediaSizeName.ISO_A4);
         _attributeSet = attributeSet;
      }

      return attributeSet;
   }

   public Doc getDoc()
   {
      Doc doc = _doc;

      return doc;
   }

   public DocFlavor getDocFlavor()
   {
      DocFlavor docFlavor = _docFlavor;

      if (docFlavor == null)
      {
         docFlavor = PDF_DOC_FLAVOR;
         _docFlavor = docFlavor;
      }

      return docFlavor;
   }

   public PrintService getService()
   {
      PrintService service = _service;

      if (service == null)
      {
         PrintService[]services = getServices();

         if (services.length == 0)
         {
            return null;
         }

         // The first matching service is chosen and kept until setService replaces it.
         service = services[0];
         _service = service;
      }

      return _service;
   }

   public PrintService[] getServices()
   {
      PrintService[] services = _services;

      if (services == null)
      {
         DocFlavor docFlavor = getDocFlavor();
         PrintRequestAttributeSet attributeSet = getAttributeSet();
         // The lookup uses the flavor and attribute set as they stand now, and the result is
         // cached even when it is empty.
         services = PrintServiceLookup.lookupPrintServices(docFlavor, attributeSet);
         _services = services;
      }

      return services;
   }

   public boolean hasServices()
   {
      return getServices().length != 0;
   }

   public boolean print() throws PrintException
   {
      Doc doc = getDoc();

      if (doc == null)
      {
         return false;
      }

      PrintService service = getService();

      if (service == null)
      {
         return false;
      }

      // Each print creates a new job on the current service and sends the cached attribute set
      // with it.
      DocPrintJob job = service.createPrintJob();

      job.print(doc, getAttributeSet());

      return true;
   }

   public void setAttributeSet(PrintRequestAttributeSet attributeSet)
   {
      _attributeSet = attributeSet;
   }

   public void setDoc(Doc doc)
   {
      _doc = doc;
   }

   public void setDocFlavor(DocFlavor docFlavor)
   {
      _docFlavor = docFlavor;
   }

   public void setService(PrintService service)
   {
      _service = service;
   }
}
