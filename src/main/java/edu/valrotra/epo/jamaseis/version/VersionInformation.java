/*
 * Wraps a version string and the int packed from its first three numbers. That int drives
 * up-to-date checks, the hash code, API level and compatibility, while equality compares the text.
 */
package edu.valrotra.epo.jamaseis.version;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.IOException;

public class VersionInformation implements TextConstants
{
    private static final char SPLIT_CHAR = '.';

    public static final VersionInformation VERSION_UNKNOWN = new VersionInformation();
    public static final int VERSION_UNKNOWN_VALUE = 0;
    private final int value;
    private final String version;

    /**
     * Packs the first three dot-separated numbers of the version text into
     * one int, eight bits per part; returns VERSION_UNKNOWN_VALUE on bad text.
     */
    protected static int getValue(String v)
    {
        try
        {
            int index1a = v.indexOf(SPLIT_CHAR);
            int index1b = index1a + 1;
            int index2a = v.indexOf(SPLIT_CHAR, index1b);
            int index2b = index2a + 1;
            // Rejects text with fewer than two dots, an empty second part such as "1..2", nothing
            // after the second dot, or any space.
            if ((index1a < 0)
                    || (index2a < 0)
                    || (index1b == index2a)
                    || (index2b == v.length())
                    || (v.indexOf(' ') >= 0))
            {
                throw new IOException("invalid version text:" + v);
            }
            // The third part ends at a third dot or at the end of the text, so any fourth part
            // such as a build number is ignored.
            int index3 = v.indexOf(SPLIT_CHAR, index2b + 1);
            if (index3 < 0)
                index3 = v.length();
            int i = UtilFns.parseInt(v, 0, index1a);
            i <<= 8;
            i += UtilFns.parseInt(v, index1b, index2a);
            i <<= 8;
            i += UtilFns.parseInt(v, index2b, index3);
            return i;
        }
        catch (Exception ex)
        {
            // Any exception while parsing, including null text, gives the unknown value instead of
            // propagating.
            return VERSION_UNKNOWN_VALUE;
        }
    }

    /**
     * Sentinel for an unknown version: packed value 0 with text "-1.0.0".
     */
    protected VersionInformation()
    {
        value = VERSION_UNKNOWN_VALUE;
        version = "-1.0.0";
    }

    public VersionInformation(String v) throws IOException
    {
        this.value = getValue(v);
        if (this.value < 0)
        {
            throw new IOException("invalid version text:" + v);
        }
        this.version = v;
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof VersionInformation) &&
                this.getVersion().equals(((VersionInformation) obj).getVersion());
    }

    public ApiVersion getApiVersion()
    {
        ApiVersion[] apiVersionValues = ApiVersion.values();
        // Scans from the newest constant down to index 1; V1 at index 0 is the fallback. For
        // example, 68352 reaches V2, while "1.10.5" (68101) falls back to V1.
        for (int i = apiVersionValues.length - 1; i > 0; i--)
        {
            ApiVersion apiVersion = apiVersionValues[i];
            if (this.value >= apiVersion.getValue())
            {
                return apiVersion;
            }
        }
        return ApiVersion.V1;
    }

    protected int getValue()
    {
        return this.value;
    }

    protected int getValueMajorMinor()
    {
        // Dropping the low eight bits keeps only major and minor, e.g. 68352 >> 8 = 267.
        return this.value >> 8;
    }

    public String getVersion()
    {
        return this.version;
    }

    @Override
    public int hashCode()
    {
        return this.value;
    }

    public boolean isUpToDate(VersionInformation latestVersion)
    {
        // Only the first three parts count, so versions differing in a fourth part are treated as
        // equal here.
        return (this.getValue() >= latestVersion.getValue());
    }

    @Override
    public String toString()
    {
        return this.version;
    }

}
