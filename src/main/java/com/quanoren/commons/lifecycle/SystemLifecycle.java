package com.quanoren.commons.lifecycle;

/**
 * Encapsulates the logic needed to control the lifecycle of a "system," that is, independently
 * working components in the context of a lifecycle. For example: a web container
 * could have the following model of its lifecycle:
 *   		<br>- parse configuration files;
 *   		<br>- initialize components (e.g. loggers, thread pools, startup checks);
 *   		<br>- start to serve;
 *   		<br>- stop serving;
 *   		<br>- stopping components;
 */
public interface SystemLifecycle {
	
	/**
	 * This method is called first in the lifecycle of the system.
	 * The implementation should load configurations (parse configuration files),
	 * setup loggers, initialization vectors, and start up checkers to make sure
	 * the system can initialize. If this fails, a {@code SystemLifecycleException} should
	 * be thrown so the system can stop the lifecycle.
	 * Implementation code should be minimized but treated as absolutely critical. 
	 * @throws SystemLifecycleException if this call to this method fails
	 */
	void construct() throws SystemLifecycleException;
		
	/**
	 * This method is called the second in the lifecycle of the system.
	 * It assumes that {@code construct()} has been called, and this code
	 * may need the resources loaded there.
	 * @throws SystemLifecycleException if this call to this method fails
	 */
	void initialize() throws SystemLifecycleException;
	
	/**
	 * This method is called the third in the lifecycle of the system.
	 * It assumes that {@code construct()} and {@code initialize()} have been called.
	 * The system should do its work in this period of the lifecycle.
	 * @throws SystemLifecycleException if this call to this method fails
	 */
	void start() throws SystemLifecycleException;
	
	/**
	 * This method is called the first of the second set of events during the lifecycle.
	 * This is where the system should cease to accept new work but finish what has started.
	 * This is the "almost done" stage of the lifecycle.
	 */
	void stopping();
	
	/**
	 * This method is called last during the lifecycle of the system.
	 * The implementation should release all resources since the system
	 * is terminating.
	 */
	void stop();
}
