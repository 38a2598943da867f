/*
 * Displays fixed HTML text in a read-only text pane and sends each activated hyperlink to the
 * shared browser launcher. The constructor builds the pane and wires the link listener,
 * getComponent hands the pane out for layout, and showURL forwards a URL to the launcher.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;

import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Component comprising an HTML text pane with hyperlink capability
 */
public class HtmlViewer implements TextConstants
{
   private final JTextPane comp;
   private final ILaunchBrowser launchBrowser;

   //========================================================================
   public HtmlViewer( String t )
   {
      launchBrowser = LaunchBrowser.getInstance();
      comp = new JTextPane();
      comp.setContentType( "text/html" );
      comp.setText( t );
      // Read-only matters here: Swing editor panes only report hyperlink clicks while they are not
      // editable.
      comp.setEditable( false );
      comp.addHyperlinkListener( new HyperlinkListener()
      {
         @Override
         public void hyperlinkUpdate( HyperlinkEvent e )
         {
            // Only ACTIVATED events open a link, so hovering a link, which raises ENTERED and
            // EXITED events, does nothing.
            if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
            {
               showURL( e.getURL() );
            }
         }
      } );
   }

   //========================================================================
   public JComponent getComponent()
   {
      return comp;
   }

   //========================================================================
   public void showURL( URL url )
   {
      launchBrowser.showURL( url );
   }

}
