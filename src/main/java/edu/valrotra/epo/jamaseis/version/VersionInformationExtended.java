/*
 * Adds an optional minimum compatible version, read with the main version from the
 * jAmaseis.version and jAmaseis.minversion properties.
 */
package edu.valrotra.epo.jamaseis.version;

import java.io.IOException;
import java.util.Properties;

public class VersionInformationExtended extends VersionInformation
{

    private final VersionInformation minVersionInformation;

    /**
     * Leaves the version unknown and sets no minimum.
     */
    protected VersionInformationExtended()
    {
        minVersionInformation = null;
    }

    public VersionInformationExtended(Properties properties) throws IOException
    {
        this(properties.getProperty("jAmaseis.version"), properties.getProperty("jAmaseis.minversion"));
    }

    public VersionInformationExtended(String v, String mv) throws IOException
    {
        super(v);
        if ((mv == null) || mv.isEmpty())
        {
            minVersionInformation = null;
        }
        else
        {
            minVersionInformation = new VersionInformation(mv);
        }

    }

    /**
     * With a minimum, a version is compatible when its packed value reaches the minimum's. Without
     * one, major and minor must match, e.g. 1.11.0 and 1.11.7 agree.
     */
    public boolean isCompatible(VersionInformation versionInformation)
    {
        if (this.minVersionInformation != null)
        {
            return (versionInformation.getValue() >= this.minVersionInformation.getValue());
        }
        else
        {
            return (versionInformation.getValueMajorMinor() == this.getValueMajorMinor());
        }
    }

}
