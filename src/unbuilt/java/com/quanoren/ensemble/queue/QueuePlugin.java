package com.quanoren.ensemble.queue;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRetryException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCategory;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The QueuePlugin is used as an abstraction layer for queue
 * implementations such as Kafka.
 *
 */
public interface QueuePlugin extends Plugin, AutoCloseable {
    /**
     * Returns a new {@link QueuePlugin} instance.
     *
     * @param config Configuration for the new instance
     * @return new QueuePlugin instance
     * @throws ConfigurationException Thrown if there is an issue with the configuration
     */
    QueuePlugin build(PluginConfig config) throws ConfigurationException;

    /**
     * Returns a Topic appropriate for this plugin
     * Topics are typically implementation specific.
     * @param topic Name of topic to create
     * @param isSynchronous True for synchronous mode not supported by all plugins
     * @return Implementation specific topic
     */
    QueueTopic createTopicConfiguration(final String topic, final boolean isSynchronous);

    /**
     * Create a new topic with the default configuration
     *
     * @param queueTopic Topic name
     * @param cleanup Cleanup mode on the topic
     * @throws PluginOperationFailedException Thrown if there is an issue creating the topic
     */
    default void createTopic(final QueueTopic queueTopic, final QueueCleanup cleanup) throws PluginOperationFailedException {
        createTopic(queueTopic, cleanup, Collections.emptyMap());
    }

    /**
     * Create a new topic
     *
     * @param queueTopic Topic name
     * @param cleanup Cleanup mode on the topic
     * @param topicConfig Topic-specific configuration settings
     * @throws PluginOperationFailedException Thrown if there is an issue creating the topic
     */
    void createTopic(final QueueTopic queueTopic, final QueueCleanup cleanup, Map<String, String> topicConfig) throws PluginOperationFailedException;

    /**
     * Delete a topic
     *
     * @param topic Topic name
     * @throws PluginOperationFailedException Thrown if there is an issue deleting the topic
     */
    void deleteTopic(final String topic) throws PluginOperationFailedException;

    /**
     * Update the configuration of a topic
     * @param topic Name of topic to update
     * @param updates New values for topic config
     * @throws PluginOperationFailedException Thrown if there is an issue updating the topic
     */
    void updateTopicConfiguration(QueueTopic topic, Map<String, String> updates) throws PluginOperationFailedException;

    /**
     * Obtain a mapping of all topic configs and their values
     * @param topic To obtain config from
     * @return Configuration values
     * @throws PluginOperationFailedException Thrown if there is an issue reading the topic configuration
     */
    Map<String, String> getTopicConfiguration(QueueTopic topic) throws PluginOperationFailedException;

    /**
     * Check if a topic exists
     *
     * @param topic Topic name
     * @return True if topic exists, False if not
     */
    boolean topicExists(final String topic);

    /**
     * Obtain the current offset for the underlying implementation.
     * For log based queues such as Kafka, returns largest offset for the topic
     * @param topic Topic name
     * @return Current offset.
     */
    long getCurrentOffset(QueueTopic topic) throws PluginOperationRetryException;

    /**
     *
     * @param topic Topic name.
     * @return Current timestamp from topic.
     */
    default long getCurrentTimestamp(QueueTopic topic) throws PluginOperationRetryException {
        return getTimestampAtOffset(topic, -1);
    }

    /**
     * Gets the timestamp of a message at a certain offset from a topic.
     * @param topic Topic name.
     * @param currentOffset The exact offset to be used to retrieve the message.
     *                     If set to -1, will attempt to get the timestamp from the latest equal-greater topic.
     * @return Timestamp at the given offset/message.
     */
    default long getTimestampAtOffset(QueueTopic topic, long currentOffset) throws PluginOperationRetryException {
        return 0L;
    }

    /**
     * List all topics for the underlying infrastructure
     * @return Collection of all topics
     * @throws PluginOperationFailedException Thrown if there is an issue retrieving or building the collection of topics.
     */
    Collection<QueueTopic> listTopics() throws PluginOperationFailedException;

    /**
     * Submit a new key value message to the given topic in the queue
     *
     * @param topic Topic name
     * @param key Key for value, may be optional
     * @param value Value of key's data
     * @throws PluginOperationFailedException Thrown if there is an issue sending the message
     */
    boolean add(final QueueTopic topic, final String key, final String value) throws PluginOperationFailedException;

    /**
     * Shutdown/cleanup any resources and close any connections
     */
    @Override
    void close();

    public enum QueueCategory implements PluginCategory {
        QUEUE;

        @Override
        public String getCategoryString() {
            return "Queue";
        }
    }

    public enum QueueCleanup {
        DELETE, COMPACT
    }
}
