package com.quanoren.ensemble.index.model;

import java.io.Serializable;

/**
 * A filter applied to query results.
 */
public class FilterQuery implements Serializable {
    private static final long serialVersionUID = 42l;
}
