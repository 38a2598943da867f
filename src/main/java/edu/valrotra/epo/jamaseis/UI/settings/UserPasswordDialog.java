package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *  A dialog to prompt the user for a username and a password and do something with them.
 *
 *
 */
public class UserPasswordDialog {

    static String USER_LABEL_TEXT = "User: ";

    /**
     *  Clear out any data in the specified array.
     *
     *@param passwd  Array to clear out
     */
    public static void clear( char[] passwd ) {
        // Zeroes the array in place, so every holder of this same array sees it wiped. A null
        // array throws NullPointerException.
        for( int i = 0; i < passwd.length; i++ )
            passwd[i] = 0;
    }

    final JPanel mainPanel;

    //Fields for data entry.
    private final JPasswordField passwordField;
    private final JLabel passwordLabel;

    private char[] pw;
    private final JTextField userField;
    private final JLabel userLabel = new JLabel( UserPasswordDialog.USER_LABEL_TEXT );


    /**
     * Creates the dialog panel with the user name and password fields.
     */
    public UserPasswordDialog() {
        userField = new JTextField( 20 );
        passwordLabel = new JLabel( "Password: " );
        passwordField = new JPasswordField( 20 );

        mainPanel = new JPanel();

        final JPanel panel = new JPanel( new GridBagLayout() );
        final GridBagConstraints c = new GridBagConstraints();

        c.weightx = 1.0;
        panel.add( userLabel, c );
        c.gridwidth = GridBagConstraints.REMAINDER; //last component on this row
        panel.add( userField, c );


        c.gridwidth = 1; //reset to default width
        panel.add( passwordLabel, c );
        panel.add( passwordField, c );

        mainPanel.add( panel );
    }


    /**
     *  Gets the password entered for this dialog.
     *
     *@return    The password array
     */
    public char[] getPassword() {
        // JPasswordField returns a new array on each call. The caller owns it and should wipe it
        // with clear when done.
        return passwordField.getPassword();
    }


    /**
     *  Gets the username entered for this dialog.
     *
     *@return    The username string
     */
    public String getUsername() {
        return userField.getText();
    }


    /**
     *  Sets the username for this dialog.
     *
     *@param  s  Username string
     */
    public void setUsername( String s ) {
        userField.setText( s );
    }


    /**
     *  Show this password dialog and retrieve what the user enters.
     *
     *@return    Password entered by user or null if cancelled.
     *@param  parent  Parent component for this dilaog
     */
    public char[] show( Component parent ) {
        final JOptionPane pane = new JOptionPane( mainPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION );

        final JamaseisDialog dialog = JamaseisDialog.createDialog( parent, "Please enter user name and password", true ); //title
        dialog.setContentPane( pane );
        // Closing the window is turned into CLOSED_OPTION below, so it takes the same path through
        // the property listener as Cancel.
        dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        dialog.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent we ) {
                pane.setValue( new Integer( JOptionPane.CLOSED_OPTION ) );
            }
        } );

        pane.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent e ) {
                //Ignore changes while the dialog is hidden.
                if( !dialog.isVisible() )
                    return;

                final String prop = e.getPropertyName();

                if( e.getSource() == pane && ( "value".equals( prop ) || "inputValue".equals( prop ) ) ) {
                    final Object value = pane.getValue();

                    if( value == JOptionPane.UNINITIALIZED_VALUE )
                        return;

                    // Resetting the value lets the same button fire a fresh change next time. This
                    // setValue re-enters the listener, which then stops at the UNINITIALIZED_VALUE
                    // check.
                    pane.setValue( JOptionPane.UNINITIALIZED_VALUE );
                    boolean close = true;

                    // Only OK is validated. Cancel, a closed window and non-Integer values just
                    // hide the dialog and leave pw as it is.
                    if( value instanceof Integer ) {
                        switch( ( ( Integer )value ).intValue() ) {
                            case JOptionPane.OK_OPTION:
                                final String username = getUsername();

                                pw = getPassword();

                                // An empty user name or password keeps the dialog open. The
                                // rejected password is zeroed and dropped, so it is never
                                // returned.
                                if( username.length() == 0 || pw.length == 0 ) {
                                    close = false;
                                    clear( pw );
                                    pw = null;
                                    JOptionPane.showMessageDialog( dialog, "User name and password may not be empty",
                                            "Invalid Entry", JOptionPane.WARNING_MESSAGE );
                                }
                                break;
                        }
                    }

                    if( close ) {
                        dialog.setVisible( false );
                    }
                }
            }
        } );

        pw = null;
        dialog.pack();
        dialog.show( parent );
        // pw is set only by an OK with both fields filled.
        return pw;
    }
}
