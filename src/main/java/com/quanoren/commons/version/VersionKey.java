package com.quanoren.commons.version;

/**
 * Contract for objects that have a meaningful version that can be compared (ordered) with other objects of the same type. Used by
 * generic versioned JSON I/O classes as intended key for serialization strategies. All classes implementing this should be immutable
 * as they may be used as map keys.
 * 
 */
public interface VersionKey<T> extends Comparable<T> {
    /**
     * @return string form of this version
     */
    public String getVersionString();

    /**
     * @return true if this version is greater than or equal to version
     */
    public boolean isGreaterThanOrEqualTo(T version);

    /**
     * @return true if this version is less than or equal to version
     */
    public boolean isLessThanOrEqualTo(T version);

    /**
     * @return true if this version is less than version
     */
    public boolean isLessThan(T version);

    /**
     * @return true if this version is greater than version
     */
    public boolean isGreaterThan(T version);

}
