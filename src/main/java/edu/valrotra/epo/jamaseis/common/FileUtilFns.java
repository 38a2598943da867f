package edu.valrotra.epo.jamaseis.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;

/**
 * Class provides several utility functions handling input and output.
 */
public class FileUtilFns
{
    /**
     * Delete the directories if they are empty starting at the given
     * file.
     *
     * @param file
     *            the first directory or file to check
     */
    public static void deleteDirectories( File file )
    {
        // Do this as long as we have a directory
        while ( file != null )
        {
            // delete fails on a non-empty directory, so the walk stops at the first one. A plain
            // file is never deleted; the walk simply moves on to its parent. Every empty ancestor
            // up to the root is removed.
            if ( file.isDirectory() && !file.delete() )
            {
                // not deleted therefore not empty
                // no need to try the parents
                return;
            }

            // move to parent
            file = file.getParentFile();
        }
    }

    /**
     * @param path
     * @return the group of the path, or null if any problem
     */
    public static GroupPrincipal getGroup( Path path )
    {
        try
        {
            // NOFOLLOW_LINKS reads the link itself. On file systems without POSIX attributes the
            // call throws, and the result is null.
            return Files.readAttributes( path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS ).group();
        }
        catch ( Exception ex )
        {
            return null;
        }
    }

    /**
     * @param path
     * @return the owner of the path, or null if any problem
     */
    public static UserPrincipal getOwner( Path path )
    {
        try
        {
            // Files.getOwner follows symbolic links by default, unlike getGroup above.
            return Files.getOwner( path );
        }
        catch ( Exception ex )
        {
            return null;
        }
    }

    /**
     * This static method returns the contents of a file stored at the
     * given pathname name (as a string) as a string.
     *
     * @param fileNameStr  name of the file of interest given as a
     *                     string
     * @return             contents at the given file name
     * @throws FileNotFoundException if problem locating the given file
     *                               and reading it for input
     * @throws IOException if problem reading from file
     * @throws NullPointerException if the given pathanme is null
     */
    public static String readFileToString( String fileNameStr )
                                   throws FileNotFoundException, IOException
    {
        // FileReader decodes with the default charset.
        try ( final BufferedReader rdrObj
                                  = new BufferedReader(
                                                new FileReader( fileNameStr ) ) )
        {
            return readStreamToString( rdrObj );
        }
    }

    /**
     * This static method scans the data from the given input reader
     * into a single string.
     *
     * @param rdrObj  input reader to get data from
     * @return        the data as a single string
     * @throws IOException if problem reading from file
     * @throws NullPointerException if the given reader object is null
     */
    public static String readStreamToString( BufferedReader rdrObj )
                                   throws IOException
    {
        final StringWriter strWtrObj = new StringWriter();
        final PrintWriter prtWtrObj = new PrintWriter( strWtrObj );
        String str;
        // readLine strips line terminators and println adds line.separator, so the result uses
        // platform line endings and always ends with one, even when the file did not.
        while((str=rdrObj.readLine()) != null)
        {  //for each line from given file, print it to string object
           prtWtrObj.println( str );
        }
        prtWtrObj.flush();       //flush out any remaining data
        return strWtrObj.toString();  //return data as single string
    }

    /**
     * This static method sets the given group principal value for the
     * given item, if the group is not null.
     *
     * @param path the item of interest
     * @param group the group principal value to set
     * @return null if successful, exception object otherwise
     */
    public static Exception setGroup( Path path, GroupPrincipal group )
    {
        try
        {
            // A null group does nothing and still reports success.
            if ( group != null )
            {
              // getFileAttributeView returns null where the POSIX view is unsupported; the
              // resulting exception is caught and returned.
              Files.getFileAttributeView( path, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS ).setGroup( group );
            }
            return null;
        }
        catch ( Exception ex )
        {
            return ex;
        }
    }

    /**
     * This static method sets the given owner value for the given
     * item, if the owner is not null.
     *
     * @param path the item of interest
     * @param owner the user principal value to set
     * @return null if successful, exception object otherwise
     */
    public static Exception setOwner( Path path, UserPrincipal owner )
    {
        try
        {
            if ( owner != null )
            {
              Files.setOwner( path, owner );
            }
            return null;
        }
        catch ( Exception ex )
        {
            return ex;
        }
    }

    /**
     * Writes the bits from {@code in} to the destination {@code file}.
     *
     * @param file
     *            the destination file
     * @param in
     *            the input stream
     * @throws IOException
     *             on errors
     */
    public static void writeFile( final File file, final InputStream in ) throws IOException
    {
        // Closing the wrapping channel also closes in.
        try ( ReadableByteChannel readableByteChannel = Channels.newChannel( in ) )
        {
            writeFile( file, readableByteChannel );
        }
    }

    /**
     * Writes the bits from {@code readableByteChannel} to the destination
     * {@code file}.
     *
     * @param file
     *            the destination file
     * @param readableByteChannel
     *            the source readable byte channel
     * @throws IOException
     *             on errors
     */
    public static void writeFile( final File file, final ReadableByteChannel readableByteChannel ) throws IOException
    {
        // FileOutputStream creates the file or truncates an existing one.
        try ( FileOutputStream fileOutputStream = new FileOutputStream( file ) )
        {
            final FileChannel fileChannel = fileOutputStream.getChannel();
            // Long.MAX_VALUE as the count makes a blocking source copy until end of stream,
            // starting at position 0.
            fileChannel.transferFrom( readableByteChannel, 0, Long.MAX_VALUE );
        }
    }

    /**
     * Writes the bits from {@code url} to the destination {@code file}.
     *
     * @param file
     *            the destination file
     * @param url
     *            the source url
     * @throws IOException
     *             on errors
     */
    public static void writeFile( final File file, final URL url ) throws IOException
    {
        // The URL stream is closed on every exit, including a failed write.
        try ( InputStream in = url.openStream() )
        {
            writeFile( file, in );
        }
    }

}
