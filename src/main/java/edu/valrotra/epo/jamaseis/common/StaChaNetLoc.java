package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

public class StaChaNetLoc implements IStaChaNetLoc {
    /**
     * Valid characters for sta/chan/net/loc codes.
     */
    private static final String ALPHANUMERIC_WILDCHARD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789*?";

    /**
     * Create a new StaChaNetLoc object. This is similar to the constructor except that it can be used to parse text that may or may not contain a uniqueId in the usual format
     * (NN_SSSSS_LL_CCC). If the text isn't in this format, it simply sets the stationCode and defaults the remaining items to the default values.
     * <p>
     * <table summary="StaChaNetLoc.createStaChaNetLoc:Uniqueid::ToStaChaNetLocCodesExamples">
     * <tr>
     * <th width="30%">text</th>
     * <th>stationCode</th>
     * <th>networkCode</th>
     * <th>channelCode</th>
     * <th>locationCode</th>
     * </tr>
     * <tr>
     * <td>VOYA</td>
     * <td>VOYA</td>
     * <td>S</td>
     * <td>BHZ</td>
     * <td>00</td>
     * </tr>
     * <tr>
     * <td>W_KHU_00_BHZ</td>
     * <td>KHU</td>
     * <td>W</td>
     * <td>BHZ</td>
     * <td>00</td>
     * </tr>
     * </table>
     *
     * @param uniqueId
     * A string containing uniqueId information in the usual order (NN_SSSSS_LL_CCC), if not then the full string is used as the station code with the remaining values defaulted.
     *
     * @return A StaChaNetLoc object.
     */
    public static IStaChaNetLoc createStaChaNetLoc(String uniqueId) {
        // Four underscore-separated parts become network, station, location and channel; any other
        // text becomes the station code with network S, channel BHZ and location 00, so "VOYA" and
        // "S_VOYA_00_BHZ" describe the same codes.
        return new StaChaNetLoc(uniqueId);
    }

    /**
     * Given a String in the usual SCNL format, create a new StaChaNetLoc object.
     *
     * @param uniqueId
     * A string containing uniqueId information in the usual order (NN_SSSSS_LL_CCC).
     * @param validate
     * if true, ensure uniqueId is in a valid format.
     *
     * @return A StaChaNetLoc object, or null if validate is true and uniqueId doesn't have four parts.
     */
    public static IStaChaNetLoc createStaChaNetLoc(String uniqueId, boolean validate) {
        if (!validate) {
            return new StaChaNetLoc(uniqueId);
        }

        // 15 is the length of the longest NN_SSSSS_LL_CCC form (2+1+5+1+2+1+3); longer text is cut
        // before splitting, so extra characters are lost from the channel end.
        uniqueId = trimUpper(uniqueId, 15);

        // The limit of 4 keeps any further underscores inside the channel part rather than
        // producing more pieces.
        String[] sa = uniqueId.split("_", 4);

        // Unlike the non-validating path, text without four parts gives null instead of a
        // station-only object.
        if (sa.length != 4) {
            return null;
        }

        String networkCode = sa[0];
        String stationCode = sa[1];
        String locationCode = sa[2];
        String channelCode = sa[3];

        // The constructor takes station, network, channel, location, which is not the order of the
        // split parts.
        return new StaChaNetLoc(stationCode, networkCode, channelCode, locationCode);
    }

    /**
     * This equals implementation allows for the comparison between any class extending IStaChaNetLoc and any other class extending IStaChaNetLoc.
     *
     * @param scnl
     * First object to compare
     * @param obj
     * Second object to compare
     *
     * @return True if the uniqueId's of scnl and obj are equal.
     */
    public static boolean equals(com.fendalia.slinkutil.IStaChaNetLoc scnl, Object obj) {
        // Only uniqueIds are compared, so any two IStaChaNetLoc implementations with the same id
        // are equal even if their individual codes differ.
        boolean ret;
        // References are same, so must be equal.
        if (scnl == obj) {
            ret = true;
        }
        // Both are IStaChaNetLoc, so compare uniqueIds.
        else if (obj instanceof com.fendalia.slinkutil.IStaChaNetLoc) {
            com.fendalia.slinkutil.IStaChaNetLoc other = (com.fendalia.slinkutil.IStaChaNetLoc) obj;
            String uniqueId = scnl.getUniqueId();

            // Two null uniqueIds count as equal.
            ret = uniqueId == null ? other.getUniqueId() == null : uniqueId.equals(other.getUniqueId());
        }
        // Not an IStaChaNetLoc, so can't be the same.
        else {
            ret = false;
        }
        return ret;
    }


