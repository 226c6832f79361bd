/*
 * Shared string constants: three config key names for Kafka connection settings, a Kafka port
 * value and an index action name.
 */
package com.quanoren.ensemble.plugin;

/**
 * Config Names commonly shared among plugins.
 */
public class PluginConfigNames
{
    public static final String CONFIG_KAFKA_SERVER_STRING = "KAFKA_SERVER_STRING";
    public static final String CONFIG_KAFKA_PORT_STRING = "KAFKA_PORT_STRING";
    public static final String CONFIG_KAFKA_ZOOKEEPER_CONNECTION_STRING = "KAFKA_ZOOKEEPER_CONNECTION_STRING";

    public static final String KAFKA_PORT = "9092";

    public static final String INDEX_ACTION = "index";
}
