package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.BasicFileFilter;
import edu.valrotra.epo.jamaseis.common.INamedValue;
import edu.valrotra.epo.jamaseis.common.NamedValue;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.Logger;

/**
 * Misc. UI-specific functions
 */
public class GuiUtilFns implements GuiConst
{
   // input map condition used by mapAction (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
   private static final int condition = 1;

   public static final char defaultWidthChar = 'm';

   /**
    * Shared by every caller, so it must stay immutable: setters and listener registration are
    * no-ops, and it always reports zero elements and no selection. Because nothing can change,
    * listeners are never stored.
    */
   private static final ComboBoxModel<String> EMPTY_COMBO_BOX_MODEL = new ComboBoxModel< String >()
   {

      //========================================================================
      /* (non-Javadoc)
       * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
       */

      @Override
      public void addListDataListener( ListDataListener l )
      {}

      //========================================================================
      /* (non-Javadoc)
       * @see javax.swing.ListModel#getElementAt(int)
       */

      @Override
      public String getElementAt( int index )
      {
         // Always null, since the model has no elements for any index.
         return null;
      }

      //========================================================================
      /* (non-Javadoc)
       * @see javax.swing.ComboBoxModel#getSelectedItem()
       */

      @Override
      public Object getSelectedItem()
      {
         return null;
      }

      //========================================================================
      /* (non-Javadoc)
       * @see javax.swing.ListModel#getSize()
       */

      @Override
      public int getSize()
      {
         return 0;
      }

      //========================================================================
      /* (non-Javadoc)
       * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
       */

      @Override
      public void removeListDataListener( ListDataListener l )
      {}

      //========================================================================
      /* (non-Javadoc)
       * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
       */

      @Override
      public void setSelectedItem( Object anItem )
      {}
   };

   /**
    * Lazily filled by getIrisImage and kept for the rest of the run.
    */
   private static BufferedImage irisImage;

   private static final Logger logger = JamaseisLog.getLogger( GuiUtilFns.class );
   //========================================================================
   /** Adds a list of components to a panel at once and gives them all the
    *    same preferred size (being the max of all)
    *
    * @param container Panel to add component to. Pass null to just equalize sizes.
    * @param components List of all components to add to panel.
    */
   public static void addComponents( Container container, Component... components )
   {
      //======== determine max size required by any component ================
      Dimension size = new Dimension();

      // The maximum must be complete before any component is resized. With an empty list, size
      // stays 0x0 and nothing is changed or added.
      for ( Component comp : components )
      {
         Dimension preferredSize = comp.getPreferredSize();
         size.height = Math.max( size.height, preferredSize.height );
         size.width = Math.max( size.width, preferredSize.width );
      }
      //==================================================---===================
      //======== add components to panel =====================================
      for ( Component comp : components )
      {
         // Setting minimum and maximum as well as preferred stops layouts that honour them from
         // stretching or shrinking any component. For example, preferred sizes 80x20 and 60x25
         // give every component 80x25.
         comp.setPreferredSize( size );
         comp.setMinimumSize( size );
         comp.setMaximumSize( size );
         // A null container only equalizes sizes; sizeComponents relies on this.
         if ( container != null )
         {
            container.add( comp );
         }
      }
   }

   //========================================================================
   /** Adds a list of components to a panel at once and gives them all the
    *    same preferred size (being the max of all)
    *
    * @param container Panel to add component to. Pass null to just equalize sizes.
    * @param components List of all components to add to panel.
    */
   public static void addComponents( Container container, Iterable<? extends Component> components )
   {
      //======== determine max size required by any component ================
      Dimension size = new Dimension();

      // The iterable is walked twice, so it must yield the same components on both passes. A
      // one-shot iterable would leave the second loop empty.
      for ( Component comp : components )
      {
         Dimension preferredSize = comp.getPreferredSize();
         size.height = Math.max( size.height, preferredSize.height );
         size.width = Math.max( size.width, preferredSize.width );
      }
      //==================================================---===================
      //======== add components to panel =====================================
      for ( Component comp : components )
      {
         comp.setPreferredSize( size );
         comp.setMinimumSize( size );
         comp.setMaximumSize( size );
         if ( container != null )
         {
            container.add( comp );
         }
      }
   }

   //========================================================================
   public static void changeColor( BufferedImage image, int rgbFrom, int rgbTo )
   {
      // Compares the whole packed int, alpha included, so only exact matches are replaced. For
      // example, 0xFF000000 does not match 0x00000000.
      for ( int x = 0; x < image.getWidth(); x++ )
      {
         for ( int y = 0; y < image.getHeight(); y++ )
         {
            int rgb = image.getRGB( x, y );
            if ( rgb == rgbFrom )
            {
               rgb = rgbTo;
               image.setRGB( x, y, rgb );
            }
         }
      }
   }

