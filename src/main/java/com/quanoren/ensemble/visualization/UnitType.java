package com.quanoren.ensemble.visualization;

/**
 * Enum for various unit types that can be used in query configuration.
 *
 */
public enum UnitType
{
    PERCENT("%"),
    BYTES("bytes"),
    TIME("ms"),
    BYTES_PER_SECOND("bytes/s"),
    PAGES_PER_SECOND("pages/s"),
    BLOCKS_PER_SECOND("blocks/s"),
    OPERATIONS_PER_SECOND("ops/s"),
    NONE("");

    // visible unit name
    private final String unit;

    /**
     * Associate the unit type string to the enum.
     *
     * @param unit the string representation of the unit.
     */
    UnitType(final String unit)
    {
        this.unit = unit;
    }

    /**
     * Get the unit string.
     *
     * @return The unit string.
     */
    public String getUnit()
    {
        return unit;
    }
}
