package com.quanoren.ensemble.sdk.plugin;

/**
 * Instance of an open session of a plugin, example a plugin could connect to a
 * remote service and we'd like that connection to be connected the entire
 * duration of the process
 *
 */
public interface PluginSession extends AutoCloseable {
	PluginSession NOOP_INSTANCE = new PluginSession() {
	    /** {@inheritDoc} */
	    @Override
	    public void close() {
	    }
	};

	/**
	 * Close the session. Will be called once a plugin is finished executing
	 */
	@Override
	void close();
}
