package com.quanoren.ensemble.plugin.update;

import java.io.Closeable;

/**
 * A closable {@link UpdateSession} holder for all the resources needed for the operation of a
 * {@link ProductUpdate}. It can hold resources and the corresponding methods for closing those
 * resources should be implemented in {@link #close}.
 * 
 */
public interface UpdateSession extends Closeable {

	/**
	 * Close all the resources required for this update
	 */
	@Override
	void close();

}
