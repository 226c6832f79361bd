/*
 * A read-only snapshot of a cluster: the index descriptions, the live nodes, and a map from index
 * name to its description for direct lookup. Both lists are copied and wrapped unmodifiable at
 * construction, so later changes to the caller's lists do not show here.
 */
package com.quanoren.ensemble.index.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ClusterState {
  private final List<IndexClusterInfo> indexes;
  private final List<IndexNode> liveNodes;
  private final Map<String, IndexClusterInfo> mapOfIndexes;
  
  
  public ClusterState(List<IndexClusterInfo> indexes, List<IndexNode> nodes) {
    this.indexes = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(indexes)));
    this.liveNodes = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(nodes)));
    // Collectors.toMap throws IllegalStateException if two indexes share a name, so construction
    // fails on duplicate names.
    mapOfIndexes = this.indexes.stream().collect(Collectors.toMap(IndexClusterInfo::getName, p->p));
  }

  public List<IndexClusterInfo> getIndexes() {
    return indexes;
  }

  public List<IndexNode> getNodes() {
    return liveNodes;
  }

  /**
   * Returns null when no index has that name.
   */
  public IndexClusterInfo getIndex(String indexName) {
    return mapOfIndexes.get(indexName);
  }
}
