/*
 * Mutable bean naming one topic partition and the broker ids that hold its replicas;
 * TopicAssignment gathers these into a reassignment plan for KafkaQueuePlugin.
 */
package com.quanoren.ensemble.queue.kafka;

import java.util.List;

public class PartitionAssignment {
    private String topic;
    /**
     * Partition number starts at 0 until set.
     */
    private int partition = 0;
    private List<Integer> replicas;

    public PartitionAssignment() { }

    public int getPartition() { return partition; }
    public List<Integer> getReplicas() { return replicas; }
    public String getTopic() { return topic; }

    public void setPartition(int partition) { this.partition = partition; }
    /**
     * Stores the caller's list reference without copying it.
     */
    public void setReplicas(List<Integer> replicas) { this.replicas = replicas; }
    public void setTopic(String topic) { this.topic = topic; }

    @Override
    public String toString() { return getClass().getName() + "(topic=" + topic + ", partition=" + partition + ", replicas=" + replicas + ")"; }
}
