package com.quanoren.ensemble.queue.kafka;

import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.queue.QueueTopic;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRetryException;

import java.io.IOException;

/**
 * KafkaQueuePlugin - Interface that defines the Kafka admin plugin
 * functions.
 *
 */
public interface KafkaQueuePlugin extends QueuePlugin
{
    /**
     * Create a new Broker ID for use in the Broker Migration.
     * 
     * @return A newly created Broker ID
     */
    public int createNewBrokerId();
    
    /**
     * Create and return a topic assignment for the given topic
     * 
     * @param topic The topic to create an assignment for
     * @return Topic assignment to use
     */
    public TopicAssignment createTopicAssignment (QueueTopic topic);
    
    /**
     * Execute a partition reassignment
     * 
     * @param topic The topic to reassign
     * @param assignment The assignment to perform
     */
    public void executeTopicAssignment (QueueTopic topic, TopicAssignment assignment) throws ConfigurationException, PluginOperationRetryException;
    
    /**
     * Dump the current plugin state to the log.  Used for debugging or just displaying current settings.
     */
    public void dumpStateToLog ();

    /**
     * Get the Broker ID for a given Broker hostname
     * 
     * @param host The Broker hostname
     * @return Brokder ID or -1 if unavailable
     */
    int getBrokerId(String host);

    /**
     * Get the Broker hostname for a given Broker ID
     * 
     * @param brokerId The Broker ID to use in the lookup
     * @return Broker hostname or null if unavailable
     */
    String getBrokerHost(int brokerId);

    /**
     * Get the TopicHealth information for a given Topic.  This will return a TopicHealth object
     * with a status that indicates current status.
     * 
     * @param topic The Topic to check health for
     * @return The Topic health status information
     */
    TopicHealth getTopicHealth (QueueTopic topic) throws ConfigurationException;

    /**
     * Check if a Broker hostname exists in the Queue service
     * 
     * @param host The Broker hostname to check for
     * @return True if the Broker is known by the Queue service
     */
    boolean hasBroker(String host);

    /**
     * Start the Broker migration from the Broker to de-allocate
     * 
     * @param fromBrokerId The Broker ID to start the de-allocation from
     * @return True on success
     */
    boolean startMigrationFromBroker(int fromBrokerId);

    /**
     * Wait for a given Topic to complete its replica synch-up.  This is a blocking 
     * function and will only return when the Topic has completely re-balanced and
     * has the full number of replica's.
     * 
     * @param topic The Topic to check
     * @throws ConfigurationException On configuration error
     * @throws IOException On I/O error
     */
    void waitForReplicationSync(QueueTopic topic) throws ConfigurationException, IOException;
}
