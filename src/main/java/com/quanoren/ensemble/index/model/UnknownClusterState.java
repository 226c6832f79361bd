package com.quanoren.ensemble.index.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * {@link ClusterState} reporting a single index with status UNKNOWN.
 */
public class UnknownClusterState extends ClusterState {

  private IndexClusterInfo indexClusterInfo;

  /**
   * @param message text shown in angle brackets as the index name
   */
  public UnknownClusterState(String message) {
    super(Lists.newArrayList(), Lists.newArrayList());
    this.indexClusterInfo = new IndexClusterInfo("<" + message + ">", 0, Lists.newArrayList(),
        IndexClusterInfo.IndexStatus.UNKNOWN);
  }

  @Override
  public List<IndexClusterInfo> getIndexes() {
    return Lists.newArrayList(indexClusterInfo);
  }

  @Override
  public List<IndexNode> getNodes() {
    return Lists.newArrayList();
  }

  @Override
  public IndexClusterInfo getIndex(String message) {
    return new IndexClusterInfo("<" + message + ">", 0, Lists.newArrayList(), IndexClusterInfo.IndexStatus.UNKNOWN);
  }
}
