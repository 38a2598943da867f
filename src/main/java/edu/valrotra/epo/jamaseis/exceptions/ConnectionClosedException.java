/*
 * Checked exception whose message joins an optional text with the cause's message; toString
 * returns just that message, without the class name.
 */
package edu.valrotra.epo.jamaseis.exceptions;

public final class ConnectionClosedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionClosedException( String sMsg ) {
        this( sMsg, (Throwable)null );
    }

    public ConnectionClosedException( String sMsg, Throwable e ) {
        // The cause is not chained, only its message is appended; a null text yields "null: "
        // before it through string concatenation.
        super( e == null ? sMsg : sMsg + ": " + e.getMessage());
    }

    public ConnectionClosedException( Throwable e ) {
        this( (String)null, e );
    }

    @Override
    public String toString() {
        return getLocalizedMessage();
    }

}
