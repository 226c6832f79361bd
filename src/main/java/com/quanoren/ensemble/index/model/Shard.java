/*
 * Describes one shard by its name, state and replicas. The constructor rejects null values and
 * keeps a read-only copy of the replica list.
 */
package com.quanoren.ensemble.index.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Shard {
    private final String name;
    private final ShardState state;
    private final List<Replica> replicas;

    public Shard(String name, ShardState state, List<Replica> replicas) {
        this.name = Objects.requireNonNull(name);
        this.state = Objects.requireNonNull(state);
        // Copying before wrapping means later changes to the caller's list do not appear here. The
        // list returned by getReplicas cannot be modified.
        this.replicas = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(replicas)));
    }

    public String getName() {
        return name;
    }

    public ShardState getState() {
        return state;
    }

    public List<Replica> getReplicas() {
        return replicas;
    }
}