   //========================================================================
   public static void copyToClipBoard( String text )
   {
      // Null or empty text returns early, so the current clipboard contents are kept rather than
      // cleared.
      if ( text == null || text.isEmpty() )
      {
         return;
      }
      // Failures such as an unavailable system clipboard are ignored silently, and the call has no
      // effect.
      try
      {
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         clipboard.setContents( new StringSelection( text ), null );
      } catch ( Exception e )
      {}
   }

   //========================================================================
   /**
    *
    * @param items List of items in combo box model
    * @return combobox model for specified items (or an empty model)
    */
   public static ComboBoxModel<String> createComboBoxModel( String... items )
   {
      // Null or empty input returns the shared read-only model rather than a new empty one.
      if ( items == null || items.length == 0 )
      {
         return emptyComboBoxModel();
      }
      return new ArrayComboBoxModel<>( items );
   }

   //========================================================================
   /**
    * @return Filter for fileChooser to choose only directories
    */
   public static FileFilter createDirectoriesFileFilter()
   {
      // The description is looked up once, when the filter is created, and not on each
      // getDescription call.
      final String description = TextHandler.getInstance().get( "DIRECTORY" );
      return new FileFilter()
      {
         @Override
         public boolean accept( File f )
         {
            return f.isDirectory();
         }

         @Override
         public String getDescription()
         {
            return description;
         }
      };
   }

   //========================================================================
   /** Creates a file chooser with the default directory
    */
   public static JFileChooser createFileChooser()
   {
      return new JFileChooser( UtilFns.DEFAULT_DIRECTORY );
   }

   //========================================================================
   /** Creates a file chooser filter from the specified filter, which is set to accept directories
    * @param filter File filter for which file can be chosen
    */
   public static FileFilter createFileFilter( final BasicFileFilter filter )
   {
      // Delegates to the given filter, so later changes to that filter show up in the chooser.
      FileFilter fileFilter = new FileFilter()
      {
         @Override
         public boolean accept( File f )
         {
            return filter.accept( f );
         }

         @Override
         public String getDescription()
         {
            return filter.getDescription();
         }
      };
      // Mutates the caller's filter, so directories stay visible and the user can navigate into
      // them.
      filter.setAcceptDir( true );
      return fileFilter;
   }

   //========================================================================
   /** Get the image to be used
    * @param component Component to be saved
    * @return Image that can be saved
    */
   public static BufferedImage createImage( Component component )
   {
      // A zero width or height makes the BufferedImage constructor throw, so the component must
      // already be laid out. TYPE_3BYTE_BGR has no alpha, so transparent areas are not kept.
      BufferedImage image = new BufferedImage( component.getWidth(), component.getHeight(), BufferedImage.TYPE_3BYTE_BGR );
      component.paintAll( image.getGraphics() );
      return image;
   }

   //========================================================================
   /**
    * @param key Text handler key with tail symbol to be used
    * @return New label containing text handler's registered value to specified key with tail symbol
    */
   public static JLabel createKeyLabel( String key )
   {
      return createKeyLabel( key, true, ":" );
   }

   //========================================================================
   /**
    * @param key Text handler key with tail symbol to be used
    * @param translateFlag true to translate key via text handler
    * @return New label containing text handler's registered value to specified key with tail symbol
    */
   public static JLabel createKeyLabel( String key, boolean translateFlag )
   {
      return createKeyLabel( key, translateFlag, ":" );
   }

   //========================================================================
   /**
    * @param key Text handler key with tail symbol to be used
    * @param translateFlag true to translate key via text handler
    * @param text Tail string to be added to label
    * @return New label containing text handler's registered value to specified key with tail symbol
    */
   public static JLabel createKeyLabel( String key, boolean translateFlag, String text )
   {
      // The tail is appended after translation. For example, key "DIRECTORY" with the default tail
      // gives the translated text followed by ":".
      return createLabel( TextHandler.getInstance().get( key, translateFlag ) + text );
   }

   //========================================================================
   /**
    * @param text
    * @return New label containing specified text
    */
   public static JLabel createLabel( String text )
   {
      return createLabel( text, SwingConstants.LEADING );
   }

   //========================================================================
   /**
    * @param text
    * @param horizontalAlignment One of the following constants:{@code SwingConstants.LEFT}, {@code SwingConstants.CENTER}, {@code SwingConstants.RIGHT} , {@code TRAILING}, or <code>LEADING</code>
    * @return New label containing specified text
    */
   public static JLabel createLabel( String text, int horizontalAlignment )
   {
      return new JLabel( text, horizontalAlignment );
   }

