package com.quanoren.ensemble.index.model;

import java.io.Serializable;

/**
 * A field and order for sorting query results.
 */
public class SortField implements Serializable {
    private static final long serialVersionUID = 42l;
}