    /**
     * Get the default band code given the the sample rate.
     *
     * @param sampleRate
     * Samples per second.
     *
     * @return A band code.
     */
    public static char getBandCode(double sampleRate) {
        // Thresholds: 80 and above is H, below 10 is M, everything between is B (100 gives H, 80
        // gives H, 40 gives B, 10 gives B, 1 gives M). NaN fails both tests and gives B.
        char bandCode;

        // High rate
        if (sampleRate >= 80) {
            bandCode = 'H';
        }
        // Low rate
        else if (sampleRate < 10) {
            bandCode = 'M';
        }
        // Broad rate
        else {
            bandCode = 'B';
        }

        return bandCode;
    }


    /**
     * Remove trailing Z, N, E, etc. and return example BH or LH
     *
     * @param channelCode
     * The channel code (BHZ for example)
     *
     * @return BH or LH
     */
    public static String getBandInstrumentCode(String channelCode) {
        // Drops the last character but keeps at least two: "BHZ" gives "BH", "BH" stays "BH". A
        // one-character or empty code throws StringIndexOutOfBoundsException, since the end index
        // 2 exceeds its length.
        return channelCode.substring(0, Math.max(2, channelCode.length() - 1));
    }


    /**
     * Return a Strings with every field right padded. For instance, station would take up 5 characters in the string. Similar for other items.
     *
     * @param scnl
     * The object to format.
     *
     * @return String representing formatted object.
     */
    public static String getComparatorObject(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        // Each field is padded on the right to a fixed width so strings sort field by field:
        // network W, station KHU gives "W _KHU  _00_BHZ". Longer values are not cut.
        return String.format("%-2s_%-5s_%-2s_%-3s", scnl.getNetworkCode(), scnl.getStationCode(), scnl.getLocationCode(), scnl.getChannelCode());
    }

    /**
     * Given a string in the SCNL format.
     *
     * @param uniqueId
     * The uniqueId to split.
     *
     * @return The station name the the given uniqueId given
     */
    public static String getStationCode(String uniqueId) {
        // Returns the text between the first and second underscore ("W_KHU_00_BHZ" gives "KHU"),
        // everything after a single underscore, or the whole text when there is none. No trimming
        // or upper-casing is done.
        String stationCode = uniqueId;
        int index = uniqueId.indexOf("_");

        if (index != -1) {
            int beginIndex = index + 1;
            index = uniqueId.indexOf("_", beginIndex);

            if (index == -1) {
                index = uniqueId.length();
            }

            stationCode = uniqueId.substring(beginIndex, index);
        }

        return stationCode;
    }


    /**
     * Get a user readable form's text for the station code.
     *
     * @return The network, station, location and channel codes separated by underscores.
     */
    public static String getText(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        // Always four parts and no length limits, unlike getUniqueId, which collapses the S/00/BHZ
        // case to the station alone.
        return scnl.getNetworkCode() + "_" + scnl.getStationCode() + "_" + scnl.getLocationCode() + "_" + scnl.getChannelCode();
    }


    /**
     * Recomputes the id from the codes rather than reading scnl.getUniqueId(); toString relies on
     * this to detect a stored id that differs.
     */
    public static String getUniqueId(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        String networkCode = scnl.getNetworkCode();
        String stationCode = scnl.getStationCode();
        String locationCode = scnl.getLocationCode();
        String channelCode = scnl.getChannelCode();

        String s = getUniqueId(networkCode, stationCode, locationCode, channelCode);

        return s;
    }
    
    public static String getUniqueId(String networkCode, String stationCode, String locationCode, String channelCode) {
        // Underscore is the default separator.
        return getUniqueId(networkCode, stationCode, locationCode, channelCode, "_");
    }