   //========================================================================
   /**
    * @param key
    * @param s Tail string to be added to label
    * @return New label containing text handler's registered value to specified key with tail symbol
    */
   public static JLabel createLabel( String key, String s )
   {
      String text = TextHandler.getInstance().get( key ) + s;
      return new JLabel( text );
   }

   //========================================================================
   private static INamedValue createNamedValue( char ch, int charWidth )
   {
      // The value is always an Integer; getMaxCharWidth casts it back on that basis.
      return new NamedValue( String.valueOf( ch ), new Integer( charWidth ) );
   }

   //========================================================================
   public static JSpinner createSpinner( Double min, Double max, Double stepSize )
   {
      if ( stepSize == null )
      {
         stepSize = new Double( 1 );
      }
      // The spinner starts at min. A null step becomes 1.0.
      return new JSpinner( new SpinnerNumberModel( min, min, max, stepSize ) );
   }
   //========================================================================

   public static JSpinner createSpinner( Integer min, Integer max, Integer stepSize )
   {
      // min also serves as the initial value. A null min starts the spinner at 0, which must then
      // lie within any max given.
      return createSpinner( min, min, max, stepSize );
   }
   //========================================================================

   public static JSpinner createSpinner( Long min, Long max, Long stepSize )
   {
      return createSpinner( min, min, max, stepSize );
   }
   //========================================================================

   /**
    * @param value value of the spinner
    * @param min min value for spinner
    * @param max max value for spinner
    * @param stepSize number to add incrementally to value list
    * @return the newly created spinner
    */
   public static JSpinner createSpinner( Number value, Comparable<?> min, Comparable<?> max, Number stepSize )
   {
      // SpinnerNumberModel throws IllegalArgumentException if value is outside min..max. A null
      // min or max means that side is unbounded.
      if ( value == null )
      {
         value = new Integer( 0 );
      }
      if ( stepSize == null )
      {
         stepSize = new Integer( 1 );
      }
      return new JSpinner( new SpinnerNumberModel( value, min, max, stepSize ) );
   }

   //========================================================================
   /** Creates a text field with the specified number of characters
    * @param numCharacters Number of characters in text field
    * @return Text field which can display the given number of characters
    */
   public static JTextField createTextField( int numCharacters )
   {
      JTextField tf = new JTextField();
      // Zero keeps the text field's default sizing.
      if ( numCharacters != 0 )
      {
         setNumCharacters( tf, numCharacters );
      }
      return tf;
   }
   //========================================================================

   public static ComboBoxModel< String > emptyComboBoxModel()
   {
      return EMPTY_COMBO_BOX_MODEL;
   }
   //========================================================================

   public static String encodeURL( String str )
   {
      return UtilFns.encodeURL( str );
   }

   //========================================================================
   public static void ensureRowVisible( JTable tableObj, int row )
   {
      // Uses the column-0 cell rectangle, so the view may also scroll horizontally to the row's
      // first column.
      tableObj.scrollRectToVisible( tableObj.getCellRect( row, 0, false ) );
   }

   //========================================================================
   /** Scroll view to match row selection for a table that can
    *    have only a single row selected at a time.
    */
   public static void ensureSelectionVisible( JTable tableObj )
   {

      int selIdx;
      // A negative index means no selection, and the view is left unchanged.
      if ( ( selIdx = tableObj.getSelectedRow() ) >= 0 )
      {
         ensureRowVisible( tableObj, selIdx );
      }
   }

   //========================================================================
   /** @param component Component for which width of text is desired
    * @return Width of a single character
    */
   public static int getCharacterWidth( Component component )
   {
      FontMetrics metrics = component.getFontMetrics( component.getFont() );
      // Measures '0', unlike the width helpers that use defaultWidthChar ('m'). The two can return
      // different widths for the same font.
      return metrics.charWidth( '0' );
   }

   //========================================================================
   /** Returns the text contents of the system clipboard
    * @return clipboard text, or null if not available
    */
   public static String getClipBoardText()
   {
      try
      {
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         Transferable transferable = clipboard.getContents( null );
         if ( transferable == null )
         {
            return null;
         }
         // Content that is not text makes getTransferData throw, and that also returns null.
         Object data = transferable.getTransferData( DataFlavor.stringFlavor );
         if ( data == null )
         {
            return null;
         }
         return data.toString();
      } catch ( Exception ex )
      {
         return null;
      }
   }
   //========================================================================

   public static Desktop getDesktop()
   {
      try
      {
         // Only checks general Desktop support, not individual actions. Callers such as mailto can
         // still fail later on.
         if ( !Desktop.isDesktopSupported() )
         {
            return null;
         }
         return Desktop.getDesktop();
      } catch ( Exception ex )
      {
         logger.warn( "getDesktop failed: {}", ex.getMessage() );
         return null;
      }
   }

