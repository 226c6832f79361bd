package com.quanoren.commons.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TransferQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sane thread pool implementation.
 * <p/>
 * This implementation uses the following rules:
 * <ul>
 *   <li>Workers are only added when the task queue is being added to.</li>
 *   <li>If all the workers are busy and no more workers can be created it will be added to the queue.</li>
 * </ul>
 */
public class SaneThreadPool extends AbstractExecutorService {

    //State section

    //Magic state numbers
    private static final int COUNT_BITS = 29;
    private static final int COUNT_MASK = (1 << COUNT_BITS) - 1; //Get the count from the full state

    private static final int STATE_MASK = ~COUNT_MASK; //Get the state without any count

    private static final int RUNNING = 1 << (COUNT_BITS + 1);
    private static final int STOPPING = 1 << COUNT_BITS;
    private static final int STOPPED = 0;

    //Internally used variables

    private final TransferQueue<Runnable> queue = new LinkedTransferQueue<Runnable>();

    private final ConcurrentMap<Worker, Boolean> workers = new ConcurrentHashMap<Worker, Boolean>();

    //Colocated worker count and state
    private final AtomicInteger context = new AtomicInteger(RUNNING);

    //Used for termination notification
    private final ReentrantLock terminationLock = new ReentrantLock();
    private final Condition terminationCondition = terminationLock.newCondition();

    //Pool configuration
    private final int maxPoolSize;
    private final int corePoolSize;
    private final long idleTimeout;
    private final long coreIdleTimeout;
    private final ThreadFactory threadFactory;

    public static Builder builder(final int maxPoolSize) {
        return new Builder(maxPoolSize);
    }

    public static final class Builder {

        private final int maxPoolSize;
        private int corePoolSize = 0;
        private long idleTimeout = -1;
        private long coreIdleTimeout = -1;
        private boolean startCore = false;
        private ThreadFactory threadFactory = null;

        private Builder(final int maxPoolSize) {
            Preconditions.checkArgument(maxPoolSize <= COUNT_MASK, "maxPoolSize can not be greater than " + COUNT_MASK);
            Preconditions.checkArgument(maxPoolSize > 0, "maxPoolSize must be greater than 0");
            this.maxPoolSize = maxPoolSize;
        }

        public Builder corePoolSize(final int corePoolSize) {
            Preconditions.checkArgument(maxPoolSize >= corePoolSize, "corePoolSize can not be greater than maxPoolSize");
            Preconditions.checkArgument(corePoolSize >= 0, "corePoolSize can not be less than 0");
            this.corePoolSize = corePoolSize;
            return this;
        }

        public Builder idleTimeout(final long timeout,
                                   final TimeUnit unit) {
            final long timeoutNs = timeout(timeout, unit);

            Preconditions.checkArgument(
                    coreIdleTimeout < 0 || timeoutNs <= coreIdleTimeout,
                    "coreIdleTimeout must be greater than or equal to idleTimeout"
            );

            this.idleTimeout = timeoutNs;

            return this;
        }

        public Builder coreIdleTimeout(final long timeout,
                                       final TimeUnit unit) {
            final long timeoutNs = timeout(timeout, unit);

            Preconditions.checkArgument(
                    idleTimeout < 0 || idleTimeout <= timeoutNs,
                    "coreIdleTimeout must be greater than or equal to idleTimeout"
            );

            this.coreIdleTimeout = timeoutNs;

            if (idleTimeout < 0) {
                idleTimeout = coreIdleTimeout;
            }

            return this;
        }

        public Builder threadFactory(final ThreadFactory threadFactory) {
            this.threadFactory = threadFactory;
            return this;
        }

        public Builder startCore(final boolean startCore) {
            this.startCore = startCore;
            return this;
        }

        public SaneThreadPool build() {
            if (threadFactory == null) {
                threadFactory = Executors.defaultThreadFactory();
            }

            return new SaneThreadPool(
                    maxPoolSize, corePoolSize, idleTimeout, coreIdleTimeout, threadFactory, startCore
            );
        }

        private long timeout(final long timeout,
                             final TimeUnit unit) {
            return timeout < 0 ? -1 : unit.toNanos(timeout);
        }
    }

