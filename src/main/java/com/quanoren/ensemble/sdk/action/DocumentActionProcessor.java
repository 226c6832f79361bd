/*
 * Outbound side of a connector: lists the actions it offers and runs one of them on a batch of
 * documents inside a session. ConnectorPlugin.getActionProcessor hands it out.
 */
package com.quanoren.ensemble.sdk.action;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.util.Iterator;
import java.util.List;

public interface DocumentActionProcessor {

    /**
     * Starts a session in which actions are executed.
     */
    PluginSession startSession() throws ConfigurationException, PluginOperationFailedException;

    /**
     * Lists the actions of this processor.
     *
     * @param all true for every action, false for the available ones only
     */
    List<Action> listActions(Boolean all);

    /**
     * Gets an action by name.
     *
     * @throws ConfigurationException if there is no such action
     */
    Action getAction(String name) throws ConfigurationException;

    /**
     * Executes the action, with its configuration, on the documents.
     *
     * @return the resulting documents
     */
    Iterator<Document> executeAction(PluginSession session, Action action, List<Document> documents)
            throws ConfigurationException, PluginOperationFailedException;
}
