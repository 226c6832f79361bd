/*
 * Runs submitted Runnables one at a time on the given Executor. Requests wait in an
 * insertion-ordered map keyed by their base runnable. While the map is non-empty, one drain task
 * on the executor pulls entries off in order, and a repeat request for a key that is still waiting
 * merges its extras into the existing entry instead of queuing it twice. Each entry is a future:
 * it succeeds after its runnable and all of its extras (queued as entries of their own after it
 * finishes) have succeeded, and its failure spreads to those extras. FutureRunnable offers the
 * same flow as a handle that is created first and submitted later by calling run().
 */
package com.quanoren.commons.concurrent;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.quanoren.commons.util.logging.RISLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * SingletonRunner executes runnable in a single threaded manner.
 * </p>
 * It queue's commands when requested to be run and will pull them off when a thread becomes available.
 * </p>
 * If a command is requested to be enqueued and that command is already queued the operation will merge
 * any new extra runnables that where requested to be run.
 * </p>
 * Duplicate commands are detected by their base runnable, compared with equals() and hashCode().
 */
public final class SingletonRunner {

    private final static RISLogger log = RISLogger.getLogger();

    private final static Runnable[] EMPTY = new Runnable[0];

    private final Executor executor;
    private final boolean callUncaughtExceptionHandler;
    private final boolean failFuture;

    /**
     * Guarded by the runnables monitor. Whenever it is false the map is empty, because next()
     * clears it only on an empty map and the rejection path removes the one entry it added.
     */
    private boolean isRunning = false;
    /**
     * Keyed by baseRunnable, so a wrapper and the runnable it wraps share one slot. Iteration
     * order is insertion order, which makes next() FIFO.
     */
    private final Map<Runnable, QueuedRunnable> runnables = new LinkedHashMap<Runnable, QueuedRunnable>();

    /**
     * Build an {@link SingletonRunner} with the default settings.
     *
     * @param executor Executor to run the tasks in
     */
    public SingletonRunner(final AbstractExecutor executor) {
        this(executor, true, true);
    }

    /**
     * @param executor                    Executor to run the tasks in
     * @param callUncaughtExceptionHandler If true a runnable that throws an exception has the uncaught exception handler called on the thread it ran on
     * @param failFuture                  If true a runnable throwing an exception will fail all future listeners given for the runnable
     */
    public SingletonRunner(final AbstractExecutor executor,
                           final boolean callUncaughtExceptionHandler,
                           final boolean failFuture) {
        this(new Executor() {
            @Override
            public void execute(final Runnable command) {
                // Turns a false return into the RejectedExecutionException that run() catches and
                // rolls back on.
                if (!executor.execute(command)) {
                    throw new RejectedExecutionException();
                }
            }
        }, callUncaughtExceptionHandler, failFuture);
    }

    /**
     * Build an {@link SingletonRunner} with the default settings.
     *
     * @param executor Executor to run the tasks in
     */
    public SingletonRunner(final Executor executor) {
        this(executor, true, true);
    }

    /**
     * @param executor                    Executor to run the tasks in
     * @param callUncaughtExceptionHandler If true a runnable that throws an exception has the uncaught exception handler called on the thread it ran on
     * @param failFuture                  If true a runnable throwing an exception will fail all future listeners given for the runnable
     */
    public SingletonRunner(final Executor executor,
                           final boolean callUncaughtExceptionHandler,
                           final boolean failFuture) {
        this.executor = executor;
        this.callUncaughtExceptionHandler = callUncaughtExceptionHandler;
        this.failFuture = failFuture;
    }

    /**
     * Run a runnable on the singleton thread.
     *
     * @param runnable Runnable to run
     *
     * @return Future representing the runnable result
     */
    public Future<Void> run(final Runnable runnable) {
        return run(runnable, EMPTY);
    }

