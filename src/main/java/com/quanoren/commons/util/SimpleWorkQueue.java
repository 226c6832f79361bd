package com.quanoren.commons.util;

import com.quanoren.commons.HdsCommonsConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SimpleWorkQueue is a fixed-size thread pool (run work from a shared queue), which is entirely lazy,
 * and will only instantiate threads when the number of waiting work items
 * exceeds the number known to be waiting.
 * 
 * This never uses more threads than the maximum, nor instantiates one until it's needed.
 * 
 */
public class SimpleWorkQueue extends SynchronousWorkQueue {
    private static final Logger defaultlog = Logger.getLogger(SimpleWorkQueue.class.getName());

	final List<Worker> workers;
	final ThreadGroup workerGroup;
	protected final LinkedList<Thunk> queue = new LinkedList<Thunk>();
	protected int highWorkerCount = 1;
	protected int highLevelMark = 2; // quiet the log for the first 'growingQueue' event.
	protected int maxWorkers;
	protected volatile boolean started = false;
	protected int currentWorkers;
    private int workersOnBreak = 0;

    public SimpleWorkQueue(String name, ThreadGroup workerGroup) {
        this(name, 1, workerGroup);
    }

    public SimpleWorkQueue(String name, Logger log, ThreadGroup workerGroup) {
        this(name, 1, log, workerGroup);
    }

    /**
     * Create a worker thread pool; threads are create lazily until the max number is reached. 
     * Note that the name is used to name worker threads, and for debug and monitoring convenience. Try to choose names that are
     * different enough to search logs.
     * 
     * @param name for debugging and monitoring
     * @param maxWorkers maximum number of worker threads
     */
    public SimpleWorkQueue(String name, int maxWorkers, ThreadGroup workerGroup) {
        this(name, maxWorkers, defaultlog, workerGroup);
    }

    /**
     * Create a worker thread pool; threads are create lazily until the max number is reached.
     *
     * @param name for debugging and monitoring
     * @param maxWorkers maximum number of worker threads
     */
    public SimpleWorkQueue(String name, int maxWorkers, Logger log, ThreadGroup workerGroup) {
        super(name, log);
        assert (maxWorkers > 0) : "Must use at least one worker thread";
        this.maxWorkers = maxWorkers;
        workers = new ArrayList<Worker>(maxWorkers);
        this.workerGroup = workerGroup; 
    }

    @Override
    public void start() {
        // we'll instantiate at most min(queue.size,maxWorkers) workers.
        // Waiting workers are woken below in the synchronized(queue).
        synchronized(this) {
            super.start();

            int loops = Math.min(queue.size(), maxWorkers);
            for( int i = 0; i < loops; i++ ) {
                addNewWorker();
            }
            started = true;
        }
        
        synchronized( queue ) {
            queue.notifyAll();
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Creates and starts a worker thread.
     * 
     * @return the started worker.
     */
    protected Worker getWorkerThread(int count) {
        final Worker workerThread = createWorker(count);
        workerThread.start();
        return workerThread;
    }

    protected Worker createWorker(int count) {
        return new Worker(getName(), count);
    }
    /**
     * @return true if the work is posted, or false if it can't be posted and the queue is closed for new work items.
     */
    @Override
    public boolean enqueue(final Thunk posted) {
    	if (checkStatus())
            return actuallyEnqueue(posted); // separate method for potential override
    	return false;
    }

    /**
     * Enqueue adds to the queue, growing threads wisely if there's spike. 
     *
     */
    protected boolean actuallyEnqueue(Thunk posted) {
        Thunk work = TracingThunk.create(posted);
        synchronized (queue) {
            assert getWorkersOnBreak() >= 0 : getWorkersOnBreak();

            // calculate shortfall of threads and add the threads before adding the work, so that
            // the new threads don't leave us thinking we need to spawn more.
            final int size = queue.size();
            if( getWorkersOnBreak() <= size && started ) {
                synchronized(this) {
                    //like a start() - find out how many we really need and don't over-commit;
                    int needed = size + 1 - getWorkersOnBreak();
                    while( needed-- > 0 && newWorkerAllowed() ) {
                        addNewWorker();
                    }

                    if( size > highLevelMark && !newWorkerAllowed()) {
                        highLevelMark = size;
                        growingQueue();
                    }
                }
            }

            addWork(work);

            assert !started || currentWorkers > 0;  // we can enqueue before start. One must start() eventually.
            assert queue.size() > 0;
            queue.notify();
        }
        return true;
    }

    /**
     * Adds the work to the end of the queue; override to change how work is queued.
     * @param work
     */
    protected void addWork(Thunk work) {
        queue.addLast(work);
    }

    protected void growingQueue() {
        if (log.isLoggable(Level.WARNING)) {
	        log.log(Level.WARNING,
	                "queue -{0}- is growing at {1} with maximum number of threads of {2} allocated.",
	                new Object[] {getName(), highLevelMark, maxWorkers});
        }
    }

    protected synchronized int unitializedWorkers() {
        return maxWorkers - currentWorkers;
    }

    protected synchronized boolean newWorkerAllowed() {
        return currentWorkers < maxWorkers;
    }

    /** start a new worker */
    protected synchronized void addNewWorker() {
        workers.add(getWorkerThread(currentWorkers));
        currentWorkers++;
        if (currentWorkers > highWorkerCount) {
            highWorkerCount = currentWorkers;

            log.log(Level.WARNING, "new high water mark for work queue {0} is {1}", new Object[] {
                    getName(), highWorkerCount});
        }
    }

    @Override
    public void shutdown() {
        synchronized (queue) {
            super.shutdown();
            queue.notifyAll();
        }
    }

    @Override
    public void close() {
        synchronized (queue) {
            super.close();
            queue.notifyAll();
        }
    }


    /**
     * Join waits for the worker threads to finish. The use case is usually a queue being closed, but not shutdown.
     * The queue *must* be signalled to shutdown, so joined items can get serviced and get finished, or the caller will
     * block until the timeout.
     * 
     * Workers are closing down if they get a shutdown signal or get awoken by an interrupt and find the isRunning flag
     * to be false.
     * 
     * A worker calling join does not join itself.
     * 
     * @param timeoutMs how long to wait for each worker
     * 
     * @throws InterruptedException
     */
    @Override
    public Collection<Thunk> join(long timeoutMs) throws InterruptedException {
        Thread joiner = Thread.currentThread();

        Worker workerJoiner;
        if (joiner instanceof Worker)
            workerJoiner = (Worker) joiner;
        else
            workerJoiner = null;

        List<Worker> myCopy;
        synchronized (this) {
            // Don't join stopped or unstarted. Your warned.
            if (!started)
                return Collections.emptyList();

            assert !isOpen() : " cannot join open queue " + this;

            // Work on a copy of the workers, taken under the lock, so the list doesn't change while we join.
            myCopy = new ArrayList<Worker>(workers);
        }

        for (Worker t : (myCopy)) {
            if (t.isAlive() && t != workerJoiner)
                t.join(timeoutMs);
        }
        log.log(Level.INFO, "Joined.");

        synchronized (queue) {
            if (!blocking && !queue.isEmpty())
                log.log(Level.WARNING,
                        "After a close abandoned {0} work items. Queues must have shutdown. ",
                        queue.size());
            return new ArrayList<Thunk>(queue); // the non-empty queue is the error case
        }
    }

    protected Thunk grabWork() {
        while (true) {  // we can grab a job but time to end on the next lap.
            if( !isRunning) {
                return null;
            }
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (blocking) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e1) {
                            log.log(Level.FINE, "Interrupted while waiting for work to process {0}",
                                    name);
                        }
                        log.log(Level.FINEST, "Moving on. {0}", name);
                    } else {
                        log.log(Level.FINE, "All available work processed {0}", name);
                        return null;
                    }
                } else {

                    decrementWorkersOnBreak();
                    final Thunk thunk = queue.removeFirst();
                    assert thunk != null;
                    return thunk;
                }
            }
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * A Worker process a work queue. Work that throws shuts the queue down. It's also interruptable, which makes it awkward to
     * combine with work you want to not interrupt.
     * 
     * 
     */
    public class Worker extends Thread {
        public final int number;
        boolean interrupted;

