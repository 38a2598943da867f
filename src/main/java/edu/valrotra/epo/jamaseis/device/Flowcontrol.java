package edu.valrotra.epo.jamaseis.device;

/** The serial port flow control settings.
 */
public enum Flowcontrol {
   FLOWCONTROL_NONE( 0 ), FLOWCONTROL_RTSCTS_IN( 1 ), FLOWCONTROL_RTSCTS_OUT( 2 ), FLOWCONTROL_XONXOFF_IN( 4 ), FLOWCONTROL_XONXOFF_OUT( 8 );

   public static Flowcontrol getDefault() {
      return FLOWCONTROL_NONE;
   }

   /** Convert a flow control String to the Flowcontrol Enum.
    *
    * @param s
    * @return the corresponding flow control.  See getDefault() for NONE.
    */
   public static Flowcontrol parse( String s ) {
      for( Flowcontrol flowcontrol : values() ) {
         if( flowcontrol.toString().equals( s ) ) {
            return flowcontrol;
         }
      }
      return getDefault();
   }
   
   public static Flowcontrol valueOf( int value ) {
      for( Flowcontrol flowcontrol : values() ) {
         if( flowcontrol.getValue() == value ) {
            return flowcontrol;
         }
      }
      return getDefault();
   }

   private final String text;

   private final int value;

   private Flowcontrol( int value ) {
      this.text = name().substring( "FLOWCONTROL_".length() );
      this.value = value;
   }

   public int getValue() {
      return value;
   }

   @Override
   public String toString() {
      return text;
   }
}