    public static String getUniqueId(String networkCode, String stationCode, String locationCode, String channelCode, String separatorText) {
        // An empty location code becomes "00" by default.
        return getUniqueId(networkCode, stationCode, locationCode, channelCode, separatorText, "00");
    }
    
    /**
     * Get the unique id for the network code, station code, location code, and channel code
     *
     * @param separatorText
     * The separator text to use in between each field.
     * @param emptyLocationCode
     * The location code to use if the location code is empty.
     *
     * @return The unique id.
     */
    public static String getUniqueId(String networkCode, String stationCode, String locationCode, String channelCode, String separatorText, String emptyLocationCode) {


        // Codes are truncated to their field widths before the special-case test, so "BHZX" is
        // treated as BHZ. Only the location gets a fallback; an empty network still yields
        // "_KHU_00_BHZ".
        networkCode = trimUpper(networkCode, 2);
        stationCode = trimUpper(stationCode, 5);
        locationCode = trimUpper(locationCode, 2);
        channelCode = trimUpper(channelCode, 3);

        // Location code can sometimes be represented as null or empty string
        if (locationCode.isEmpty()) {
            locationCode = emptyLocationCode;
        }

        String s;
        // special case.
        if ("BHZ".equals(channelCode) && "00".equals(locationCode) && "S".equals(networkCode)) {
            s = stationCode;
        } else {

            s = networkCode + separatorText + stationCode + separatorText + locationCode + separatorText + channelCode;
        }

        return s;
    }

    /**
     * Get a String containing valid station/channel/network/location characters.
     *
     * @param wildCard
     * If true, include the wild card characters (* and ?).
     *
     * @return a String containing all the valid characters.
     */
    private static String getValidChars(boolean wildCard) {
        String validChars;

        if (wildCard) {
            validChars = ALPHANUMERIC_WILDCHARD_CHARS;
        } else {
            // Removes the last two characters, so the wildcards * and ? must stay at the end of
            // the constant.
            validChars = ALPHANUMERIC_WILDCHARD_CHARS.substring(0, ALPHANUMERIC_WILDCHARD_CHARS.length() - 2);
        }

        return validChars;
    }


    /**
     * Hash code is based on the uniqueId.
     *
     * @param scnl
     * The object to get the hash code
     *
     * @return Int hashcode.
     */
    public static int hashCode(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        // Hashes the stored uniqueId, keeping hashCode consistent with equals, which compares the
        // same value.
        return scnl.getUniqueId().hashCode();
    }


    /**
     * Test whether the StaChaNetLoc is valid, without wild cards.
     *
     * @return True, if the object is valid.
     */
    public static boolean isValid(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        return isValid(scnl, false);
    }


    /**
     * Test whether the object contains valid characters.
     *
     * @param wildCard
     * If true, perform the test with wild cards. Wild cards that are allowed: * and ?.
     *
     * @return True, if the object is valid.
     */
    public static boolean isValid(com.fendalia.slinkutil.IStaChaNetLoc scnl, boolean wildCard) {
        // The loop runs once and is used only so each failed check can break out; the order is
        // station, network, channel, location.
        boolean valid;
        String validChars = getValidChars(wildCard);

        // If a portion of the station name is not valid we abandon the operation.
        for (;;) {
            String s = scnl.getStationCode();

            if (!isValidSC(s, validChars)) {
                valid = false;
                break;
            }

            s = scnl.getNetworkCode();

            if (!isValidNC(s, validChars)) {
                valid = false;
                break;
            }

            s = (scnl.getChannelCode());

            if (!isValidCC(s, validChars)) {
                valid = false;
                break;
            }

            s = (scnl.getLocationCode());

            if (!isValidLC(s, validChars)) {
                valid = false;
                break;
            }

            valid = true;
            break;
        }

        return valid;
    }


    /**
     * Test whether the String contains only valid characters.
     *
     * @param s
     * The string to test.
     * @param validChars
     * String containing characters that are valid.
     *
     * @return True if the String s is a valid string.
     */
    private static boolean isValid(String s, String validChars) {
        // An empty string is valid because the loop never runs and index equals length 0.
        // Characters are not upper-cased first, so lower case passes.
        boolean isValid;
        int index;

        for (index = 0; index < s.length(); index++) {
            char ch = s.charAt(index);

            if (validChars.indexOf(ch) == -1) {
                break;
            }
        }

        if (index == s.length()) {
            isValid = true;
        } else {
            isValid = false;
        }

        return isValid;
    }