   //========================================================================
   public static BufferedImage getImage( File imageFile )
   {
      try
      {
         // ImageIO.read returns null when no reader recognises the file, so null means either an
         // unreadable format or an I/O failure.
         return ImageIO.read( imageFile );
      } catch ( Exception ex )
      {
         logger.debug( "could not load image", ex );
         return null;
      }
   }

   //========================================================================
   /** Creates a BufferedImage from specified imagePath
    * @param imagePath Path where image is found
    * @return BufferedImage of specified path, or null if file not found
    */
   public static BufferedImage getImage( String imagePath )
   {
      return getImage( new File( imagePath ) );
   }

   //========================================================================
   /** Creates a component containing an image extracted from the specified
    *    source image
    * @param image Image to be used
    * @return Component which can display specified image
    */
   public static JComponent getImageComponent( BufferedImage image )
   {
      return new JLabel( new ImageIcon( image ) );
   }

   //========================================================================
   /** Returns image of iris logo
    * @return Image of iris logo
    */
   public static BufferedImage getIrisImage()
   {
      // The cache is filled once, with a blank 48x38 image if the logo can't be loaded. Callers
      // therefore never receive null.
      BufferedImage irisImage = GuiUtilFns.irisImage;
      if ( irisImage == null )
      {
         irisImage = GuiConst.Graphic.EARTHSCOPE_LOGO_SMALL.getImage();
         if ( irisImage == null )
         {
            irisImage = new BufferedImage( 48, 38, BufferedImage.TYPE_BYTE_BINARY );
         }
         GuiUtilFns.irisImage = irisImage;
      }
      return irisImage;
   }

   //========================================================================
   /**
    * @return component of iris logo
    */
   public static JComponent getIrisLogo()
   {
      return getImageComponent( getIrisImage() );
   }

   //========================================================================
   public static int getMaxCharWidth( Component compObj )
   {
      return getMaxCharWidth( compObj, defaultWidthChar );
   }

   //========================================================================
   public static int getMaxCharWidth( Component compObj, char widthChar )
   {
      return compObj.getFontMetrics( compObj.getFont() ).charWidth( widthChar );
   }

   //========================================================================
   /** Determine the width of the widest character found in the specified
    *       string or outside of the specified string if allowedFlag
    *       is false.
    */
   public static int getMaxCharWidth( Component compObj, String specialChars, boolean allowedFlag )
   {
      // Unboxes the width stored by getMaxCharWidthValue.
      return ( ( Integer ) getMaxCharWidthValue( compObj, specialChars, allowedFlag ).getValue() ).intValue();
   }

   //========================================================================
   public static INamedValue getMaxCharWidthValue( Component compObj, String specialChars, boolean allowedFlag )
   {
      // The result names the widest character and holds its width. With null specialChars it is
      // 'm' with width 0.
      int maxWidth = 0;
      INamedValue value = createNamedValue( defaultWidthChar, 0 );
      if ( specialChars == null )
      {
         return value;
      }
      // FontMetrics.getWidths covers only the first 256 characters. Characters at or above
      // widths.length are never considered.
      int[] widths = compObj.getFontMetrics( compObj.getFont() ).getWidths();
      if ( allowedFlag )
      {
         for ( int index = 0; index < specialChars.length(); index++ )
         {
            char ch = specialChars.charAt( index );
            if ( ch < widths.length )
            {
               int charWidth = widths[ ch ];
               // Strict comparison keeps the first character among equals. If every candidate has
               // width 0, the 'm'/0 default is returned.
               if ( charWidth > maxWidth )
               {
                  maxWidth = charWidth;
                  value = createNamedValue( ch, charWidth );
               }
            }
         }
      }
      else
      {
         for ( char ch = 0; ch < widths.length; ch++ )
         {
            // allowedFlag is false in this branch, so this picks every character absent from
            // specialChars. For example, "ab" examines all other characters below 256.
            if ( (specialChars.indexOf( ch ) < 0) != allowedFlag )
            {
               int charWidth = widths[ ch ];
               if ( charWidth > maxWidth )
               {
                  maxWidth = charWidth;
                  value = createNamedValue( ch, charWidth );
               }
            }
         }
      }
      return value;
   }

   //========================================================================
   public static Window getOwnerWindow( Component comp )
   {
      if ( comp == null )
      {
         return null;
      }
      // Walks the parent chain. Returns null when the component is not inside any window.
      if ( comp instanceof Window )
      {
         return ( Window ) comp;
      }
      return getOwnerWindow( comp.getParent() );
   }

   //================================================================

   public static void getTextSize( Component comp, int rows, int cols, Dimension size )
   {
      FontMetrics fm = comp.getFontMetrics( comp.getFont() );
      // Writes into the caller's Dimension. For example, an 'm' width of 9, a line height of 16,
      // cols 20 and rows 3 give 180x48.
      size.width = fm.charWidth( defaultWidthChar ) * cols;
      size.height = fm.getHeight() * rows;
   }

