/*
 * Groups channel orientation codes into four families of three characters each. Lookups read the
 * third character of a three-character channel code and search the families in declaration order.
 * getChannels builds wildcard channel patterns for every code.
 */
package edu.valrotra.epo.jamaseis.dmcselectionview;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum ChannelOrientation {
    OPTIONAL('U', 'V', 'W'),
    ORTHOGONAL('1', '2', '3'),
    TRADITIONAL('Z', 'N', 'E'),
    TRIAXIAL('A', 'B', 'C');

    public static String getBandInstrumentCode(String xxx) {
        return StaChaNetLoc.getBandInstrumentCode(xxx);
    }

    /**
     * Returns null when the code is not three characters long or its last character belongs to no
     * family. No character appears in two families, so at most one family can match.
     */
    public static ChannelOrientation getChannelOrientation(String xxx) {
        char orientationCode = 0;
        if ((orientationCode = getChannelOrientationCode(xxx)) != 0) {
            for (ChannelOrientation co : ChannelOrientation.values()) {
                if (co.isMatch(orientationCode)) {
                    return co;
                }
            }
        }
        return null;
    }

    /**
     * Indexes 0 to 2 give 'Z', 'N' and 'E'; index 3 and above count on from '1', so 3 gives '1'
     * and 4 gives '2'. The index must not be negative.
     */
    public static char getChannelOrientationCode(int index) {
        if (index < ChannelOrientation.TRADITIONAL.orientationCodes.length) {
            return ChannelOrientation.TRADITIONAL.orientationCodes[index];
        } else {
            index -= ChannelOrientation.TRADITIONAL.orientationCodes.length;
            return (char) ('1' + index);
        }
    }

    /**
     * Any length other than three yields the zero char, which getChannelOrientation treats as no
     * match.
     */
    public static char getChannelOrientationCode(String xxx) {
        char orientationCode = 0;

        // Channel codes are three-character strings; the last
        // character is the orientation code.
        if (xxx.length() == 3) {
            orientationCode = xxx.charAt(2);
        }

        return orientationCode;
    }

    public static Iterable<String> getChannels() {
        // One buffer is reused for each pattern; new String copies its current contents. Sorting
        // puts digits before letters, so the list starts "??1", "??2", "??3", "??A" and ends
        // "??Z", with 12 entries in total.
        char[] ch2 = new char[]{'?', '?', '\0'};
        List<String> channels = new ArrayList<>();
        for (ChannelOrientation co : ChannelOrientation.values()) {
            for (char oc : co.orientationCodes) {
                ch2[2] = oc;
                channels.add(new String(ch2));
            }
        }
        Collections.sort(channels);
        return channels;
    }

    private final char[] orientationCodes;

    private ChannelOrientation(char... c) {
        this.orientationCodes = c;
    }

    public boolean isMatch(char oc) {
        boolean match = false;
        for (char orientationCode : this.orientationCodes) {
            if (orientationCode == oc) {
                match = true;
                break;
            }
        }
        return match;
    }
}