    private SaneThreadPool(final int maxPoolSize,
                           final int corePoolSize,
                           final long idleTimeout,
                           final long coreIdleTimeout,
                           final ThreadFactory threadFactory,
                           final boolean startCore) {
        this.maxPoolSize = maxPoolSize;
        this.corePoolSize = corePoolSize;
        this.idleTimeout = idleTimeout;
        this.coreIdleTimeout = coreIdleTimeout;
        this.threadFactory = threadFactory;

        if (startCore) {
            //Manually assume we are running when we start the core threads
            updateContext(context.get(), RUNNING, corePoolSize);

            int i = 0;

            //Add the workers
            try {
                while (i < corePoolSize) {
                    createWorker();
                    i++;
                }
            } catch (Throwable t) {
                //If we failed to make all of our workers reset the state back to being stopped
                setState(STOPPED);

                //Try enqueuing shutdown messages for any workers that were created so they stop
                // if we can create any at all
                for (int j = 0; j < i; j++) {
                    queue.add(STOP);
                }

                throw t;
            }
        }
    }

    @Override
    public void shutdown() {
        //If we set the stopping bit
        if (setState(STOPPING)) {
            final int workerCount = workerCount(context.get());

            if (workerCount > 0) {
                //Add stop signals for all the current workers
                for (int i = 0; i < workerCount; i++) {
                    queue.add(STOP);
                }
            } else {
                //No current workers were running so we are shutdown
                setState(STOPPED);
            }
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        List<Runnable> tasks = Collections.emptyList();

        //If we moved to the stopped state
        if (setState(STOPPED)) {
            //Interrupt all the current workers who can be in any state resulting in them stopping
            for (final Worker worker : workers.keySet()) {
                worker.thread.interrupt();
            }

            //Then drain the queue and return the tasks that were in it at the moment
            tasks = new ArrayList<Runnable>();
            queue.drainTo(tasks);
        }

        return tasks;
    }

    @Override
    public boolean isShutdown() {
        //Since we don't do anything with the workers in RUNNING consider everything != RUNNING to be shutdown
        return !isInState(context.get(), RUNNING);
    }

    @Override
    public boolean isTerminated() {
        return context.get() == STOPPED;
    }

    @Override
    public boolean awaitTermination(final long timeout,
                                    final TimeUnit unit) throws InterruptedException {
        long timeoutNs = unit.toNanos(timeout);

        terminationLock.lock();

        try {
            //When the context state is changed from being await is notified when it is set to STOPPED
            while (timeoutNs > 0 && !isTerminated()) {
                timeoutNs = terminationCondition.awaitNanos(timeoutNs);
            }
        } finally {
            terminationLock.unlock();
        }

        return isTerminated();
    }

    @Override
    public void execute(final Runnable command) {
        //Throw an exception when enqueueing a command on a stopped executor as its not set to run
        if (isShutdown()) {
            throw new RejectedExecutionException("ThreadPool is shutdown");
        }

        //Enqueue the runnable to be run from a worker
        queue.add(command);

        //Possibly add a worker for this runnable
        addWorkerIfNeeded();

        //If the context was set to shutdown after we queued the option see if we can remove our command from the queue
        if (isShutdown() && queue.remove(command)) {
            throw new RejectedExecutionException("ThreadPool is shutdown");
        }
    }

    @Override
    public String toString() {
        final int current = context.get();

        return MoreObjects.toStringHelper(this)
                .add("state", stateString(current))
                .add("workerCount", workerCount(current))
                .toString();
    }

    public int workerCount() {
        return workerCount(context.get());
    }

    private String stateString(final int context) {
        switch (getState(context)) {
            case RUNNING:
                return "RUNNING";
            case STOPPING:
                return "STOPPING";
            case STOPPED:
                return "STOPPED";
        }

        return "UNKNOWN";
    }

    private void addWorkerIfNeeded() {
        //Worker are only needed when there is something to run
        if (!queue.isEmpty()) {
            //Check if we are able to add a new worker by incrementing the count
            if (incrementWorkerCount()) {
                //The count was reserved so start the worker
                try {
                    createWorker();
                } catch (Throwable t) {
                    //Revert the count back if we failed to create the worker
                    decrementWorkerCount(null);
                    throw t;
                }
            }
        }
    }

    private void createWorker() {
        final Worker worker = new Worker();

        workers.put(worker, true);

        try {
            worker.thread.start();
        } catch (Throwable t) {
            //Try to remove the no longer used worker
            workers.remove(worker);

            throw t;
        }
    }

    private boolean incrementWorkerCount() {
        int current;
        int workerCount;

        do {
            current = context.get();

            workerCount = workerCount(current);

            //Only run if we are still running and we are below the max pool size
            if (!isInState(current, RUNNING) || workerCount++ >= maxPoolSize) {
                return false;
            }
        } while (!updateContext(current, RUNNING, workerCount));

        return true;
    }

    /**
     * Sets the state as long as it moves further towards STOPPED.
     * <p/>
     * This means that a call to STOPPING from a STOPPED state will not occur.
     *
     * @param state The state to set to
     *
     * @return True if the state was changed, false otherwise
     */
    private boolean setState(final int state) {
        int current;

        do {
            current = context.get();

            final int currentState = getState(current);

            if (currentState <= state) {
                return false;
            }
        } while (!updateContext(current, state, workerCount(current)));

        return true;
    }

    private boolean updateContext(final int expect,
                                  final int state,
                                  final int workerCount) {
        final int update = state | workerCount;

        if (context.compareAndSet(expect, update)) {
            //If we changed the state to stopped be sure to notify blocked waiting threads
            if (update == STOPPED) {
                terminationLock.lock();

                try {
                    //Assume we might have multiple waiting so signal them all
                    terminationCondition.signalAll();
                } finally {
                    terminationLock.unlock();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean isInState(final int context,
                              final int state) {
        return getState(context) == state;
    }

    private int getState(final int context) {
        return context & STATE_MASK;
    }

    private int workerCount(final int context) {
        return context & COUNT_MASK;
    }

    private long idleTimeout(final int context) {
        return workerCount(context) > corePoolSize ? idleTimeout : coreIdleTimeout;
    }

    private boolean decrementWorkerCount(final Worker worker) throws IllegalStateException {
        //Get the time as the worker is being looked at so all workers are compared against the same time
        final long now = worker != null ? System.nanoTime() : -1;

        int current;
        int currentState;

        do {
            current = context.get();
            currentState = getState(current);

            if (worker != null) {
                final long timeout = idleTimeout(current);

                //If the worker is past the timeout of the ThreadPool based on when it last ran then do the decrement
                // otherwise this worker should continue to run.
                if (currentState != STOPPED && (timeout < 0 || worker.lastRunComplete + timeout > now)) {
                    return false;
                }
            }

            final int updatedCount = workerCount(current) - 1;

            if (updatedCount < 0) {
                throw new IllegalStateException("Worker count can not go below 0");
            }

            //If we are stopping mark when the last worker has stopped
            if (updatedCount == 0 && currentState == STOPPING) {
                currentState = STOPPED;
            }

            if (updateContext(current, currentState, updatedCount)) {
                break;
            }
        } while (true);

        return true;
    }

    private void workerMain(final Worker worker) {
        boolean timeout = false;

        try {
            while (getState(context.get()) > STOPPED) {
                try {
                    final Runnable task = getTask(worker);

                    if (task != null) {
                        task.run();

                        //Once the job has run be sure to update when it should be timed out
                        worker.lastRunComplete = System.nanoTime();
                    } else if (decrementWorkerCount(worker)) {
                        //If we were able to remove our count then this thread is going to stop running
                        //If not we failed to decrement because the idle timeout was not reached so continue looping
                        timeout = true;
                        break;
                    }
                } catch (InterruptedException ignored) {
                }
            }
        } finally {
            workers.remove(worker);

            //If we stopped running normally (ie. not a timeout) when we need to update the worker count
            //but if we timed out the count has already been decremented so don't do it again
            if (!timeout) {
                decrementWorkerCount(null);

                //Replace this worker if tasks are still waiting to be run
                addWorkerIfNeeded();
            }
        }

    }

    private Runnable getTask(final Worker worker) throws InterruptedException {
        Runnable task = queue.poll();

        //If we found a task on the fast take we know its good to return then
        if (task != null) {
            return task;
        }

        long timeout = idleTimeout(context.get());

        //If we can timeout wait up to the timeout for a task to run
        if (timeout > 0) {
            //Drain the timeout based on when the worker last ran something
            timeout = worker.lastRunComplete + timeout - System.nanoTime();

            if (timeout > 0) {
                task = queue.poll(timeout, TimeUnit.NANOSECONDS);
            }
        } else if (timeout < 0) {
            //If we can't timeout block until a task is found
            task = queue.take();
        }

        return task;
    }

    private final class Worker implements Runnable {

        //Use the worker method as the run method so this runnable can be passed along
        private final Thread thread = threadFactory.newThread(this);

        //Stores when the last job was run in nanosecond resolution so it can be time compared against the running time
        private long lastRunComplete = System.nanoTime();

        @Override
        public void run() {
            workerMain(this);
        }
    }

    //Queued once per worker on shutdown so each worker moves the pool to STOPPED
    private final Runnable STOP = new Runnable() {
        @Override
        public void run() {
            setState(STOPPED);
        }
    };
}
