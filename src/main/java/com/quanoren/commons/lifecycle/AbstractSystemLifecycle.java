package com.quanoren.commons.lifecycle;

/**
 * {@link SystemLifecycle} instances can extend this class to avoid stubbing out all methods.
 * 
 */
public abstract class AbstractSystemLifecycle implements SystemLifecycle {

	/**
	 * {@inheritDoc}
	 * <p>
	 * This abstract implementation does not do anything. Override this method if needed.
	 */
	@Override
	public void construct() throws SystemLifecycleException {
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This abstract implementation does not do anything. Override this method if needed.
	 */
	@Override
	public void initialize() throws SystemLifecycleException {
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This abstract implementation does not do anything. Override this method if needed.
	 */
	@Override
	public void start() throws SystemLifecycleException {
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This abstract implementation does not do anything. Override this method if needed.
	 */
	@Override
	public void stopping() {
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This abstract implementation does not do anything. Override this method if needed.
	 */
	@Override
	public void stop() {
	}
}
