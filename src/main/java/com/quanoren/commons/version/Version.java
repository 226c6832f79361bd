/*
 * Holds an immutable dotted version such as 1.2.3 as an array of Integers, built from a string,
 * from integer pieces, or from the first dotted number found in free text. Equality, hashing and
 * ordering all work on that array, so versions compare numerically piece by piece, and a version
 * that is a prefix of another sorts before it. The isGreaterThan and isLessThan style checks are
 * all derived from compareTo.
 */
package com.quanoren.commons.version;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable dotted version class.
 * Major/minor Integer based comparison using {@see VersionKey#isGreaterThanOrEqualTo}.
 */
public class Version implements Comparable<Version>, VersionKey<Version> {

    /**
     * Needs at least two numbers joined by dots, so "build 1.2.3-rc" yields "1.2.3" while a lone
     * "7" does not match.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("((\\d+\\.)+\\d+)");

    private final Integer[] version;

    /**
     * Factory method that handles null input and allows us to control construction (potentially implement interning or collection
     * based reuse).
     */
    public static Version create(String version) {
        return (version == null) ? null : new Version(version);
    }

    /**
     * Factory method that handles null input and allows us to control construction (potentially implement interning or collection
     * based reuse).
     */
    public static Version create(Integer... pieces) {
        return (pieces == null) ? null : new Version(pieces);
    }

    /**
     * Returns null when the input is null or holds no dotted number, and only the first match is
     * used.
     */
    public static Version find(CharSequence input) {
        if (input != null) {
            Matcher matcher = VERSION_PATTERN.matcher(input);
            if (matcher.find()) {
                String version = matcher.group(1);
                return Version.create(version);
            }
        }
        return null;
    }

    private Version(String versionStr) {
        String[] pieces = versionStr.split("\\.");
        this.version = new Integer[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            // Integer.valueOf throws NumberFormatException on any non-numeric or empty piece, as
            // in "1..2".
            version[i] = Integer.valueOf(pieces[i]);
        }
    }

    private Version(Integer[] pieces) {
        // The array is copied, so later changes to the caller's array do not alter this version.
        this.version = Arrays.copyOf(pieces, pieces.length);
    }

    public int getMajor() throws ArrayIndexOutOfBoundsException {
        return version[0];
    }

    public int getMinor() throws ArrayIndexOutOfBoundsException {
        // A one-piece version throws here, and so do getMajorMinor and sameMajorMinor.
        return version[1];
    }

    public String getMajorMinor() throws ArrayIndexOutOfBoundsException {
        return String.format("%d.%d", getMajor(), getMinor());
    }

    public boolean sameMajorMinor(Version other) throws ArrayIndexOutOfBoundsException {
        return (getMajor() == other.getMajor() && getMinor() == other.getMinor());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Version) {
            // The comparison is element by element, so 1.2 and 1.2.0 are not equal.
            return Arrays.equals(version, ((Version) obj).version);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode((Object[]) version);
    }

    @Override
    public int compareTo(Version o) {
        // A null argument sorts below every version, so isGreaterThan(null) is true.
        if (o == null) {
            return 1;
        }

        // Example: for 1.10 against 1.9, the second piece gives 10 against 9, so the result is
        // positive. The ordering is numeric, not by text.
        int smallest = Math.min(version.length, o.version.length);
        for (int i = 0; i < smallest; i++) {
            if (!version[i].equals(o.version[i])) {
                return version[i].compareTo(o.version[i]);
            }
        }
        // When all shared pieces match, the shorter version is smaller: 1.2 against 1.2.0 gives 2
        // - 3 = -1.
        return (version.length - o.version.length);
    }

    @Override
    public String toString() {
        return Joiner.on('.').join(version);
    }

    @Override
    public String getVersionString() {
        return toString();
    }

    @Override
    public boolean isGreaterThanOrEqualTo(Version version) {
        return (this.compareTo(version) >= 0);
    }

    @Override
    public boolean isGreaterThan(Version version) {
        return !isLessThanOrEqualTo(version);
    }

    @Override
    public boolean isLessThanOrEqualTo(Version version) {
        return (this.compareTo(version) <= 0);
    }

    @Override
    public boolean isLessThan(Version version) {
        return !isGreaterThanOrEqualTo(version);
    }
}
