/*
 * Mutable bean for a topic reassignment plan: a version number and the per-partition replica
 * assignments. The accessors are spelled getParitions and setParitions, and callers must use those
 * names.
 */
package com.quanoren.ensemble.queue.kafka;

import java.util.List;

public class TopicAssignment {
    /**
     * Version starts at 1 unless set.
     */
    private int version = 1;
    private List<PartitionAssignment> partitions;

    public TopicAssignment() { }

    public List<PartitionAssignment> getParitions() { return partitions; }

    public int getVersion() { return version; }

    public void setParitions(List<PartitionAssignment> paritions) { this.partitions = paritions; }

    public void setVersion(int version) { this.version = version; }

    @Override
    public String toString() { return getClass().getName() + "(version=" + version + ", partitions=" + partitions + ")"; }
}
