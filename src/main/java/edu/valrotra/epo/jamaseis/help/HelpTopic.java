package edu.valrotra.epo.jamaseis.help;

/**
 * Jamaseis Help Topic Enum Type
 * Used when getting help so that the correct HTML gets loaded
 */
public enum HelpTopic {
    /**
     * Constants are kept in alphabetical order.
     */
    EVENTFILTER,  
    EVENTVIEW,
    MAGNITUDEVIEW,
    MAIN,
    SELECTIONVIEW,
    SETTINGS,
    SINGLESCREENSHOT, 
    SOURCES,
    STATIONINFORMATIONVIEW,
    STREAMVIEW, 
    TRAVELTIMEVIEW;
}