        public WorkQueue getQueue() {
            return SimpleWorkQueue.this;
        }

        public Worker(String name, int number) {
            super(workerGroup, name + " thread " + number);
            this.number = number;
            incrementWorkersOnBreak();
        }

        @Override
        public synchronized boolean isInterrupted() {
            return interrupted;
        }

        @Override
        public void interrupt() {
            synchronized( this ) {
                interrupted = true;
            }
            super.interrupt();
        }

        @Override
        public void run() {
            while (isRunning) { // lap - > false if you can't accept more work. leave.
                Thunk workItem = grabWork();
                // null means we're supposed to stop, or there's nothing to do and no more
                // being delivered. Stop, then.
                if (null == workItem) {
                    return;
                }
                try {
                    workItem.doit();
                } catch (ThreadDeath death) {
                    handle(death);
                    // hm. racy - might be better to leave the kool-aid up to it. we won't even know more than 
                    // one thread stopped unless we shut down too, might be making things more complicated.
                    throw death;
                } catch (RuntimeException rx) {
                    handle(rx);
                    throw rx;
                } catch (Error e) {
                    handle(e);
                    throw e;
                } catch(Exception x) {
                    if( x instanceof InterruptedException ) {
                        if( isInterrupted() ) {
                            // An interrupt means wake and shut down.
                            log.log(Level.WARNING, "Interrupted due to JVM shutdown: {0}", SimpleWorkQueue.this.name);
                            if( isRunning ) {
                                shutdown();
                            }
                        } else {
                            handle(x);
                            throw new RuntimeException("Interrupted unexpectedly", x);
                        }
                    } else {
                        handle(x);
                        throw new RuntimeException(x);
                    }
                } finally {
                    incrementWorkersOnBreak();
                }
                // we close as soon as possible.
            }
            log.log(Level.FINE, "Done {0}", SimpleWorkQueue.this.name);

        }

        // this is the place to record the source of enqueue if available
        private void handle(Throwable e) {
            try {
                if (HdsCommonsConfig.isBacktraceEnabled())
                    log.log(java.util.logging.Level.SEVERE,
                        "unhandled exception. Shutting down. ", 
                        e);
                else
                    log.log(java.util.logging.Level.SEVERE,
                        "unhandled exception. Shutting down. To see where this work was enqueued, run with -Dcom.quanoren.commons.enableBacktrace=true for more detail.", 
                        e);
            } catch (OutOfMemoryError e1) {
                // can't do much.
            }

            shutdown();
        }
    }

    protected int getWorkersOnBreak() {
        synchronized (queue) {
            return workersOnBreak;
        }
    }

    protected void incrementWorkersOnBreak() {
        synchronized (queue) {
            ++workersOnBreak;
        }
    }

    protected void decrementWorkersOnBreak() {
        synchronized (queue) {
            --workersOnBreak;
        }
    }
}
