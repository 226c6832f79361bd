package com.quanoren.ensemble.queue.kafka;

import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.queue.QueueTopic;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRetryException;

import java.io.IOException;

/**
 * This plugin provides the ability to manage Kafka cluster
 */
public interface KafkaQueuePlugin extends QueuePlugin {

    /**
     * This obtains a potential ID for a new broker.
     * Not guaranteed to be unique if brokers are removed without IDs reused
     * Should only be used as a "best" guess for brokers.
     *
     * @return Next available broker ID in the cluster
     */
    int createNewBrokerId();

    /**
     * This generates a default set of assignments and broker ids healthy
     * topics. If this doesn't include a broker in the range, it will not
     * be assigned by default. New brokers added to the cluster while
     * rebalancing is occurring will also not be assigned new allocations.
     * @param topic The Kafka topic
     * @return An allocation set for reassigning partitions.
     */
    TopicAssignment createTopicAssignment(QueueTopic topic) throws PluginOperationFailedException;

    /**
     * This will make the desired changes to the topic.
     * This can include adding, moving, or removing brokers.
     * This will initiate a background process to perform the re-allocation.
     * If another process is already running or there are ids that are invalid, this will throw an exception.
     * @param topic The Kafka topic
     * @param assignment A set of assignment to reassign partitions to.
     * @throws PluginOperationRetryException
     */
    void executeTopicAssignment(QueueTopic topic, TopicAssignment assignment) throws ConfigurationException, PluginOperationRetryException;

    /**
     * Gets the ID of a given broker if there is one.
     * @param host The host of the broker
     * @return The ID of the broker matching that host. Returns -1 if not found.
     */
    int getBrokerId(String host);

    /**
     * Finds the host of a broker with a given ID if there is one.
     * @param brokerId The unique human readable broker ID
     * @return The address associated with the broker. Null if not found.
     */
    String getBrokerHost(int brokerId);

    /**
     * This will obtain the current health of this topic.
     * The health can be balancing, degraded, healthy or migrating.
     * Depending on the underlying implementation some of these statuses may not be applicable.
     * Running time of this function is highly dependent upon the size of the cluster.
     * @param topic The Kafka topic
     * @return The current health status of a Kafka topic.
     */
    TopicHealth getTopicHealth(QueueTopic topic) throws ConfigurationException;

    /**
     * Lookup of a broker ID in the cluster by host.
     * @param broker Host to lookup
     * @return Boolean True if id is in cluster.
     */
    boolean hasBroker(String broker);

    /**
     * Takes a broker ID and loops over it's topics trying to reassign them to open brokers.
     * This is not a blocking function and will start the migration process in the plugin's implementation.
     * The broker will remain in the cluster until it is removed.
     *
     * @param brokerId Broker ID to be decommissioned
     * @return True if the migration process was started. False if already running.
     * @throws PluginOperationFailedException If there is an issue that prevents migration from starting.
     */
    boolean startMigrationFromBroker(int brokerId) throws PluginOperationFailedException;

    /**
     * Blocking function that waits for the ISR of a topic to match the intended replication factor.
     * @param topic Topic name
     * @throws ConfigurationException Occurs if the topic is invalid
     * @throws IOException Occurs if an error obtaining the latest metadata occurs
     */
    void waitForReplicationSync(QueueTopic topic) throws ConfigurationException, IOException;

    /**
     * This is a helper method for debugging internal state.
     */
    void dumpStateToLog();
}
