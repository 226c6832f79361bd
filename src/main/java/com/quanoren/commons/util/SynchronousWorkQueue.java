package com.quanoren.commons.util;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A Synchronous work queue. The work is performed by the thread that adds the
 * {@link Thunk}.
 * 
 */
public class SynchronousWorkQueue implements WorkQueue {

	/**
	 * The name of this work queue.
	 */
	protected final String name;

	/**
	 * This variable is true from construction and only set to false when
	 * shutdown is called.
	 */
	protected volatile boolean isRunning = true;

	/**
	 * This variable is set to false when close work queue is called. The queue
	 * can no longer take work, but we can call join on the queue to wait for
	 * this work to finish.
	 */
	protected volatile boolean blocking = true;

	private static final Logger defaultlog = Logger.getLogger(SynchronousWorkQueue.class.getName());
	/**
	 * The logger to use for this workqueue.
	 */
	protected final Logger log;

	/**
	 * Default Constructor.
	 */
	public SynchronousWorkQueue(String name) {
		this(name, defaultlog);
	}

	/**
	 * Constructor.
	 */
	public SynchronousWorkQueue(String name, Logger log) {
		this.name = name;
		this.log = log;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
		log.log(Level.INFO, "start {0}", name);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean enqueue(Thunk work) {
		if (this.checkStatus()) {
			work.doit();
			return true;
		}

		return false;
	}

	/**
	 * Check the current status of this work queue.
	 * @return true if this work queue is blocking and running.
	 */
	protected boolean checkStatus() {
		if (!blocking) {
			closeQueue();
			return false;
		}

		if (!isRunning) {
			shutdownQueue();
			return false;
		}

		return true;
	}

	/**
	 * Log the fact that a Thunk of work was attempted to be added to this work queue after
	 * it was closed.
	 */
	protected void closeQueue(){
		LogRecord lr = new LogRecord(Level.WARNING, "Work enqueued after this queue was closed {0}");
		lr.setThrown(new RuntimeException("backtrace"));
		lr.setParameters(new Object[] { this.name });
		this.log.log(lr);
	}
	/**
	 * Log the fact that a Thunk of work was attempted to be added to this work queue after
	 * it was shutdown.
	 */
	protected void shutdownQueue(){
		LogRecord lr = new LogRecord(Level.WARNING, "Work enqueued after this queue was shutdown {0}");
		lr.setThrown(new RuntimeException("backtrace"));
		lr.setParameters(new Object[] { this.name });
		log.log(lr);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<Thunk> join() throws InterruptedException {
		return this.join(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<Thunk> join(long timeoutMs) throws InterruptedException {
		assert !this.isOpen() : " cannot join open queue " + this;
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() {
		log.log(Level.INFO, "shutdown {0}", name);
		isRunning = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		log.log(Level.INFO, "Close {0}", name);
		blocking = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isOpen() {

		return blocking && isRunning;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isStarted() {
		return true; //always started
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return this.name;
	}
}
