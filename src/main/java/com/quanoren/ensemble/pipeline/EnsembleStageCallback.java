package com.quanoren.ensemble.pipeline;

import com.quanoren.ensemble.sdk.plugin.PluginCallback;

/**
 * The host system implements this interface and provides it to stage plugins in order to give access to the
 * internal managers.
 *
 */
public interface EnsembleStageCallback extends PluginCallback, InternalManagerFactory {
}
