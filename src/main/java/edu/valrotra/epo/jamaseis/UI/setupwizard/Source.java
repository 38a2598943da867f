package edu.valrotra.epo.jamaseis.UI.setupwizard;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * A description of a station. 
 * 
 */
public abstract class Source implements Comparable<Source>, TextConstants {

  /**
   * Converts this source to its source properties.
   * 
   * @return The source properties
   */
  public abstract SourceProperties convert();

  public final IDeviceProperties getDeviceType() {
    return deviceType;
  }

  /**
   *  The elevation of the station.
   *
   *@return    The elevation
   */
  public final double getElevation() {
    return elevation;
  }

  /**
   *  The latitude of the station.
   *
   *@return    The latitude
   */
  public final float getLatitude() {
    return latitude;
  }

  /**
   *  The location of the station.
   *
   *@return    The location
   */
  public final String getLocation() {
    return location;
  }

  /**
   *  The logitude of the station.
   *
   *@return    The longitude
   */
  public final float getLongitude() {
    return longitude;
  }

  /**
   *  The name of the station.
   *
   *@return    The name
   */
  public final String getName() {
    return name;
  }

  /**
   *  The station id of the station.
   *
   *@return    The station id
   */
  public final String getStationID() {
    return stationID;
  }

  /**
   * The device type is not part of the text, so the cache is not cleared here.
   */
  public final void setDeviceType( IDeviceProperties deviceType ) {
    this.deviceType = deviceType;
  }

  /**
   *  Sets the elevation of the station.
   *
   *@param  elevation  The new elevation value
   */
  public final void setElevation( double elevation ) {
    this.elevation = elevation;
  }

  /**
   *  Sets the latitude of the station.
   *
   *@param  latitude  The new latitude value
   */
  public final void setLatitude( float latitude ) {
    this.latitude = latitude;
  }

  /**
   *  Sets the location of the station.
   *
   *@param  location  The new location value
   */
  public final void setLocation( String location ) {
    // Null becomes empty so the text never contains "null". The cache is cleared because the
    // location is part of the text.
    if( location == null )
      location = "";

    this.location = location;
    clearText();
  }

  /**
   *  Sets the longitude of the station.
   *
   *@param  longitude  The new longitude value
   */
  public final void setLongitude( float longitude ) {
    // Latitude, longitude and elevation are not in the text, so changing them keeps the cache.
    // They also do not affect equals or ordering.
    this.longitude = longitude;
  }

  /**
   *  Sets the name of the station.
   *
   *@param  name  The new name value
   */
  public final void setName( String name ) {
    if( name == null )
      name = "";

    this.name = name;
    clearText();
  }

  /**
   *  Sets the station id of the station.
   *
   *@param  stationID  The new stationID value
   */
  public final void setStationID( String stationID ) {
    if( stationID == null )
      stationID = "";

    this.stationID = stationID;
    clearText();
  }

  @Override
  public String toString() {
    return getText();
  }

  /**
   *  Clear the old text representation if the text fields have changed.
   */
  protected void clearText() {
    text = null;
  }

  protected void copy( Source s ) {
    s.name = name;
    s.stationID = stationID;
    s.location = location;
    s.latitude = latitude;
    s.longitude = longitude;
    s.elevation = elevation;
    s.deviceType = deviceType;
    // The cached text is copied along with the fields it was built from.
    s.text = text;
  }

  /**
   *  Returns the text representation of the object.
   *
   *@return    The text
   */
  protected String getText() {
    String text = this.text;

    // A null cache means rebuild. updateText stores its result through setText.
    if( text == null )
      text = updateText();

    return text;
  }

  /**
   *  Set the text to use in comparison and the <code>toString</code> method.
   *
   *@param  text  The new text
   */
  protected void setText( String text ) {
    this.text = text;
  }

  /**
   *  Create the text representation of the object.
   *
   *@return    The text
   */
  protected String updateText() {
    // For ID "ABC", name "Foo" and location "Bar", this gives "ABC, Foo, Bar".
    final String text = getStationID() + TEXT_SEP + getName() + TEXT_SEP + getLocation();

    setText( text );
    return text;
  }


  @Override
  public int compareTo( Source o ) {
    // Ordering, equality and hashCode all use the text. Two sources with the same ID, name and
    // location are equal even if their coordinates or devices differ.
    return getText().compareTo( o.getText() );
  }

  @Override
  public boolean equals( Object obj ) {
    if( obj == this )
      return true;

    return ( ( obj instanceof Source ) && ( getText().equals( ( ( Source ) obj ).getText() ) ) );
  }

  @Override
  public int hashCode() {
    return getText().hashCode();
  }

  private String location;

  //  The latitude:
  private float latitude;
  //  The logitude:
  private float longitude;
  //  The elevation:
  private double elevation;
  //  The station id:
  private String stationID = "";
  //  The name:
  private String name = "";

  //  Device label
  private IDeviceProperties deviceType;
  //  The text_rep object
  private String text;

  //  Constantes for output of data
  protected static final DataForm DATAFORM = DataForm.JAMASEIS_RAW;
  protected static final int MAGNIFICATION = 50;

  /**
   * Our constructor
   */
  protected Source() {
    name = "";
    location = "";
    // NaN marks an unset coordinate. NaN never equals anything, so test for it with isNaN.
    latitude = Float.NaN;
    longitude = Float.NaN;
    elevation = Double.NaN;
    stationID = "";
    deviceType = null;
    text = null;
  }

  //  Statics

  /** The text delimiter to use when creating text representations. */
  public static String TEXT_SEP = ", ";
}
