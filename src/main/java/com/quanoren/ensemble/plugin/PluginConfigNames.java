/*
 * String constants for configuration keys holding Kafka, ZooKeeper and Solr connection settings,
 * plus one action name.
 */
package com.quanoren.ensemble.plugin;

/**
 * Defines some key names used to store configuration values.
 * 
 */
public class PluginConfigNames {
    public static final String CONFIG_KAFKA_SERVER_STRING = "KAFKA_SERVER_STRING";
    public static final String CONFIG_KAFKA_PORT_STRING = "KAFKA_PORT_STRING";
    public static final String CONFIG_KAFKA_ZOOKEEPER_CONNECTION_STRING = "KAFKA_ZOOKEEPER_CONNECTION_STRING";
    public static final String CONFIG_SOLR_MANAGEMENT_URL_STRING = "SOLR_MANAGEMENT_URL_STRING";
    public static final String CONFIG_SOLR_CONNECTION_STRING = "SOLR_CONNECTION_STRING";
    /**
     * This one is a short prefix value rather than a key name.
     */
    public static final String CONFIG_SOLR_ZK_PREFIX = "Z:";

    /**
     * This is an action name, not a configuration key.
     */
    public static final String INDEX_ACTION = "index";
}
