package edu.valrotra.epo.jamaseis.UI;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/**
 * A base class for JAMA dialogs that provides some utility functions and ensures basic functionality within the
 * context of the application.
 */
public class JamaseisDialog extends JDialog implements WindowListener 
{
    /**
     * Volatile so an owner set on one thread is seen when dialogs are created on another.
     */
    private static volatile Window        defaultDialogOwner;

    public static JamaseisDialog createDialog( Component parent, String title, boolean modal )
    {
        return new JamaseisDialog( getDialogOwner( parent ), title, modal );
    }
    
    public static Window getDefaultDialogOwner()
    {
        return defaultDialogOwner;
    }
    
    /**
     * Only a Dialog or Frame itself is used. Any other component, even one inside a frame, is not
     * walked up; it gets the default owner, which is null until setDefaultDialogOwner is called.
     */
    public static Window getDialogOwner( Component parent )
    {
        if( parent instanceof Dialog ) return ( Dialog )parent;
        if( parent instanceof Frame ) return ( Frame )parent;
        return JamaseisDialog.getDefaultDialogOwner();
    }
    
    public static void setDefaultDialogOwner( Window w )
    {
        defaultDialogOwner = w;
    }
    
    /** File UID for versioning */
    private static final long serialVersionUID = 1L;

    /** The button that should be clicked if the user attempts to close the dialog via the windowing mechanism.*/
	private AbstractButton closingButton;
    
    private final Component parent;
    
    /**
     * <p>Creates a modal dialog with no title using the default dialog owner from getDefaultDialogOwner().</p>
     *
     * @see getDefaultDialogOwner
     */
    public JamaseisDialog()
    {
        this(getDefaultDialogOwner(), null, true);
    }
    
    /**
     * <p>Creates a modal dialog with no title using the specified parent component.</p>
     *
     * @param parent
     *            The parent of this dialog.
     */
    public JamaseisDialog(Component parent)
    {
        this(parent, null, true);
    }
    
    /**
     * <p>Creates a dialog with the specified title, parent, and modality.</p>
     *
     * @param parent
     *            The parent of this dialog.
     * @param title
     *            The title to be used.
     * @param modal
     *            If true will create a modal window, otherwise will create a modeless
     *            window.
     */
    public JamaseisDialog(Component parent, String title, boolean modal)
    {
        // Modal means DEFAULT_MODALITY_TYPE, which blocks the application's other windows. The
        // component is stored as given rather than the resolved owner, so showing positions the
        // dialog against it.
        super( getDialogOwner(parent), title, (modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS) );
        this.parent = parent;
        // Routes the window system's close request to windowClosing.
        this.addWindowListener( this );
    }
    
    /**
     * Closes this window.  Use this instead of <tt>setVisible(false)</tt> in order to properly dismiss the dialog.
     */
    public void close()
    {
    	// Calls super so it does not loop back into the final setVisible override.
    	super.setVisible( false );
    }
    
    /**
     * The button that should be clicked if the user attempts to close the dialog via the windowing mechanism.
     *
     * @return The closing button.
     */
    public AbstractButton getClosingButton()
    {
        return closingButton;
    }
    
    /**
     * The button that should be clicked if the user attempts to close the dialog via the windowing mechanism.
     *
     * @param button The closing button.
     * @return This dialog.
     */
    public JamaseisDialog setClosingButton( AbstractButton button )
    {
        // Returns this so the call can be chained after construction.
        this.closingButton = button;
        return this;
    }
    
    /* (non-Javadoc)
     * @see java.awt.Window#setLocationRelativeTo(java.awt.Component)
    */
    @Override
    @Deprecated
    public void setLocationRelativeTo( Component parent )
    {
        super.setLocationRelativeTo( parent );
    }

    /**
     * <p>Shows or closes the dialog.</p>
     *
     * <p>Call this instead of <tt>setVisible(true)</tt> setting the location of the dialog.</p>
     *
     * @param b
     *            If true, will show the dialog relative to its parent, else will close it.
     */
    public final void setVisible( boolean b )
    {
        // Ensure that the dialog is placed relative to its parent's position.
        if( b ) show( parent );
        else close();
    }

    /**
     * <p>Used to set the location of the dialog relative to the parent frame, or relative to the screen as a whole.</p>
     *
     * <p>Call this instead of <tt>setLocationRelativeTo(..)</tt>.</p>
     *
     * @param parent
     *            The parent window that is showing the dialog.
     *
     * @see #setLocation
     */
    public void show( Component parent )
    {
        GuiUtilFns.setLocationRelativeTo( this, parent );
        // Positions first, then shows. Going through super avoids recursion into setVisible, and
        // for a modal dialog this blocks until it is hidden.
        super.setVisible( true );
    }

    /**
     * <p>Used to set the location of the dialog to the specified location.</p>
     *
     * <p>Call this instead of <tt>setVisible(true)</tt> setting the location of the dialog.</p>
     *
     * @param p
     *            The point to move the dialog to.
     *
     * @see #setLocationRelativeTo
     */
    public void show( Point p )
    {
        GuiUtilFns.setLocation( this, p );
        // Same order as show(Component): move first, then show through super.
        super.setVisible( true );
    }
    
    /**
     * Brings the dialog to the front when it is activated.
     *
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated( WindowEvent e )
    {
    	toFront();
    }
    
    /* @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent) */
    public void windowClosed( WindowEvent e )
    {
    }
    
    /**
     * Clicks the closing button, if one is set and enabled, when the window system asks to close the dialog.
     *
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing( WindowEvent e )
    {
    	// Read once into a local so the checked button is the one clicked. A null or disabled
    	// button means nothing is clicked.
    	AbstractButton button = this.closingButton;
        if( button != null && button.isEnabled() ) button.doClick();
    }
    
    /* @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent) */
    public void windowDeactivated( WindowEvent e )
	{
	}
    
    /* @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent) */
    public void windowDeiconified( WindowEvent e )
	{
	}
    
    /* @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent) */
    public void windowIconified( WindowEvent e )
	{
	}
    
    /* @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent) */
    public void windowOpened( WindowEvent evt )
    {
    }
}
