package com.quanoren.ensemble.index.model;

public enum SortOrder {
  /**
   * Sort descending
   */
  DESC,
  /**
   * Sort ascending
   */
  ASC
}
