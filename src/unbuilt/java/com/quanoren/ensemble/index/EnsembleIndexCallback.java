package com.quanoren.ensemble.index;

import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.io.IOException;

/**
 * Ensemble callback related to search index functionality.
 */
public interface EnsembleIndexCallback extends PluginCallback {
    /**
     * Get ZooKeeper connection string for Ensemble cluster.
     * 
     * @param caller identifier of the calling component
     * @return ZooKeeper connection string
     * @throws IOException if cannot make callback for some reason.
     */
    String getZookeeperConnectionString(String caller) throws IOException;
}
