/*
 * Lists API levels, each holding a packed version number; VersionInformation picks the newest
 * level its own value reaches.
 */
package edu.valrotra.epo.jamaseis.version;

public enum ApiVersion
{
    V1(VersionInformation.VERSION_UNKNOWN_VALUE),
    V2("1.11.0.135");

    private final int value;

    ApiVersion(int value) {
        this.value = value;
    }

    ApiVersion(String v) {
        this.value = VersionInformation.getValue(v);
    }

    public int getValue() {
        return value;
    }
}
