/*
 * Holds the name, URL, state, node name and leader flag of one replica, all fixed at construction.
 */
package com.quanoren.ensemble.index.model;

public class Replica {
    private final String name;
    private final String url;
    private final ReplicaState state;
    private final boolean isLeader;
    private final String nodeName;

    /**
     * The constructor takes nodeName before isLeader, an order that differs from the field
     * declarations. No argument is checked for null.
     */
    public Replica(String name, String url, ReplicaState state, String nodeName, boolean isLeader) {
        this.name = name;
        this.url = url;
        this.state = state;
        this.nodeName = nodeName;
        this.isLeader = isLeader;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ReplicaState getState() {
        return state;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public String getNodeName() {
        return nodeName;
    }
}