    /**
     * Test whether the String is a valid channel code.
     *
     * @param s
     * The string to test.
     * @param validChars
     * String containing characters that are valid.
     *
     * @return True if the String s is a valid channel code
     */
    private static boolean isValidCC(String s, String validChars) {
        // check size
        if (s.length() > 3) {
            return false;
        }

        if (!isValid(s, validChars)) {
            return false;
        }

        return true;
    }


    /**
     * Test whether the String is a valid location code, strictly.
     *
     * @param s
     * A string to test.
     * @param validChars
     * String containing characters that are valid.
     *
     * @return True if the String s is a valid location code
     */
    private static boolean isValidLC(String s, String validChars) {
        return isValidLC(s, validChars, true);
    }

    /**
     * Test whether the String is a valid location code.
     *
     * @param s
     * A string to test.
     * @param validChars
     * String containing characters that are valid.
     * @param strictFlag
     * if false, a single dash will be considered valid.
     *
     * @return True if the String s is a valid location code
     */
    private static boolean isValidLC(String s, String validChars, boolean strictFlag) {
        // check the size
        if (s.length() > 2) {
            return false;

        }

        // check for valid style keywords
        if ("--".equals(s)) {
            return true;
        }

        if (!isValid(s, validChars + " ")) {
            // check for a lone dash.
            if (!strictFlag && s.length() == 1 && '-' == s.charAt(0)) {
                return true;
            }
            return false;
        }

        return true;
    }


    /**
     * Test whether the String is a valid network code.
     *
     * @param s
     * A string to test.
     * @param validChars
     * String containing characters that are valid.
     *
     * @return True if the String s is a valid network code
     */
    private static boolean isValidNC(String s, String validChars) {
        // check size
        if (s.length() > 2) {
            return false;
        }

        // check for valid characters
        if (!isValid(s, validChars)) {
            return false;
        }

        return true;
    }


    /**
     * Test whether the String is a valid station code.
     *
     * @param s
     * A string to test.
     * @param validChars
     * String containing characters that are valid.
     *
     * @return True if the String s is a valid station code
     */
    private static boolean isValidSC(String s, String validChars) {
        // check size
        if (s.length() > 5) {
            return false;
        }

        // check for valid characters
        if (!isValid(s, validChars)) {
            return false;
        }

        return true;
    }

