package com.quanoren.ensemble.signalsource;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.List;

/**
 * A Signal Source represents a plugin that can provide signal data from an external source. A signal source has
 * connectors which represent systems from which data can be retrieved as well as a set of metrics that can be
 * displayed.
 */
public interface SignalSourcePlugin extends Plugin {

    /**
     * Builds a new instance of the plugin.
     */
    @Override
    public SignalSourcePlugin build(PluginConfig config, PluginCallback pluginCallback) throws ConfigurationException;

    /**
     * Returns the connectors available as part of this plugin implementation.
     */
    public List<String> getConnectors();

    /**
     * Returns the connector config for the connector with the specified name.
     * @param connectorName the connector name
     * @return the connector config
     */
    public PluginConfig getConnectorConfig(String connectorName);

    /**
     * Returns the signal metrics that this plugin supports.
     * @param param the config of this {@link SignalSourcePlugin}, which may be used to restrict the list of
     * available signal metrics
     * @return the signal metric definitions that this signal source provides
     */
    public List<SignalMetricInfo> getSignalMetrics(PluginConfig param);
}
