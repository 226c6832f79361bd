package com.quanoren.ensemble.index.model;

/**
 * A statistic an index plugin reports for a schema.
 */
public class IndexStatistic {
}