   //========================================================================
   /**
    * @param comp Component for which width should be determined
    * @param numChars Number of characters to fit in specified compoenent
    * @return default preferred size of specified comopnent but with the width fitting
    *    the specified number of characters, or null on failure */
   public static Dimension getTextWidth( Component comp, int numChars )
   {
      try
      {
         // Only the width is changed; the height stays at the preferred height. Any exception,
         // such as a component without usable font metrics, yields null.
         Dimension d = comp.getPreferredSize();
         d.width = comp.getFontMetrics( comp.getFont() ).charWidth( defaultWidthChar ) * numChars;
         return d;
      } catch ( Exception e )
      {
         return null;
      }
   }

   //========================================================================
   public static Dimension getTextWidth( Component comp, String text )
   {
      try
      {
         Dimension d = comp.getPreferredSize();
         // Uses the exact string width rather than a per-character estimate.
         d.width = comp.getFontMetrics( comp.getFont() ).stringWidth( text );
         return d;
      } catch ( Exception e )
      {
         return null;
      }
   }

   //========================================================================
   public static void initColumnSizes( JTable tableObj )
   {
      initColumnSizes( tableObj, null, null );
   }

   //========================================================================
   public static void initColumnSizes( JTable tableObj, String[] sizingRow, Dimension size )
   {
      int totalWidth = 0;
      TableModel model = tableObj.getModel();
      int maxRow = model.getRowCount();
      int row = 0;
      int maxCol = tableObj.getColumnCount();
      TableCellRenderer headerRenderer = tableObj.getTableHeader().getDefaultRenderer();
      TableColumnModel tableColumnModel = tableObj.getColumnModel();
      Component comp;
      for ( int col = 0; col < maxCol; col++ )
      {
         // Column col is a view index. The model index is needed for column class and cell values,
         // while the view index selects the TableColumn.
         int modelCol = tableObj.convertColumnIndexToModel( col );
         TableColumn tableColumn = tableColumnModel.getColumn( col );
         Object value = tableColumn.getHeaderValue();
         // Header values and sizingRow entries are both measured with the header renderer, passing
         // a null table.
         comp = headerRenderer.getTableCellRendererComponent( null, value, false, false, 0, 0 );
         int width = comp.getPreferredSize().width;
         if ( sizingRow != null )
         {
            // sizingRow is indexed by view column and must have at least getColumnCount entries. A
            // null entry is skipped.
            value = sizingRow[ col ];
            if ( value != null )
            {
               comp = headerRenderer.getTableCellRendererComponent( null, value, false, false, 0, 0 );
               width = Math.max( width, comp.getPreferredSize().width );
            }
         }
         // row stays 0, so only the first data row is measured. An empty table is sized from
         // headers and sizingRow alone.
         if ( row < maxRow )
         {
            comp = tableObj.getDefaultRenderer( model.getColumnClass( modelCol ) ).
                getTableCellRendererComponent( tableObj, model.getValueAt( row, modelCol ), false, false, row, col );
            width = Math.max( width, comp.getPreferredSize().width );
         }
         tableColumn.setPreferredWidth( width );
         totalWidth += width;
      }
      // The viewport width never shrinks below the caller's width. The caller's height is kept
      // unchanged.
      if ( size != null )
      {
         size.width = Math.max( size.width, totalWidth );
         tableObj.setPreferredScrollableViewportSize( size );
      }
   }

   //========================================================================
   public static BufferedImage invertImage( BufferedImage image )
   {
      for ( int x = 0; x < image.getWidth(); x++ )
      {
         for ( int y = 0; y < image.getHeight(); y++ )
         {
            int rgb = image.getRGB( x, y );
            // Each channel becomes 255 minus itself. For example, 0x10 becomes 0xEF, and rgb
            // 0x203040 becomes 0xDFCFBF. Alpha bits are not carried into the result.
            int r = Math.abs( ( ( rgb >>> 16 ) & 0xFF ) - 255 );
            int g = Math.abs( ( ( rgb >>> 8 ) & 0xFF ) - 255 );
            int b = Math.abs( ( rgb & 0xFF ) - 255 );
            rgb = ( r << 16 ) | ( g << 8 ) | b;
            image.setRGB( x, y, rgb );
         }
      }
      return image;
   }

   //========================================================================
   public static boolean isDesktopSupported()
   {
      try
      {
         // Any exception is reported as unsupported rather than passed on.
         return Desktop.isDesktopSupported();
      } catch ( Exception e )
      {
         return false;
      }
   }

