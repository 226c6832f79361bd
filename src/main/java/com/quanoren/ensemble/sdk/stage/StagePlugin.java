package com.quanoren.ensemble.sdk.stage;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.util.Iterator;

public interface StagePlugin extends Plugin
{
    /**
     * Process a document.
     *
     * @param pluginSession the plugin session under which this method is being called
     * @param document      the document handed to the plugin to process
     * @return an iterator over the documents resulting from the processing of a single document
     * @throws PluginOperationFailedException if the plugin fails while processing the document
     * @throws ConfigurationException         if the plugin's configuration prevents it from processing the document
     */
    Iterator<Document> process(PluginSession pluginSession, Document document)
        throws ConfigurationException, PluginOperationFailedException;

    @Override
    StagePlugin build(PluginConfig configuration,
                      PluginCallback pluginCallback)
        throws ConfigurationException;

    @Override
    StagePluginCategory getCategory();
}
