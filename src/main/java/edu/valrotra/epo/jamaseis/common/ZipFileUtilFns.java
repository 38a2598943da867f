package edu.valrotra.epo.jamaseis.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipFileUtilFns
{
   private static final int BUFFER_SIZE = 2048;

   public static byte[] createBuffer()
   {
      return new byte[BUFFER_SIZE];
   }

   public static ZipOutputStream createZipOutputStream(OutputStream out)
   {
      return new ZipOutputStream(out);
   }

   public static ZipOutputStream createZipOutputStream(String outputFileName) throws FileNotFoundException
   {
      return createZipOutputStream(new FileOutputStream(outputFileName));
   }

   public static ZipFile openZipFile(File file, boolean readFlag) throws ZipException, IOException
   {
      int mode = ZipFile.OPEN_READ;
      // With readFlag false, OPEN_DELETE makes the platform delete the file at some point between
      // opening and closing it.
      if (readFlag == false)
      {
         mode |= ZipFile.OPEN_DELETE;
      }
      ZipFile zipFile = new ZipFile(file, mode);
      return zipFile;
   }

   public static void write(ZipOutputStream out, File dir, FileFilter filter) throws ZipException, IOException
   {
      final byte[] buffer = createBuffer();
      // dir must be a listable directory, since listFiles returns null otherwise. Matching files
      // are written flat.
      File[] inputFiles = dir.listFiles(filter);
      writeEntry(out, buffer, inputFiles);
   }

   /**
    * Each file becomes one entry named by its bare file name, so two inputs with the same name
    * make putNextEntry throw ZipException. out stays open, and the caller finishes and closes it.
    */
   public static void writeEntry(ZipOutputStream out, byte[] buffer, File... inputFiles) throws ZipException, IOException
   {
      BufferedInputStream input = null;
      try
      {
         for (File inputFile : inputFiles)
         {
            // Set up an input stream so we can read the
            // following file
            input = new BufferedInputStream(new FileInputStream(inputFile), buffer.length);

            // Create a new zip entry
            ZipEntry entry = new ZipEntry(inputFile.getName());

            // Place the entry in the zip file
            out.putNextEntry(entry);

            int count;
            // Read from the opened file and write those
            // compressed bytes to the destination files
            while ((count = input.read(buffer, 0, buffer.length)) != -1)
            {
               out.write(buffer, 0, count);
            }

            // Close the input stream and entry since
            // we're done reading this file
            out.closeEntry();
            UtilFns.closeQuietly(input);
         }
      }
      finally
      {
         // Closes the stream of a file whose copy failed partway.
         UtilFns.closeQuietly(input);
      }
   }

}