    /**
     * Run a runnable on the singleton thread.
     *
     * @param runnable       Runnable to run
     * @param extraRunnables Runnables to run after the initial runnable was run. If failFuture is set they are not run when the initial one failed.
     *
     * @return Future representing the runnable result
     */
    public Future<Void> run(final Runnable runnable, final Runnable... extraRunnables) {
        try {
            return run(runnable, handleExtrasArray(extraRunnables));
        } catch (final RejectedExecutionException e) {
            // A rejection is returned as an already-failed future rather than thrown; a null
            // runnable or extra still throws.
            return Futures.immediateFailedFuture(e);
        }
    }

    private QueuedRunnable run(final Runnable runnable, final Collection<Runnable> extraRunnables) {
        Preconditions.checkNotNull(runnable);

        final QueuedRunnable result;

        synchronized (runnables) {
            result = enqueue(runnable, extraRunnables);

            // Only a request made while idle starts a drain task. Later requests rely on the
            // current loop, which cannot miss them because it clears isRunning under this same
            // lock only when it finds the map empty.
            if (!isRunning) {
                isRunning = true;

                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs every queued entry in turn on one executor thread, and ends
                            // only when next() finds the map empty.
                            for (QueuedRunnable queued = next(); queued != null; queued = next()) {
                                queued.run();
                            }
                        }
                    });
                } catch (final RejectedExecutionException e) {
                    isRunning = false;
                    // The map held nothing else while idle, so removing this key leaves it empty
                    // again, consistent with isRunning being false.
                    runnables.remove(baseRunnable(runnable));
                    log.log(Level.WARNING, "Failed execute runnable: {0}", e, runnable);
                    throw e;
                }
            }
        }

        return result;
    }

    public FutureRunnable asFutureRunnable(final Runnable runnable) {
        return asFutureRunnable(runnable, EMPTY);
    }

    public FutureRunnable asFutureRunnable(final Runnable runnable, final Runnable... extraRunnables) {
        return asFutureRunnable(runnable, handleExtrasArray(extraRunnables));
    }

    private FutureRunnableImpl asFutureRunnable(final Runnable runnable, final List<Runnable> extraRunnables) {
        final FutureRunnableImpl result;

        // An exact class match means the handle is reused and the new extras are merged into it;
        // this throws IllegalStateException if its run() was already called.
        if (runnable.getClass() == FutureRunnableImpl.class) {
            result = (FutureRunnableImpl) runnable;
            result.mergeInExtras(extraRunnables);
        } else {
            result = new FutureRunnableImpl(runnable, extraRunnables);
        }

        return result;
    }

    private QueuedRunnable next() {
        QueuedRunnable next = null;

        synchronized (runnables) {
            if (runnables.isEmpty()) {
                isRunning = false;
            } else {
                final Iterator<QueuedRunnable> i = runnables.values().iterator();
                next = i.next();
                // Once an entry is taken off here, a later request for the same key creates a new
                // entry instead of merging into this one.
                i.remove();
            }
        }

        return next;
    }

    private QueuedRunnable enqueue(final Runnable runnable, final Collection<Runnable> extraRunnables) {
        final Runnable key = baseRunnable(runnable);

        final QueuedRunnable result;

        // Reentrant when reached from run(); afterExecution also calls this, from the thread
        // running the entry.
        synchronized (runnables) {
            QueuedRunnable value = runnables.get(key);

            if (value == null) {
                value = new QueuedRunnable(runnable, extraRunnables);

                runnables.put(key, value);
            } else {
                // The existing entry is returned, so every caller for that key shares one future.
                mergeInNewExtras(value.extraRunnables, extraRunnables);
            }

            result = value;
        }

        return result;
    }

    /**
     * Adds each new extra whose base runnable is not already present, keeping order; for example,
     * current [A] plus new [A, B] gives [A, B]. When the current list is empty everything is
     * copied, so duplicates within newExtras survive.
     */
    private void mergeInNewExtras(final Collection<Runnable> currentExtras, final Collection<Runnable> newExtras) {
        if (!newExtras.isEmpty()) {
            if (currentExtras.isEmpty()) {
                for (final Runnable extra : newExtras) {
                    currentExtras.add(extra);
                }
            } else {
                for (final Runnable extra : newExtras) {
                    boolean absent = true;

                    for (final Runnable current : currentExtras) {
                        if (baseRunnable(extra).equals(baseRunnable(current))) {
                            absent = false;
                            break;
                        }
                    }

                    if (absent) {
                        currentExtras.add(extra);
                    }
                }
            }
        }
    }

    private List<Runnable> handleExtrasArray(final Runnable[] extras) {
        // A null array gives an empty list, but a null element fails with NullPointerException.
        final List<Runnable> list = new ArrayList<Runnable>(extras == null ? 0 : extras.length);

        if (extras != null && extras.length > 0) {
            for (final Runnable extra : extras) {
                Preconditions.checkNotNull(extra, "Extra runnable can not be null");

                list.add(extra);
            }
        }

        return list;
    }

    private Runnable baseRunnable(final Runnable runnable) {
        return runnable instanceof RunnableAndExtras ? ((RunnableAndExtras) runnable).runnable : runnable;
    }

    /**
     * Shared future for queued entries and deferred handles. It holds the base runnable and its
     * extras, plus queuedRunnables, the queue entries created for them once they are queued.
     */
    private abstract class RunnableAndExtras extends AbstractFuture<Void> {
        protected final Runnable runnable;
        protected final Collection<Runnable> extraRunnables;

        protected volatile Collection<QueuedRunnable> queuedRunnables = null;

        public RunnableAndExtras(Runnable runnable, Collection<Runnable> extraRunnables) {
            this.runnable = runnable;
            this.extraRunnables = extraRunnables;
        }

        //We synchronize on this to prevent iterating over queuedRunnables at the same time as calling set()
        @Override
        protected synchronized boolean setException(final Throwable throwable) {
            // super.setException is true only on the first completion, so the spread below happens
            // once. Until entries exist the raw extras are failed (only those that are futures
            // themselves); after that, the queued entries are failed.
            if (super.setException(throwable)) {
                setException(runnable, throwable);

                if (queuedRunnables == null) {
                    for (final Runnable runnable : extraRunnables) {
                        setException(runnable, throwable);
                    }
                } else {
                    for (final QueuedRunnable qr : queuedRunnables) {
                        qr.setException(throwable);
                    }
                }

                return true;
            }

            return false;
        }

        private void setException(Runnable runnable, final Throwable throwable) {
            if (runnable instanceof RunnableAndExtras) {
                ((RunnableAndExtras) runnable).setException(throwable);
            }
        }

        /**
         * Runs from listeners on an already completed future, so get() returns at once. Success is
         * copied only when completed allows it, while failures, cancellation included, are always
         * copied, with ExecutionException unwrapped to its cause.
         */
        protected void inheritResult(final Future<Void> future,
                                     final Completed completed) {

            if (isDone()) {
                return;
            }

            try {
                future.get();

                if (completed.isCompleted()) {
                    set(null);
                }
            } catch (final ExecutionException e) {
                setException(e.getCause());
            } catch (final Throwable t) {
                setException(t);
            }
        }
    }

    private final class QueuedRunnable extends RunnableAndExtras {
        public QueuedRunnable(Runnable runnable, Collection<Runnable> extraRunnables) {
            super(runnable, extraRunnables);
        }

        /**
         * Skips entries that already finished, for example ones failed by a parent. When the
         * runnable is a deferred handle, running it only submits its inner work, so the extras
         * wait for the handle's listener. NEVER_COMPLTED lets only a failure through, and
         * afterExecution then runs only if the handle did not fail.
         */
        private void run() {
            if (isDone()) {
                return;
            }

            try {
                runnable.run();

                if (runnable.getClass() == FutureRunnableImpl.class) {
                    final FutureRunnableImpl fri = (FutureRunnableImpl) runnable;

                    fri.addListener(new Runnable() {
                        @Override
                        public void run() {
                            inheritResult(fri, NEVER_COMPLTED);

                            if (!isDone()) {
                                afterExecution();
                            }
                        }
                    }, MoreExecutors.directExecutor());
                } else {
                    afterExecution();
                }
            } catch (Throwable t) {
                // With failFuture the entry and its extras fail. Otherwise the error is treated as
                // completion and the extras are queued as usual.
                if (failFuture) {
                    setException(t);
                } else {
                    afterExecution();
                }

                if (callUncaughtExceptionHandler) {
                    final Thread thread = Thread.currentThread();
                    // The error is reported but not rethrown, so the drain loop goes on to the
                    // next entry.
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
                }
            }
        }

        private void afterExecution() {
            if (extraRunnables.isEmpty()) {
                set(null);
            } else {
                // Counts down once per finished extra. With two extras, the first success leaves 1
                // (not complete) and the second leaves 0, which sets this future; any extra's
                // failure fails it at once.
                final AtomicInteger atomicInteger = new AtomicInteger(extraRunnables.size());

                final Completed completed = new Completed() {
                    @Override
                    public boolean isCompleted() {
                        final int value = atomicInteger.decrementAndGet();

                        // Reaching below zero means more completions were reported than there are
                        // extras.
                        if (value < 0) {
                            throw new IllegalStateException();
                        }

                        return value == 0;
                    }
                };

                // The extra check of isDone skips queuing if this future failed in the meantime.
                // Holding this monitor keeps setException from running while queuedRunnables is
                // only partly filled.
                if (!extraRunnables.isEmpty() && !isDone()) {
                    synchronized (QueuedRunnable.this) {
                        queuedRunnables = new ArrayList<QueuedRunnable>(extraRunnables.size());

                        for (final Runnable r : extraRunnables) {
                            // Queued with no extras of its own. If an equal runnable is already
                            // waiting, the existing entry is returned and listened to.
                            final QueuedRunnable qr = enqueue(r, new ArrayList<Runnable>());
                            queuedRunnables.add(qr);
                            qr.addListener(new Runnable() {
                                @Override
                                public void run() {
                                    inheritResult(qr, completed);
                                }
                            }, MoreExecutors.directExecutor());
                        }
                    }
                }
            }
        }
    }

    /**
     * Deferred handle: extras may be merged until run() is called, and run() may be called only
     * once. The handle completes when the queue entry it submits does.
     */
    private final class FutureRunnableImpl extends RunnableAndExtras implements FutureRunnable {

        private boolean alreadyRan = false;

        private FutureRunnableImpl(Runnable runnable, List<Runnable> extraRunnables) {
            super(runnable, extraRunnables);
        }

        @Override
        public void run() {
            synchronized (this) {
                checkAlreadyRun();

                alreadyRan = true;
            }

            final QueuedRunnable qr;

            synchronized (this) {
                // A handle that was already failed, through its parent's setException, submits
                // nothing.
                if (isDone()) {
                    return;
                }

                try {
                    // A rejection fails this handle instead of throwing to the caller of run().
                    qr = SingletonRunner.this.run(runnable, extraRunnables);
                } catch (final RejectedExecutionException e) {
                    setException(e);
                    return;
                }
                // Lets a later failure of this handle reach the entry it submitted.
                queuedRunnables = Collections.singleton(qr);
            }

            qr.addListener(new Runnable() {
                @Override
                public void run() {
                    // The handle takes the entry's outcome directly, and that entry already waits
                    // for its own extras.
                    inheritResult(qr, ALWAYS_COMPLTED);
                }
            }, MoreExecutors.directExecutor());
        }

        private synchronized void mergeInExtras(final List<Runnable> newExtras) {
            checkAlreadyRun();

            mergeInNewExtras(extraRunnables, newExtras);
        }

        private void checkAlreadyRun() {
            if (alreadyRan) {
                throw new IllegalStateException("Run already invoked.");
            }
        }
    }

    /**
     * Lets inheritResult copy a success straight away.
     */
    private final static Completed ALWAYS_COMPLTED = new Completed() {
        @Override
        public boolean isCompleted() {
            return true;
        }
    };

    /**
     * Lets inheritResult copy only failures, leaving success to be set elsewhere.
     */
    private final static Completed NEVER_COMPLTED = new Completed() {
        @Override
        public boolean isCompleted() {
            return false;
        }
    };

    interface Completed {
        boolean isCompleted();
    }

    public static interface FutureRunnable extends Runnable, Future<Void> {
        /**
         * Throws IllegalStateException when called a second time.
         */
        void run() throws IllegalStateException;
    }

}
