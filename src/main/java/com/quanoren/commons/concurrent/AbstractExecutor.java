package com.quanoren.commons.concurrent;

import com.quanoren.commons.util.logging.RISLogger;

import java.security.AccessControlException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

public abstract class AbstractExecutor {
    private static final RISLogger log = RISLogger.getLogger();
    protected final String name;
    protected final int threads;

    protected AbstractExecutor(String name, int threads) {
        this.name = name;
        this.threads = threads;
    }

    /* Sends the supplied runnable to the executor's queue
     * @param r
     * @return true if the task was successfully queued, false otherwise.
     */
    public boolean execute(Runnable r) {
        try {
            getExecutor().execute(wrapRunnable(r));
            return true;
        } catch (RejectedExecutionException e) {
            log.log(Level.WARNING, "Discarded {0} on executor {1} with {2} threads", r, name, threads);
            return false;
        }
    }

    public long getCompletedTaskCount() {
        return getExecutor().getCompletedTaskCount();
    }

    public long getTaskCount() {
        return getExecutor().getTaskCount();
    }

    public boolean isShutdown() {
        return getExecutor().isShutdown();
    }

    public List<Runnable> shutdownNow() {
        // Under some security scenarios, this can throw, so catch it.
        try {
            return getExecutor().shutdownNow();
        } catch (AccessControlException e) {
            log.log(Level.WARNING, "Exception caught on executor shutdown", e);
            return Collections.emptyList();
        }
    }

    /* The executor can be replaced at run time. If the implementation requires dynamic replacement,
     * the implementer should override and return the new executor.
     * @return the contained executor
     */
    protected abstract ThreadPoolExecutor getExecutor();

    /* Allows the implementation to modify the runnable just prior to execution. The default will
     * just return the runnable given.
     * @param runnable
     * @return the wrapped runnable
     */
    protected Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }
}