    /**
     * True if text is valid for the given type.
     *
     * @param type
     * The text type. STA_CHA_NET_LOC: text can be a sta_cha_net_loc name or a station name. CHANNEL_CODE: text must be a cha name. CHANNEL_CODES: text must contain cha names.
     * LOCATION_CODE: text must be a loc name. NETWORK_CODE: text must be a net name. STATION_CODE: text must be a station name.
     * @param text
     * The string to verify.
     * @param strictFlag
     * if false, partial sta_cha_net_loc names and a single dash location code are allowed.
     *
     * @return True if the text is valid
     */
    public static boolean isValidText(TextValidatorType type, String text, boolean strictFlag) {
        // Wildcards are never allowed here.
        String validChars = getValidChars(false);
        // Treat null as empty text
        if (text == null) {
            // Null is treated as empty text.
            text = "";
        }
        boolean valid;

        switch (type) {
            case STA_CHA_NET_LOC:
                for (;;) {
                    String[] st = text.split("_", 4);

                    // Not strict, given 2, 3 or 4 pieces.
                    if (!strictFlag && st.length >= 2) {
                        text = st[0];

                        if (!isValidNC(text, validChars)) {
                            valid = false;
                            break;
                        }

                        text = st[1];

                        if (!isValidSC(text, validChars)) {
                            valid = false;
                            break;
                        }

                        if (st.length >= 3) {
                            text = st[2];

                            if (!isValidLC(text, validChars, strictFlag)) {
                                valid = false;
                                break;
                            }

                            if (st.length >= 4) {
                                text = st[3];

                                if (!isValidCC(text, validChars)) {
                                    valid = false;
                                    break;
                                }
                            }
                        }
                    }
                    // Given a full sta_cha_net_loc
                    else if (st.length == 4) {
                        text = st[0];

                        if (!isValidNC(text, validChars)) {
                            valid = false;
                            break;
                        }

                        text = st[1];

                        if (!isValidSC(text, validChars)) {
                            valid = false;
                            break;
                        }

                        text = st[2];

                        if (!isValidLC(text, validChars, strictFlag)) {
                            valid = false;
                            break;
                        }

                        text = st[3];

                        if (!isValidCC(text, validChars)) {
                            valid = false;
                            break;
                        }
                    }
                    // just a station name
                    else if (text.length() == 0) {
                        valid = false;
                        break;
                    } else if (!isValidSC(text, validChars)) {
                        valid = false;
                        break;
                    }

                    valid = true;
                    break;
                }

                break;

            case STATION_CODE:
                valid = isValidSC(text, validChars);

                break;

            case NETWORK_CODE:
                valid = isValidNC(text, validChars);

                break;

            case CHANNEL_CODE:
                valid = isValidCC(text, validChars);

                break;

            case CHANNEL_CODES:
                for (;;) {
                    // split keeps empty entries between commas, and isValidCC accepts "", so this
                    // is the only place ",," is rejected. A trailing comma is dropped by split, so
                    // "BHZ," is accepted.
                    if (text.indexOf(",,") >= 0) {
                        valid = false;
                        break;
                    }

                    String[] st = text.split(",");

                    // Stays false when split returns no entries: "," splits to an empty array and
                    // is rejected. Empty text splits to [""] and is accepted.
                    valid = false;

                    for (int i = 0; i < st.length; i++) {
                        text = st[i];
                        valid = isValidCC(text, validChars);

                        if (!valid) {
                            break;
                        }
                    }

                    break;
                }

                break;

            case LOCATION_CODE:
                valid = isValidLC(text, validChars, strictFlag);

                break;

            default:
                // Any TextValidatorType not listed here is rejected with an exception.
                throw new IllegalArgumentException("invalid type (" + type + ")");
        }

        return valid;
    }


    /**
     * @param scnl
     * The object to represent.
     *
     * @return The string that represents this StaChaNetLoc
     */
    public static String toString(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        // Shows the stored id in parentheses when it differs from the recomputed one: an object
        // built from "S_VOYA_00_BHZ" prints "VOYA (S_VOYA_00_BHZ)".
        String uniqueId = scnl.getUniqueId();
        String s = getUniqueId(scnl);

        if (!s.equals(uniqueId)) {
            s += " (" + uniqueId + ")";
        }

        return s;
    }
    

    /**
     * Trim the input text, make it upper case, and truncate it if it is longer than maxLength.
     *
     * @param text
     * The text to trim.
     * @param maxLength
     * The max number of characters to return, or 0 for no limit.
     *
     * @return The text trimmed and formatted.
     */
    public static String trimUpper(String text, int maxLength) {
        text = UtilFns.trimUpper(text);

        // Only 0 turns the length limit off.
        if (maxLength != 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);

        }

