/*
 * Interface through which callers enumerate the configured data sources and get a connector plugin
 * instance set up for one of them, with the caller's callback passed along. Both methods may fail
 * with configuration or plugin errors.
 */
package com.quanoren.ensemble.connect;

import com.quanoren.ensemble.connect.model.DataSourceFacade;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.util.List;

public interface DataSourceManagerFacade {
    List<? extends DataSourceFacade> listAll() throws ConfigurationException, PluginOperationFailedException;

    ConnectorPlugin getConfiguredPluginInstance(DataSourceFacade dataSource, PluginCallback callback) throws ConfigurationException, PluginOperationFailedException ;
}
