/*
 * Converts storage sizes between binary units, where each unit is a power of 1024 bytes. Each unit
 * holds a factor to bytes that is used for direct conversion. The toX methods chain down through
 * toB, except where a unit overrides its own toX. Strings are parsed as a number in the default
 * locale followed by an optional unit name. humanReadable picks the display unit from the
 * base-1024 logarithm of the size in bytes. The nested Storage class pairs a count with a unit and
 * can be built from text or from a byte count.
 */
package com.quanoren.commons.util;

import com.quanoren.commons.exception.InvalidEnumException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * A simple class (enumeration) of units. Numeric values are defined in terms of well known storage units.
 * 
 * Each unit defines the conversion methods.
 * 
 */
public enum StorageUnit {
    /** Bytes */
    B(0),
    /** Kilobytes */
    KB(1) {
        // Each unit overrides its own toX to return the size unchanged. Without this, the value
        // would go through the truncating long of toB, and 0.0001 KB would become 0.
        @Override
        public double toKB(double size) {
            return size;
        }
    },
    /** Megabytes */
    MB(2) {
        @Override
        public double toMB(double size) {
            return size;
        }
    },
    /** Gigabytes */
    GB(3) {
        @Override
        public double toGB(double size) {
            return size;
        }
    },
    /** Terabytes */
    TB(4) {
        @Override
        public double toTB(double size) {
            return size;
        }
    },
    /** Petabytes */
    PB(5) {
        @Override
        public double toPB(double size) {
            return size;
        }
    };

    /**
     * Shows at most one decimal digit, so 1.25 is formatted as "1.2" under the pattern's default
     * rounding.
     */
    private static final String formatString = "0.#";

    static final int KILO = 1024;

    /**
     * This is the natural log of 1024. Dividing a natural log by it gives the log base 1024 in
     * humanReadable.
     */
    private static final double KILO_LOG = Math.log(KILO);

    /** The conversion factor to other units */
    private final double toBytes;

    /**
     * Example: GB(3) gives a factor of 1024^3, which is 1073741824 bytes per unit.
     */
    StorageUnit(int power) {
        toBytes = Math.pow(KILO, power);
    }

    /**
     * Upper-casing with Locale.ROOT lets "gb" match GB whatever the default locale is.
     */
    public static StorageUnit checkedValueOf(String name) throws InvalidEnumException {
        return EnumHelper.checkedValueOf(StorageUnit.class, name.toUpperCase(Locale.ROOT));
    }

    /**
     * Each of these parses the string into whole bytes through toB(String), which assumes GB when
     * no unit is given, then converts from bytes.
     */
    public static double toPB(String sizeString) throws InvalidEnumException {
        return B.toPB(toB(sizeString));
    }

    public static double toTB(String sizeString) throws InvalidEnumException {
        return B.toTB(toB(sizeString));
    }

    public static double toGB(String sizeString) throws InvalidEnumException {
        return B.toGB(toB(sizeString));
    }

    public static double toMB(String sizeString) throws InvalidEnumException {
        return B.toMB(toB(sizeString));
    }

    public static double toKB(String sizeString) throws InvalidEnumException {
        return B.toKB(toB(sizeString));
    }

    public static double toUnit(String sizeString, StorageUnit unit) throws InvalidEnumException {
        return B.toUnit(toB(sizeString), unit);
    }

    /**
     * Display the value in the most human understandable format
     */
    public static String humanReadable(double size) {
        return humanReadable(size, B);
    }

    /**
     * Display the value in the most human understandable format
     */
    public static String humanReadable(double size, Locale locale) {
        return humanReadable(size, B, locale);
    }

    /**
     * Display the value in the most human understandable format
     */
    public static String humanReadable(double size, StorageUnit unit) {
        return humanReadable(size, unit, null);
    }

    /**
     * Display the value in the most human understandable format
     */
    public static String humanReadable(double size, StorageUnit unit, Locale locale) {
        // Values with a magnitude in [0.9, 1024) keep their unit, so 500 MB prints as "500 MB".
        // Otherwise the unit is chosen from the byte count. 2048 KB is 2097152 bytes, and its log
        // base 1024 is about 2.1, which picks MB and gives "2 MB". 0.5 KB is 512 bytes, which is
        // not above 1024, so it gives "512 B". The sign is kept because size, not absSize, is
        // converted. The index stops at PB.
        double absSize = Math.abs(size);
        if (absSize >= 0.9 && absSize < KILO) {
            return unit.toNiceString(size, locale);
        } else {
            double absSizeB = unit.toB(absSize);
            int i = 0;
            if (absSizeB > KILO) {
                i = (int) (Math.log(absSizeB) / KILO_LOG);
            }
            StorageUnit[] units = values();
            StorageUnit hrUnit = units[Math.min(i, units.length - 1)];
            return hrUnit.toNiceString(unit.toUnit(size, hrUnit), locale);
        }
    }