   //====================================================================
   /** Create new e-mail dialog containing
    * @param recipients Comma separated list of email addresses
    * @param subject Subject heading line
    * @param body Main body text
    * @return true if successful (usually false if Desktop is not supported)
    */
   public static boolean mailto( String recipients, String subject, String body )
   {
      try
      {
         Desktop desktop = getDesktop();
         if ( desktop == null )
         {
            return false;
         }
         // Only subject and body are encoded. recipients is inserted into the URI as given.
         subject = encodeURL( subject );
         body = encodeURL( body );
         if ( desktop == null )
         {
            return false;
         }
         String uriStr = String.format( "mailto:%s?subject=%s&body=%s", recipients, subject, body );
         // Opened with browse on a mailto URI, so the platform handler for that scheme decides
         // what appears.
         desktop.browse( new URI( uriStr ) );
         return true;
      } catch ( Exception ex )
      {
         logger.warn( "mailto failed: {}", ex.getMessage() );
         return false;
      }
   }

   //========================================================================
   public static void mapAction( Action action, KeyStroke keyStroke, JComponent comp )
   {
      // The keystroke's string form is the action-map key. Mapping the same keystroke again on a
      // component replaces the earlier action.
      Object key = keyStroke.toString();
      comp.getInputMap( condition ).put( keyStroke, key );
      comp.getActionMap().put( key, action );
   }

   //========================================================================
   public static void mapAction( Action action, KeyStroke keyStroke, RootPaneContainer cont )
   {
      mapAction( action, keyStroke, cont.getRootPane() );
   }

   //========================================================================
   public static void setEnabled( JComponent component, boolean b )
   {
      // The setter is called only when the state actually differs.
      if ( component.isEnabled() != b )
      {
         component.setEnabled( b );
      }
   }

   //========================================================================
   /** Changes the x,y coordinates of the specified window to be fully visible
    *    within the window bounds of the user desktop.
    * @param w Window to be moved fully on screen as necessary.
    * @param x new x coordinate of specified window
    * @param y new y coordinate of specified window
    */
   public static void setLocation( Window w, int x, int y )
   {
      Dimension windowSize = w.getSize();
      Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      setLocation( w, x, y, windowSize, bounds );
   }

   //========================================================================
   /** Changes the x,y coordinates of the specified window to be fully visible
    *    within the specified bounds.
    * @param w Window to be moved fully on screen as necessary.
    * @param x new x coordinate of specified window
    * @param y new y coordinate of specified window
    */
   public static void setLocation( Window w, int x, int y, Dimension windowSize, Rectangle bounds )
   {
      // The bottom and right edges are clamped first, then the top and left, so the top-left edge
      // wins when the window is larger than the bounds. For example, bounds y=0 height 1000,
      // window height 1200, y=50 gives -200, then 0.
      if ( y + windowSize.height > bounds.y + bounds.height )
      {
         y = bounds.y + bounds.height - windowSize.height;
      }
      if ( y < bounds.y )
      {
         y = bounds.y;
      }
      if ( x + windowSize.width > bounds.x + bounds.width )
      {
         x = bounds.x + bounds.width - windowSize.width;
      }
      if ( x < bounds.x )
      {
         x = bounds.x;
      }
      w.setLocation( x, y );
   }

   //========================================================================
   /** Changes the location of the specified window to be fully visible
    *    within the window bounds of the user desktop.
    * @param w Window to be moved fully on screen as necessary
    * @param p new upper left point
    */
   public static void setLocation( Window w, Point p )
   {
      setLocation( w, p.x, p.y );
   }

   //========================================================================
   /** Changes the location of the specified window to be fully visible
    *    within the window bounds of the user desktop.
    * @param w Window which needs to be located relative to specified window
    * @param c Component using w as an owner window
    *          null to use desktop center
    *          non-null and not visible to center within the window bounds of the desktop
    *          non-null and visible to locate relative to c
    */
   public static void setLocationRelativeTo( Window w, Component c )
   {
      // Each branch computes a centred position. The final setLocation call then clamps it into
      // the maximum window bounds.
      int x = 0, y = 0;
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      Rectangle bounds = ge.getMaximumWindowBounds();
      Dimension windowSize = w.getSize();
      if ( c == null )
      {
         Point centerPoint = ge.getCenterPoint();
         x = centerPoint.x - windowSize.width / 2;
         y = centerPoint.y - windowSize.height / 2;
      }
      else
      {
         // A component that is not showing has no screen location, so the window is centred in the
         // desktop bounds instead.
         if ( !c.isShowing() )
         {
            x = bounds.x + (bounds.width - windowSize.width) / 2;
            y = bounds.y + (bounds.height - windowSize.height) / 2;
         }
         else
         {
            Dimension compSize = c.getSize();
            Point compLocation = c.getLocationOnScreen();
            x = compLocation.x + (compSize.width - windowSize.width) / 2;
            y = compLocation.y + (compSize.height - windowSize.height) / 2;
            // If the centred window would run past the bottom edge, it is pinned to the bottom and
            // moved beside the component instead of over it.
            if ( y + windowSize.height > bounds.y + bounds.height )
            {
               y = bounds.y + bounds.height - windowSize.height;
               // The side is chosen from the component centre. In the left half of the bounds the
               // window goes to the right, otherwise to the left. For example, bounds width 1920,
               // component at x=100 width 200 has centre 200 < 960, so x = 300.
               if ( compLocation.x - bounds.x + compSize.width / 2 < bounds.width / 2 )
               {
                  x = compLocation.x + compSize.width;
               }
               else
               {
                  x = compLocation.x - windowSize.width;
               }
            }
         }
      }
      setLocation( w, x, y, windowSize, bounds );
   }

