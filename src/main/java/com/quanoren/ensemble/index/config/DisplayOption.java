package com.quanoren.ensemble.index.config;

import java.io.Serializable;

/**
 * A named display option of a query result display field.
 */
public class DisplayOption implements Serializable {
    private static final long serialVersionUID = 42L;

    private final String name;
    private final String value;

    public DisplayOption(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
