package com.quanoren.commons.concurrent;

import com.quanoren.commons.exception.Exceptions;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ExecutorQueue {
    private interface ExecutorSubmitter {
        Future<?> submit(Runnable r);
    }

    private final ExecutorSubmitter submitter;
    private final Object lock = new Object();
    private Future<?> future;
    private final Queue<FutureTask<?>> queue = new LinkedList<>();

    public ExecutorQueue(final ScheduledExecutor executor) {
        submitter = new ExecutorSubmitter() {
            @Override
            public Future<?> submit(Runnable r) {
                // Scheduling with no delay runs the task as soon as possible.
                return executor.schedule(r, 0, TimeUnit.NANOSECONDS);
            }
        };
    }

    public ExecutorQueue(final ExecutorService executor) {
        submitter = new ExecutorSubmitter() {
            @Override
            public Future<?> submit(Runnable r) {
                return executor.submit(r);
            }
        };
    }

    /* Adds the specified callable to the queue and immediately begins processing of the queue if
     * it is not already running. This method is thread-safe and will return immediately after the
     * callable has been added to the queue.
     * @param callable
     * @return Future representing the eventual return
     */
    public <R> Future<R> add(Callable<R> callable) {
        FutureTask<R> futureTask = new FutureTask<>(callable);
        return add(futureTask);
    }

    /* Converts the given runnable into a callable and adds it to the queue. It will be processed
     * by the queue in the same fashion as a callable.
     * @param runnable
     */
    public void add(Runnable runnable) {
        add(RunnableWrapper.createCallable(runnable));
    }

    /* Adds the specified runnable to the queue and immediately begins processing of the queue if
     * it is not already running. This method is thread-safe and will return immediately after the
     * runnable has been added to the queue.
     * @param runnable
     * @param returnValue The expected value upon completion of the task
     * @return Future representing the eventual completion of the runnable
     */
    public <R> Future<R> add(Runnable runnable, R returnValue) {
        final FutureTask<R> futureTask = new FutureTask<>(runnable, returnValue);
        return add(futureTask);
    }

    /* Waits until the currently running tasks are complete.
     * @throws InterruptedException
     */
    public void waitUntilDone() throws InterruptedException {
        Future<?> f;
        synchronized (lock) {
            f = future;
        }
        if (f != null) {
            try {
                f.get();
            } catch (ExecutionException e) {
                Exceptions.unwrapUnchecked(e);
            }
        }
    }

    private <R> FutureTask<R> add(final FutureTask<R> futureTask) {
        synchronized (lock) {
            if (future == null) {
                future = submitter.submit(new Runnable() {
                    @Override
                    public void run() {
                        FutureTask<?> ft = futureTask;
                        while (ft != null) {
                            if (!ft.isCancelled()) {
                                ft.run();
                            }
                            ft = next();
                        }
                    }
                });
            } else {
                queue.add(futureTask);
            }
        }
        return futureTask;
    }

    private FutureTask<?> next() {
        synchronized (lock) {
            FutureTask<?> next = queue.poll();
            if (next == null) {
                future = null;
            }
            return next;
        }
    }
}
