/*
 * Declares the contract for notification plugins. build returns a configured NotifierPlugin from
 * its config and callback. shouldSend reports, within a session, whether a notification should go
 * out, and send delivers it. test runs the plugin in a session, and close is declared for shutting
 * it down.
 */
package com.quanoren.ensemble.notification;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

/**
 * Defines the methods through which customized notifications can be added
 * to the application.
 */
public interface NotifierPlugin extends Plugin {

    /**
     * Narrows the inherited return type so callers get a NotifierPlugin without a cast.
     */
    @Override
    NotifierPlugin build(PluginConfig pConfig, PluginCallback pCallback) throws ConfigurationException;

    @Override
    NotifierPluginCategory getCategory();

    boolean shouldSend(PluginSession pSession, Notification pNotification) throws ConfigurationException, PluginOperationFailedException;

    void send(PluginSession pSession, Notification pNotification) throws ConfigurationException, PluginOperationFailedException;

    void test(PluginSession pSession) throws ConfigurationException, PluginOperationFailedException;

    void close();
}
