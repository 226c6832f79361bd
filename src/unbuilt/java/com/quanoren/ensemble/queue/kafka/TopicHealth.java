/*
 * Immutable pair of a topic name and its health status. Each status carries a display label apart
 * from its enum name.
 */
package com.quanoren.ensemble.queue.kafka;

public class TopicHealth {
    public enum HealthStatus {
        BALANCING("Balancing"),
        DEGRADED("Degraded"),
        HEALTHY("Healthy"),
        MIGRATING("Migrating");

        private final String display;

        HealthStatus(final String display) { this.display = display; }

        /**
         * Returns the readable label, e.g. HEALTHY gives "Healthy".
         */
        public final String getDisplay() { return display; }
    }

    private final String name;
    private final HealthStatus status;

    public TopicHealth(final String name, final HealthStatus status) {
        this.name = name;
        this.status = status;
    }

    public String getName() { return name; }
    public HealthStatus getStatus() { return status; }

    /**
     * Prints the enum name, e.g. "HEALTHY", not the display label; a null status throws
     * NullPointerException here.
     */
    @Override
    public String toString() { return getClass().getName() + "(name=" + name + ", status=" + status.name() + ")"; }
}
