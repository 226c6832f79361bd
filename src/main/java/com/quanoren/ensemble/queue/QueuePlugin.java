package com.quanoren.ensemble.queue;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRetryException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCategory;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.Collection;

/**
 * Interface that Queue plugins must implement. Provides the ability
 * to configure and write to a Queue of a given type.
 *
 */
public interface QueuePlugin extends Plugin
{
    /**
     * Unique enumeration value for the different types of mechanisms that we support
     */
    public static enum QueueCategory implements PluginCategory
    {
        QUEUE;
    
        @Override
        public String getCategoryString() {
            return "Queue";
        }
    }

    /**
     * Enumeration of clean-up policies allowed for a given topic.
     *
     */
    public static enum QueueCleanup
    {
        DELETE,
        COMPACT;
    }

    /**
     * Build a new QueuePlugin based on the given PluginConfig. 
     * <p>
     * If the Implementation in the configuration doesn't match
     * this class then we should throw a ConfigurationException.
     *
     * @param config Configuration to use in creating the Queue plugin.
     * @return A new QueuePlugin (itself) after it was successfully instantiated.
     */
    public QueuePlugin build (PluginConfig config) throws ConfigurationException;

    /**
     * Add a message to the Topic Queue.
     *
     * @param topic The topic to add a message to
     * @param id Unique message ID for the Sink
     * @param data The data to add to the Stream.
     * @return True on success
     */
    public boolean add (QueueTopic topic, String id, String data);

    /**
     * Get the current offset of the Queue Topic
     * 
     * @param topic The queue topic information to use
     * @return Current Queue topic offset of the Queue
     * @throws PluginOperationRetryException This error is retry-able
     */
    public long getCurrentOffset (QueueTopic topic) throws PluginOperationRetryException;
    
    /**
     * List all of the QueueTopic information available on the Queue.
     * 
     * @return A collection of QueueTopic information.
     */
    public Collection<QueueTopic> listTopics ();

    /**
     * Create a Topic configuration object used to call the createTopic() function.
     * 
     * @param topicName The name of the Topic
     * @param compact Whether the Topic should be compacted
     * @return QueueTopic that represents the Topic configuration
     */
    public QueueTopic createTopicConfiguration (String topicName, boolean compact);

    /**
     * Create a new Queue Topic
     * 
     * @param topic The QueueTopic information to use for the topic to create.
     * @param cleanup The QueueCleanup to use for the Topic
     * @throws PluginOperationFailedException On failure to create the Topic.
     */
    public void createTopic (QueueTopic topic, QueueCleanup cleanup) throws PluginOperationFailedException;
    
    /**
     * Delete a Queue Topic
     * 
     * @param topicName The name of the Topic to delete
     * @throws PluginOperationFailedException On failure to delete the Topic
     */
    public void deleteTopic (String topicName) throws PluginOperationFailedException;

    /**
     * Is there a topic with the given name
     * 
     * @param topicName The name of the Topic to check
     * @return True if there is a Topic with the given name
     */
    public boolean topicExists (String topicName);

    /**
     * Cleanup any connections or resources.
     */
    public void close();

}
