package com.quanoren.ensemble.index.model;

/**
 * The count of one term of a facet result.
 */
public class FacetTermCount {
}
