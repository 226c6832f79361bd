/*
 * Acts as a ClusterState with no nodes whose getIndexes reports the one entry built in the
 * constructor with status HEALTHY, while getIndex answers any name with a fresh HEALTHY entry
 * named after the request.
 */
package com.quanoren.ensemble.index.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * {@link ClusterState} reporting a single index with status HEALTHY.
 */
public class UnsupportedClusterState extends ClusterState {

  private IndexClusterInfo indexClusterInfo;

  /**
   * @param indexName The index name
   */
  public UnsupportedClusterState(String indexName) {
    super(Lists.newArrayList(), Lists.newArrayList());
    this.indexClusterInfo = new IndexClusterInfo(indexName, 0, Lists.newArrayList(),
        IndexClusterInfo.IndexStatus.HEALTHY);
  }

  @Override
  public List<IndexClusterInfo> getIndexes() {
    // A new list is made on each call, so callers cannot alter what later calls return.
    return Lists.newArrayList(indexClusterInfo);
  }

  @Override
  public List<IndexNode> getNodes() {
    return Lists.newArrayList();
  }

  @Override
  public IndexClusterInfo getIndex(String indexName) {
    // Builds a new entry per call, so any requested name is reported as HEALTHY whether or not it
    // matches the constructor's name.
    return new IndexClusterInfo(indexName, 0, Lists.newArrayList(), IndexClusterInfo.IndexStatus.HEALTHY);
  }
}
