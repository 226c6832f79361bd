package com.quanoren.ensemble.queue.kafka;

import java.util.List;

/**
 * PartitionAssignment - Defines the JSON for a Topic Partition Assignment
 * in the Broker Migration process.
 *
 */
public class PartitionAssignment
{
    /** Topic name */
    private String topic;
    /** Partition number */
    private int partition = 0;
    /** Replica list of Broker ID's to apply */
    private List<Integer> replicas;

    /**
     * PartitionAssignment Constructor
     */
    public PartitionAssignment () {}

    /**
     * @return the partition
     */
    public int getPartition() {
        return partition;
    }

    /**
     * @return the replicas
     */
    public List<Integer> getReplicas() {
        return replicas;
    }

    /**
     * @return the topic
     */
    public String getTopic() {
        return topic;
    }

    /**
     * @param partition the partition to set
     */
    public void setPartition(int partition) {
        this.partition = partition;
    }

    /**
     * @param replicas the replicas to set
     */
    public void setReplicas(List<Integer> replicas) {
        this.replicas = replicas;
    }

    /**
     * @param topic the topic to set
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Handy toString() based on an initial attribute
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return new StringBuilder ()
            .append(this.getClass().getName())
            .append("(")
            .append("topic")
            .append("=")
            .append(this.topic)
            .append(", ")
            .append("partition")
            .append("=")
            .append(this.partition)
            .append(", ")
            .append("replicas")
            .append("=")
            .append(this.replicas)
            .append(")")
            .toString ();
    }
}
