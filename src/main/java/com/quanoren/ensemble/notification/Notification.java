package com.quanoren.ensemble.notification;

import java.util.Objects;

public class Notification {
    /**
     * Keys used by the API (these values are essentially user-visible)
     */
    public static final String MESSAGE = "message";
    public static final String IDENTIFIER = "identifier";
    public static final String NAME = "name";
    public static final String OBJECT_ID = "objectId";
    public static final String OBJECT_TYPE = "objectType";
    public static final String OBJECT_SOURCE_ID = "objectSourceId";
    public static final String OBJECT_SOURCE_TYPE = "objectSourceType";
    public static final String SEVERITY = "severity";
    public static final String SUBJECT = "subject";
    public static final String SUBSYSTEM = "subsystem";
    public static final String TIME = "time";

    private final String message;
    private final int identifier;
    private final String name;
    private final String objectId;
    private final String objectType;
    private final String objectSourceId;
    private final String objectSourceType;
    private final String severity;
    private final String subject;
    private final String subsystem;
    private final long time;

    /**
     * Use the builder to create this.
     */
    protected Notification(Builder builder) {
        this.message = Objects.requireNonNull(builder.message);
        this.identifier = builder.identifier;
        this.name = Objects.requireNonNull(builder.name);
        this.objectId = Objects.requireNonNull(builder.objectId);
        this.objectType = Objects.requireNonNull(builder.objectType);
        this.objectSourceId = builder.objectSourceId;
        this.objectSourceType = builder.objectSourceType;
        this.severity = Objects.requireNonNull(builder.severity);
        this.subject = Objects.requireNonNull(builder.subject);
        this.subsystem = builder.subsystem;
        this.time = builder.time;
    }

    /**
     * Creates a builder seeded with the values from this notification.
     */
    public Builder copy() {
        return new Builder(this);
    }

    /**
     * Gets the {@link #objectId} parameter.
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Gets the {@link #objectType} parameter.
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * Gets the {@link #objectSourceId} parameter.
     */
    public String getObjectSourceId() {
        return objectSourceId;
    }

    /**
     * Gets the {@link #objectSourceType} parameter.
     */
    public String getObjectSourceType() { return objectSourceType; }

    /**
     * Gets the {@link #message} parameter.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the {@link #identifier} parameter.
     */
    public int getIdentifier() {
        return identifier;
    }

    /**
     * Gets the {@link #name} parameter.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the {@link #severity} parameter.
     */
    public String getSeverity() {
        return severity;
    }

    /**
     * Gets the {@link #subject} parameter.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Gets the {@link #subsystem} parameter.
     */
    public String getSubsystem() {
        return subsystem;
    }

    /**
     * Gets the {@link #time} parameter.
     */
    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + IDENTIFIER + "=" + getIdentifier() + ", " + SUBJECT + "=" + getSubject() +
                ", " + NAME + "=" + getName() + ", " + SEVERITY + "=" + getSeverity() + ", " + SUBSYSTEM + "=" +
                getSubsystem() + ", " + OBJECT_ID + "=" + getObjectId() + ", " + OBJECT_TYPE + "=" + getObjectType() +
                ", " + OBJECT_SOURCE_ID + "=" + getObjectSourceId() + ", " + OBJECT_SOURCE_TYPE + "=" +
                getObjectSourceType() + ", " + MESSAGE + "=" + getMessage() + ", " + TIME + "=" + getTime() + ")";
    }

    /**
     * Returns a builder initialized with the values from the provided notification.
     */
    public static Builder builder(Notification event) {
        return new Builder(event);
    }

    /**
     * Returns a builder with no values.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for Notifications.
     */
    public static class Builder {

        private String message;
        private int identifier;
        private String name;
        private String objectId;
        private String objectType;
        private String objectSourceId;
        private String objectSourceType;
        private String severity;
        private String subject;
        private String subsystem;
        private long time;


        protected Builder() {

        }

        protected Builder(Notification event) {
            this.message = event.getMessage();
            this.identifier = event.getIdentifier();
            this.name = event.getName();
            this.objectId = event.getObjectId();
            this.objectType = event.getObjectType();
            this.objectSourceId = event.getObjectSourceId();
            this.objectSourceType = event.getObjectSourceType();
            this.severity = event.getSeverity();
            this.subject = event.getSubject();
            this.subsystem = event.getSubsystem();
            this.time = event.getTime();
        }

        /**
         * Sets the {@link #message} parameter.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the {@link #objectId} parameter.
         */
        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        /**
         * Sets the {@link #objectType} parameter.
         */
        public Builder setObjectType(String objectType) {
            this.objectType = objectType;
            return this;
        }

        /**
         * Sets the {@link #objectSourceId} parameter.
         */
        public Builder setObjectSourceId(String objectSourceId) {
            this.objectSourceId = objectSourceId;
            return this;
        }

        /**
         * Sets the {@link #objectSourceType} parameter.
         */
        public Builder setObjectSourceType(String objectSourceType) {
            this.objectSourceType = objectSourceType;
            return this;
        }

        /**
         * Sets the {@link #identifier} parameter.
         */
        public Builder setIdentifier(int identifier) {
            this.identifier = identifier;
            return this;
        }
        
        /**
         * Sets the {@link #name} parameter.
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets the {@link #severity} parameter.
         */
        public Builder setSeverity(String severity) {
            this.severity = severity;
            return this;
        }

        /**
         * Sets the {@link #subject} parameter.
         */
        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        /**
         * Sets the {@link #subsystem} parameter.
         */
        public Builder setSubsystem(String subsystem) {
            this.subsystem = subsystem;
            return this;
        }

        /**
         * Sets the {@link #time} parameter.
         */
        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        /**
         * Builds a Notification.
         */
        public Notification build() {
            return new Notification(this);
        }

    }
}