   //========================================================================
   /** Resize the minimum and preferred size of specified component to fit
    *    the specified number of characters
    * @param component Component to be resized
    * @param numCharacters Number of characters wide text field should be
    */
   public static void setNumCharacters( Component component, int numCharacters )
   {
      Dimension size = component.getPreferredSize();
      // Replaces the preferred width, unlike the three-argument version, which adds to it. The
      // height stays at the preferred height.
      size.width = getCharacterWidth( component ) * numCharacters;
      component.setMinimumSize( size );
      component.setPreferredSize( size );
   }

   //========================================================================
   /** Resize the minimum, maximum, and preferred size of specified component to fit
    *    the specified number of characters
    * @param component Component to be resized
    * @param numCharacters Number of characters wide text field should be
    * @param maxNumCharacters Maximum number of characters to resize max size to.
    */
   public static void setNumCharacters( Component component, int numCharacters, int maxNumCharacters )
   {
      Dimension size = component.getPreferredSize();
      Dimension maxSize = new Dimension( size );
      int width = getCharacterWidth( component );
      // Widths are added to the existing preferred width. For example, preferred width 20, char
      // width 7, numCharacters 10 and maxNumCharacters 30 give min/preferred 90 and max 230.
      size.width += width * numCharacters;
      maxSize.width += width * maxNumCharacters;
      component.setMinimumSize( size );
      component.setPreferredSize( size );
      component.setMaximumSize( maxSize );
   }

   //========================================================================
   public static void setSelected( AbstractButton button, boolean b )
   {
      if ( button.isSelected() != b )
      {
         button.setSelected( b );
      }
   }

   //========================================================================
   /**
    * @param comboBox
    * @return true if nothing was selected and the first item has now been selected
    */
   public static boolean setSelectedItem( JComboBox comboBox )
   {

      Object anObject = comboBox.getSelectedItem();
      // Only acts when nothing is selected. An existing selection is never changed.
      if ( anObject == null )
      {
         // Returns true only when a non-null first item was found and selected.
         if ( ( anObject = comboBox.getItemAt( 0 ) ) != null )
         {
            comboBox.setSelectedItem( anObject );
            return true;
         }
      }
      return false;
   }

   //========================================================================
   /**
    * @param comboBox Combo box to be set
    * @param anObject Object to be set in combo box
    * @return true if successful
    */
   public static boolean setSelectedItem( JComboBox comboBox, Object anObject )
   {
      comboBox.setSelectedItem( anObject );
      // A null object clears the selection and still counts as success.
      if ( anObject != null )
      {
         // If the combo box did not accept the object, for example because it is not in the list,
         // the selection is cleared and false is returned.
         if ( !anObject.equals( comboBox.getSelectedItem() ) )
         {
            comboBox.setSelectedItem( null );
            return false;
         }
      }
      return true;
   }

   //========================================================================
   public static void setSize( Component comp, Dimension size )
   {
      comp.setMinimumSize( size );
      comp.setMaximumSize( size );
      comp.setPreferredSize( size );
   }

   //========================================================================
   public static void setSize( Component comp, int numChars )
   {
      // A null result from setTextWidth is passed on to setSize unchecked.
      setSize( comp, setTextWidth( comp, numChars ) );
   }

   //========================================================================
   /**
    * @param comp Component for which width should be revised
    * @param numChars Number of characters to fit in specified comopnent
    * @return default preferred size of specified comopnent but with the width fitting
    *    the specified number of characters, or null on failure */
   public static Dimension setTextWidth( Component comp, int numChars )
   {
      // On failure the preferred size is left untouched and null is returned.
      Dimension d = getTextWidth( comp, numChars );
      if ( d != null )
      {
         comp.setPreferredSize( d );
      }
      return d;
   }

   //========================================================================
   public static Dimension setTextWidth( Component comp, String text )
   {
      Dimension d = getTextWidth( comp, text );
      if ( d != null )
      {
         comp.setPreferredSize( d );
      }
      return d;
   }

