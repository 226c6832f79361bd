/*
 * Entry point for listing the known indexes and getting an IndexPlugin set up for one of them;
 * both operations can fail with configuration or plugin-operation errors.
 */
package com.quanoren.ensemble.index;

import com.quanoren.ensemble.index.model.IndexFacade;
import com.quanoren.ensemble.index.plugins.IndexPlugin;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.util.List;

public interface IndexManagerFacade {
    List<? extends IndexFacade> listAll() throws ConfigurationException, PluginOperationFailedException;

    /**
     * Builds the plugin for the given index, with the supplied callback as an input.
     */
    IndexPlugin getConfiguredPluginInstance(IndexFacade index, PluginCallback callback) throws ConfigurationException, PluginOperationFailedException;
}
