package com.quanoren.ensemble.queue.kafka;

import java.util.List;

/**
 * TopicAssignment - Used to define the JSON for Verifiying, Generating
 * and Executing a Topic Partition Assignment for the broker migration
 * process.
 *
 */
public class TopicAssignment
{
    /** Version of the Topic assignment */
    private int version = 1;
    /** List of Partitions to apply */
    private List<PartitionAssignment> partitions;

    /**
     * TopicAssignment Constructor
     */
    public TopicAssignment () {}

    /**
     * @return the paritions
     */
    public List<PartitionAssignment> getParitions() {
        return partitions;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param paritions the paritions to set
     */
    public void setParitions(List<PartitionAssignment> paritions) {
        this.partitions = paritions;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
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
            .append("version")
            .append("=")
            .append(this.version)
            .append(", ")
            .append("partitions")
            .append("=")
            .append(this.partitions)
            .append(")")
            .toString ();
    }

}
