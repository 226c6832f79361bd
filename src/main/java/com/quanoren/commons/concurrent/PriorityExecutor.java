/*
 * Runs callables on a fixed pool and, among the tasks waiting in its unbounded priority queue,
 * starts the one whose callable compares lowest. Submission goes through newTaskFor, which wraps
 * each callable in a task that compares by that callable, so the queue orders tasks by C's natural
 * ordering.
 */
package com.quanoren.commons.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor<C extends Callable<V> & Comparable<C>, V> {

    private final PriorityExecutor<C, V>.PriorityThreadPoolExecutor executor;

    public PriorityExecutor(int poolSize) {
        executor = new PriorityThreadPoolExecutor(poolSize);
    }

    public Future<V> submit(C callable) {
        return executor.submit(callable);
    }

    private class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
        PriorityThreadPoolExecutor(int poolSize) {
            // A task submitted while fewer than poolSize threads exist starts on a new thread
            // directly, so ordering applies only to tasks that wait in the queue. Tasks with equal
            // priority are taken in no fixed order.
            super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            // Runnable submissions are refused because they carry no comparable callable to order
            // by.
            throw new UnsupportedOperationException();
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            // The cast holds because submit only passes values of type C into the pool.
            return (RunnableFuture<T>) new NaturalOrderFutureTask((C) callable);
        }
    }

    private class NaturalOrderFutureTask extends FutureTask<V> implements Comparable<NaturalOrderFutureTask> {
        private final C callable;

        NaturalOrderFutureTask(C callable) {
            super(callable);
            if (callable == null) {
                throw new NullPointerException("Null callable");
            }
            this.callable = callable;
        }

        @Override
        public int compareTo(NaturalOrderFutureTask another) {
            if (this == another) {
                return 0;
            } else if (another == null) {
                return -1;
            } else {
                // Delegates to the callables, so the lowest callable sits at the head of the
                // queue.
                return callable.compareTo(another.callable);
            }
        }
    }
}