        return text;
    }

    public StaChaNetLoc(com.fendalia.slinkutil.IStaChaNetLoc scnl) {
        // Copies the source's stored uniqueId rather than recomputing it, so the copy stays equal
        // to the source.
        this(scnl.getUniqueId(), scnl.getStationCode(), scnl.getNetworkCode(), scnl.getChannelCode(), scnl.getLocationCode());
    }

    /**
     * This contructor takes the function of a parser that pulls apart a sta_cha_net_loc name or a station name. If it isn't able to be parsed, the station name is set to the input name,
     * and the other values are defaulted.
     *
     * @param uniqueId
     * Can be a sta_cha_net_loc or a station name
     */
    public StaChaNetLoc(String uniqueId) {
        // The stored id is the input as given (trimmed, upper-cased, cut to 15), not recomputed,
        // so "S_VOYA_00_BHZ" and "VOYA" produce objects with different ids that are not equal.
        this.uniqueId = trimUpper(uniqueId, 15);

        String channelCode;
        String locationCode;
        String networkCode;
        String stationCode;

        // With limit 4, any further underscores stay inside the channel part, which is then cut to
        // 3 characters.
        String[] sa = this.uniqueId.split("_", 4);

        // Does the unique id have 4 pieces separated by underscores?
        if (sa.length == 4) {
            networkCode = trimUpper(sa[0], 2);
            stationCode = trimUpper(sa[1], 5);
            locationCode = trimUpper(sa[2], 2);
            channelCode = trimUpper(sa[3], 3);
        } else {
            stationCode = trimUpper(uniqueId, 5);
            // These defaults match the special case in getUniqueId that yields the bare station
            // code.
            networkCode = "S";
            channelCode = "BHZ";
            locationCode = "00";
        }

        this.stationCode = stationCode;
        this.networkCode = networkCode;

        this.channelCode = channelCode;
        this.locationCode = locationCode;
    }

    public StaChaNetLoc(String stationCode, String networkCode, String channelCode, String locationCode) {
        // A null id makes the five-argument constructor compute one from the codes.
        this(null, stationCode, networkCode, channelCode, locationCode);
    }

    /**
     * Contructor.
     *
     * @param uniqueId
     * Uniqueid or null.
     * @param stationCode
     * The station code.
     * @param networkCode
     * The network code.
     * @param channelCode
     * The channel code.
     * @param locationCode
     * The location code.
     *
     */
    public StaChaNetLoc(String uniqueId, String stationCode, String networkCode, String channelCode, String locationCode) {
        // Bounds checking
        stationCode = trimUpper(stationCode, 5);
        networkCode = trimUpper(networkCode, 2);
        channelCode = trimUpper(channelCode, 3);
        locationCode = trimUpper(locationCode, 2);


        // Compute unique id if it isn't given.
        if (uniqueId == null) {
            // Computed from the already truncated codes. An empty location appears as "00" in the
            // id but stays empty in the locationCode field.
            uniqueId = trimUpper(getUniqueId(networkCode, stationCode, locationCode, channelCode), 15);
        } else {
            // A supplied id is kept as given and is not checked against the codes, so the id and
            // the fields can disagree.
            uniqueId = trimUpper(uniqueId, 15);

        }

        this.uniqueId = uniqueId;
        this.stationCode = stationCode;
        this.networkCode = networkCode;
        this.channelCode = channelCode;
        this.locationCode = locationCode;
    }

    /**
     * This equals implementation allows for the comparison between any class extending IStaChaNetLoc and any other class extending IStaChaNetLoc.
     *
     * @param obj
     * Second object to compare
     *
     * @return True if the uniqueId's of this and obj are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // equals and hashCode both depend only on uniqueId.
        return equals(this, obj);
    }

    /**
     * @return The channel code for this station. Like BHZ.
     */
    @Override
    public final String getChannelCode() {
        return channelCode;
    }


    /**
     * Return a Strings with every field right padded. For instance, station would take up 5 characters in the string. Similar for other items.
     *
     * @return String representing formatted object.
     */
    @Override
    public String getComparatorObject() {
        return getComparatorObject(this);
    }

    /**
     * @return The location code for this station.
     */
    @Override
    public final String getLocationCode() {
        return locationCode;
    }

    /**
     * @return The network code for this station. W, F, etc.
     */
    @Override
    public final String getNetworkCode() {
        return networkCode;
    }

    /**
     * @return The station name. IRCD, VOYA, etc.
     */
    @Override
    public String getStationCode() {
        return stationCode;
    }

    /**
     * @return unique id for this station.
     */
    @Override
    public final String getUniqueId() {
        return uniqueId;
    }

    /**
     * @return Hash code is based on the uniqueId.
     */
    @Override
    public int hashCode() {
        return hashCode(this);
    }

    /**
     * @return The string that represents this StaChaNetLoc
     */
    @Override
    public String toString() {
        return toString(this);
    }

    /**
     * The channel code for this station, like BHZ.
     */
    private final String channelCode;

    /**
     * Optional location code for this station.
     */
    private final String locationCode;

    /**
     * The network code for this station.
     */
    private final String networkCode;

    /**
     * The station code part of this station, like KHU.
     */
    private final String stationCode;

    /**
     * The uniqueId for this station, in the form NN_SSSSS_LL_CCC.
     */
    private final String uniqueId;
}
/* StaChaNetLoc */
