package com.quanoren.ensemble.notification;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

/**
 * Interface required to implement an actual Notification plugin (Email, Syslog, etc)
 *
 */
public interface NotifierPlugin extends Plugin, AutoCloseable {

    @Override
    NotifierPluginCategory getCategory();

    @Override
    NotifierPlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException;

    /**
     * Determines whether or not a Notification should be sent based on a plugin's specific configuration.
     *
     * @param session for the notifier.
     * @param notification to send.
     * @return true if we should send the notification, false otherwise.
     * @throws ConfigurationException if an error occurred checking whether or not to send.
     * @throws PluginOperationFailedException if an error occurred checking whether or not to send.
     */
    public boolean shouldSend(PluginSession session, Notification notification) throws ConfigurationException, PluginOperationFailedException;

    /**
     * Sends an {@link Notification}.
     *
     * @param session for the notifier.
     * @param notification to send.
     * @throws ConfigurationException if an error occurred creating the Notification objects.
     * @throws PluginOperationFailedException if an error occurred sending the Notification objects.
     */
    public void send(PluginSession session, Notification notification) throws ConfigurationException, PluginOperationFailedException;

    /**
     * Tests the configuration of the plugin implementation.
     *
     * @param session for the notifier.
     * @throws ConfigurationException if the configuration is invalid
     * @throws PluginOperationFailedException if the connection could not be established.
     */
    public void test(PluginSession session) throws ConfigurationException, PluginOperationFailedException;

    @Override
    void close();
}