   //========================================================================
   public static void show( Window window, Component parent )
   {
      // Positioning happens before the window becomes visible, so it appears directly at its final
      // location.
      setLocationRelativeTo( window, parent );
      window.setVisible( true );
   }

   //========================================================================
   /** Resize the size of all listed components to that of the widest preferred
    *   value of all the listed components.
    * @param components Comma-separated list of components to size the same
    */
   public static void sizeComponents( Component... components )
   {
      addComponents( ( Container ) null, components );
   }

   //========================================================================
   /** Resize the size of all listed components to that of the widest preferred
    *   value of all the listed components.
    * @param components List of components to size the same
    */
   public static void sizeComponents( Iterable<? extends Component> components )
   {
      addComponents( ( Container ) null, components );
   }

   //========================================================================
   /** Write image to file based on file extension.
    *  @param im Image to write to file
    *  @param output The output file
    *  @return null on success, or error message if failed
    */
   public static String writeImage( RenderedImage im, File output )
   {
      // PNG is used when the extension is not in IMAGE_FILE_EXTENSIONS. The file name is not
      // changed, so "plot.txt" receives PNG data.
      String formatfileExtension = ".png";
      String fileExtension = UtilFns.getFileExtension( output.getName() );
      for ( String imageFileExtension : IMAGE_FILE_EXTENSIONS )
      {
         if ( fileExtension.equalsIgnoreCase( imageFileExtension ) )
         {
            // Entries include the leading dot, as the ".png" default does, which substring(1) then
            // strips. For example, "plot.jpg" gives format name "jpg".
            formatfileExtension = fileExtension;
            break;
         }
      }
      String formatName = formatfileExtension.substring( 1 );
      return writeImage( im, formatName, output );
   }

   //========================================================================
   /** Writes specified image in a background thread while showing a dialog
    *    to signal that the file is being written
    * @param im Image to be written to file
    * @param output Destination file for image
    * @param parent Parent component for the dialog
    * @param text Text for progress dialog (or null to use default)
    * @return null on success, or error message
    */
   public static String writeImage( final RenderedImage im, final File output, Component parent, String text )
   {
      if ( text == null )
      {
         text = "Saving " + output.getName();
      }
      SwingWorkerDialog< String, Void > dialog = new SwingWorkerDialog< String, Void >( parent, text )
      {
         @Override
         protected String doInBackground()
         {
            String error = null;
            try
            {
               error = GuiUtilFns.writeImage( im, output );
            } catch ( Exception ex )
            {
               error = UtilFns.toString( ex );
            }
            return error;
         }
      };
      // The background work runs on the SwingWorker thread. get() below blocks the calling thread
      // until it finishes.
      dialog.execute();
      String error;
      try
      {
         // Interruption or a failure in the worker is returned as a message rather than thrown.
         error = dialog.get();
      } catch ( Exception ex )
      {
         error = UtilFns.toString( ex );
      }
      return error;
   }

   //========================================================================
   /** Write image to file based on specified format name.
    *  @param im Image to write to file
    *  @param formatName Format to be used. Java format name could be on of:
    * <ul>
    * <li>png</li>
    * <li>jpg</li>
    * <li>gif</li>
    * <li>bmp</li>
    * <li>wbmp </li>
    * <li>jpeg</li>
    * </ul>
    *  @return null on success, or error message if failed
    */
   public static String writeImage( RenderedImage im, String formatName, File output )
   {
      String error;
      // The file is created or truncated before the format is checked, so a missing writer still
      // leaves an empty file. The stream is closed on every path.
      try ( OutputStream os = new FileOutputStream( output ) )
      {
         error = writeImage( im, formatName, os );
      } catch ( Exception ex )
      {
         error = UtilFns.toString( ex );
      }
      return error;
   }

   //========================================================================
   /** Write image to file based on format name.
    *  @param im Image to write to file
    *  @param formatName Format to be used. Java format name could be on of:
    * <ul>
    * <li>png</li>
    * <li>jpg</li>
    * <li>gif</li>
    * <li>bmp</li>
    * <li>wbmp </li>
    * <li>jpeg</li>
    * </ul>
    *  @param output The output stream used to write the image data
    *  @return null on success, or error message if failed
    */
   public static String writeImage( RenderedImage im, String formatName, OutputStream output )
   {
      String error;
      try
      {
         // ImageIO.write returns false when no writer supports the format. The caller's stream is
         // not closed here.
         if ( ImageIO.write( im, formatName, output ) )
         {
            error = null;
         }
         else
         {
            error = "no appropriate writer is found";
         }
      } catch ( Exception ex )
      {
         error = UtilFns.toString( ex );
      }
      return error;
   }
}