    public static long toB(String sizeString) throws InvalidEnumException {
        return toB(sizeString, GB);
    }

    /**
     * Convert a String to bytes. Without a unit in the string, the given unit is used.
     * 
     * @param sizeString For eg.: [3 GB], [3.500 MB], [3.500,00 KB]
     */
    public static long toB(String sizeString, StorageUnit unit) throws InvalidEnumException {
        // The default-locale NumberFormat parses as far as it can. Index 0 means no number was
        // read. Any text left after the number, once trimmed, must name a unit. In an English
        // locale, "3.5 MB" parses 3.5 and then MB, which gives 3670016 bytes.
        ParsePosition ppos = new ParsePosition(0);
        Number number = NumberFormat.getInstance().parse(sizeString, ppos);
        if (number == null || ppos.getIndex() == 0) {
            throw new NumberFormatException("Unparseable number: \"" + sizeString + "\" at index " + ppos.getErrorIndex());
        } else if (ppos.getIndex() != sizeString.length()) {
            unit = checkedValueOf(sizeString.substring(ppos.getIndex()).trim());
        }
        double size = number.doubleValue();
        return unit.toB(size);
    }
    
    public String toNiceString(double size) {
        return toNiceString(size, null);
    }
    
    /**
     * With no locale, the default symbols and the enum name are used. With a locale, the symbols
     * and the unit label come from that locale, and getText falls back to the enum name.
     */
    public String toNiceString(double size, Locale locale) {
        if (locale == null) {
            return new DecimalFormat(formatString).format(size) + ' ' + name();
        } else {
            DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(locale);
            formatter.applyPattern(formatString);
            return formatter.format(size) + ' ' + getText(name(), locale);
        }
    }

    /**
     * Example: GB.toUnit(1, MB) is 1024^3 / 1024^2, which is 1024.
     */
    public double toUnit(double size, StorageUnit unit) {
        return size * toBytes / unit.toBytes;
    }

    public double toPB(double size) {
        return toTB(size) / KILO;
    }

    public double toTB(double size) {
        return toGB(size) / KILO;
    }

    public double toGB(double size) {
        return toMB(size) / KILO;
    }

    public double toMB(double size) {
        return toKB(size) / KILO;
    }

    public double toKB(double size) {
        return toB(size) / (double) KILO;
    }

    /**
     * The cast truncates toward zero: 1.5 KB becomes 1536, and 0.0005 KB becomes 0.
     */
    public long toB(double size) {
        return (long) (size * toBytes);
    }

    @Deprecated
    public long toBytes(double size) {
        return toB(size);
    }

    public double fromBytes(long bytes) {
        return bytes / toBytes;
    }

    public String getText(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("com.quanoren.commons.util.LocalStrings", locale).getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    public static class Storage {
        /**
         * DecimalFormat is not thread-safe, so the shared instance is used only inside
         * synchronized blocks.
         */
        private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

        public final double unitCnt;
        public final StorageUnit unit;

        public Storage(double units, StorageUnit storageUnit) {
            this.unitCnt = units;
            this.unit = storageUnit;
        }

        /**
         * valueOf needs the exact upper-case name; any other name throws IllegalArgumentException.
         */
        public Storage(double units, String unitStr) {
            this(units, StorageUnit.valueOf(unitStr));
        }

        public long getBytes() {
            return unit.toB(unitCnt);
        }

        public String unitCntToString() {
            synchronized (DECIMAL_FORMAT) {
                return DECIMAL_FORMAT.format(unitCnt);
            }
        }

        @Override
        public String toString() {
            return unitCntToString() + " " + unit.toString();
        }
    }

    /**
     * The first space-separated token is parsed as a number in the default locale, and the second
     * must be an exact unit name. Any further tokens are ignored. With a missing token,
     * StringTokenizer throws NoSuchElementException. Negative values are rejected.
     */
    public static Storage storageFromString(String str) throws IllegalArgumentException {
        StringTokenizer tok = new StringTokenizer(str, " ");
        try {
            Number units = NumberFormat.getNumberInstance().parse(tok.nextToken());
            final String unitStr = tok.nextToken();
            final double val = units.doubleValue();
            if (val < 0) throw new IllegalArgumentException("Illegal value: " + units);

            try {
                final StorageUnit storageUnit = valueOf(unitStr);
                return new Storage(val, storageUnit);
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException(unitStr + " is not a valid storage unit.");
            }

        } catch (ParseException ex) {
            throw new IllegalArgumentException("Could not parse input string: " + str, ex);
        }
    }

    /**
     * Example: 1536 bytes in KB gives a Storage of 1.5 KB.
     */
    public static Storage storageFromBytes(long bytes, StorageUnit unit) {
        return new Storage(unit.fromBytes(bytes), unit);
    }
}
