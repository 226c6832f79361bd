/*
 * Lists the kinds of configuration component, each paired with a human-readable label returned by
 * getDisplayString.
 */
package com.quanoren.ensemble.config;

/**
 * Enumeration of Ensemble configuration types.
 */
public enum ComponentType {
    CACHE("Data cache"),
    CERTIFICATE("Certificate"),
    CLUSTER("Cluster"),
    CONTENTCLASS("Content class"),
    DATASOURCE("Data connection"),
    IDENTITY_PROVIDER("Identity Provider"),
    GROUP("Group"),
    HISTORIC_UPDATE("Historic Update"),
    INDEX("Index"),
    INSTANCE("Instance"),
    LICENSE("License"),
    NOTIFICATION("Notification"),
    PACKAGE("Package"),
    PIPELINE("Pipeline"),
    PLUGIN("Plugin"),
    ROLE("Role"),
    STAGE("Stage"),
    TASK("Task"),
    TASK_STATUS("TaskStatus"),
    TASK_TEST_RESULT("TaskTestResult"),
    UPDATE("Update"),
    UPLOAD("Upload"),
    USER("User"),
    WORKFLOW("Workflow");

    /**
     * This label is for display only and often differs from the constant name, as with DATASOURCE
     * shown as Data connection.
     */
    private final String displayString;

    ComponentType(final String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return this.displayString;
    }
}
