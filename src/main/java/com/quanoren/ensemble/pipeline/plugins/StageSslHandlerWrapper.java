/*
 * Decorates a StagePlugin so that its process and build calls run through the SSL-check wrappers
 * inherited from PluginSslHandlerWrapper, while getCategory is forwarded directly. The same plugin
 * instance is given to the superclass and kept here for delegation.
 */
package com.quanoren.ensemble.pipeline.plugins;

import com.quanoren.ensemble.plugins.PluginSslHandlerWrapper;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.sdk.stage.StagePlugin;
import com.quanoren.ensemble.sdk.stage.StagePluginCategory;

import java.util.Iterator;

public class StageSslHandlerWrapper extends PluginSslHandlerWrapper implements StagePlugin
{
    private final StagePlugin plugin;
    
    public StageSslHandlerWrapper(StagePlugin plugin)
    {
        super(plugin);
        this.plugin = plugin;
    }
    
    @Override
    public StagePluginCategory getCategory()
    {
        return plugin.getCategory();
    }
    
    @Override
    public Iterator<Document> process(PluginSession session, Document document)
            throws ConfigurationException, PluginOperationFailedException
    {
        // The process call is passed as a lambda, so it is deferred and handed, with the plugin,
        // to wrapSSLCheck rather than run here.
        return wrapSSLCheck(plugin, () -> plugin.process(session, document));
    }
    
    @Override
    public StagePlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException
    {
        // Returns whatever wrapSSLCheckConfig yields for the deferred build call.
        return wrapSSLCheckConfig(plugin, () -> plugin.build(config, callback));
    }
    
    public StagePlugin getWrappedPlugin()
    {
        return plugin;
    }
}
