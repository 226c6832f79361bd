package com.quanoren.ensemble.queue.kafka;

/**
 * TopicHealth information. Consists of the Topic name and a given 
 * status attribute.
 *
 */
public class TopicHealth
{
    public enum HealthStatus
    {
        BALANCING("Balancing"), DEGRADED("Degraded"), HEALTHY("Healthy"), MIGRATING("Migrating");

        private final String display;

        HealthStatus(String display) {
            this.display = display;
        }

        public final String getDisplay() {
            return this.display;
        }
    }

    private final String name;
    private final HealthStatus status;

    /**
     * TopicHealth Constructor
     */
    public TopicHealth(String name, HealthStatus status) {
        this.name = name;
        this.status = status;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the status
     */
    public HealthStatus getStatus() {
        return status;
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
            .append("name")
            .append("=")
            .append(this.name)
            .append(", ")
            .append("status")
            .append("=")
            .append(this.status.name())
            .append(")")
            .toString ();
    }

}
