/*
 * Describes one index in a cluster: its name, replication factor, shards and IndexStatus. The
 * constructor copies the shard list into an unmodifiable list and builds a name-to-shard map from
 * it. getShard therefore looks a shard up by name and returns null for an unknown name.
 */
package com.quanoren.ensemble.index.model;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class IndexClusterInfo {
  public enum IndexStatus {
    UNKNOWN("Unknown"),
    HEALTHY("Healthy"),
    BALANCING("Balancing"),
    FAILED("Failed")
    ;
    private final String typeAttribute;
    IndexStatus(String typeAttribute) {
      this.typeAttribute = typeAttribute;
    }
    /**
     * Matches constant names case-insensitively, so "healthy" gives HEALTHY; null or unknown text
     * is reported as a ConfigurationException rather than the enum's own exception.
     */
    public static IndexStatus fromString(final String typeString) throws ConfigurationException {
      if (typeString == null) {
        throw new ConfigurationException("typeString is null");
      }
      try {
        return IndexStatus.valueOf(IndexStatus.class, typeString.toUpperCase(Locale.ROOT));
      } catch (IllegalArgumentException e) {
        throw new ConfigurationException("Unknown index status: " + typeString);
      }
    }
    @Override
    public String toString() {
      return typeAttribute;
    }
  }
  
  private final String name;
  private final int replicationFactor;
  private final List<Shard> shards;
  private final Map<String, Shard> mapOfShards;
  private final IndexStatus status;

  
  public IndexClusterInfo(String indexSchemaName, int replicationFactor, List<Shard> shards, IndexStatus status) {
    // A null name or shard list fails here with NullPointerException; status may be null.
    this.name = Objects.requireNonNull(indexSchemaName);
    this.replicationFactor = replicationFactor;
    this.shards = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(shards)));
    this.status = status;
    // Collectors.toMap throws IllegalStateException when two shards share a name, so shard names
    // must be unique.
    mapOfShards = this.shards.stream().collect(Collectors.toMap(Shard::getName, p->p));
  }

  public String getName() {
    return name;
  }

  public int getReplicationFactor() {
    return replicationFactor;
  }

  public List<Shard> getShards() {
    return shards;
  }

  public Shard getShard(String shardName) {
    return mapOfShards.get(shardName);
  }

  public IndexStatus getStatus() {
    return status;
  }

}
