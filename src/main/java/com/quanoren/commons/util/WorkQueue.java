package com.quanoren.commons.util;

import java.util.Collection;

public interface WorkQueue {

	    /**
	     * Start up the system. Enqueue may be invoked before the system is started, but nothing is done with
	     * work items until start is invoked.
	     */
	    public abstract void start();

	    /**
	     * @return true iff the system has been started.
	     */
	    public abstract boolean isStarted();

	    /**
	     * Places the thunk on the queue to be executed at some point in the future.
	     * 
	     * @param work
	     *            the thunk
	     * @return true if successful.
	     */
	    public abstract boolean enqueue(Thunk work);

	    /**
	     * Cleanly shutdown and cancel all work. Does not block
	     */
	    public abstract void shutdown();

	    /**
	     * Disables future enqueue.
	     */
	    public abstract void close();

	    /**
	     * @return true iff the queue is still open.
	     */
	    public abstract boolean isOpen();

	    /**
	     * Block until all work completes and no more is coming. Once shutdown or exits this work queue always
	     * returns null.
	     */
	    public abstract Collection<Thunk> join() throws InterruptedException;

	    /**
	     * Block until so long as work keeps coming and less than millisecondsMax is waited. Return null if
	     * the queue has terminated. Return a zero length collection if timed out.
	     * 
	     * @param millisecondsMax
	     * @return a collection of the work
	     * @throws InterruptedException
	     */
	    abstract Collection<Thunk> join(long millisecondsMax) throws InterruptedException;

	    /**
	     * @return the name of this queue
	     */
	    String getName();

	}
