/*
 * Runs tasks on a fixed pool of threads fed by a bounded queue, so submitting never waits. When
 * the backlog is full the pool rejects the task, and AbstractExecutor.execute logs it and returns
 * false. The queue also records the largest size it has seen, reported next to its remaining
 * capacity for monitoring.
 */
package com.quanoren.commons.concurrent;

import com.quanoren.commons.util.logging.RISLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class NonBlockingExecutor extends AbstractExecutor {
    private static final RISLogger log = RISLogger.getLogger();
    private final ThreadPoolExecutor executor;
    private MonitoredLinkedBlockingQueue<Runnable> blockingQueue;

    public NonBlockingExecutor(String name, int threads, int backlog, ThreadGroup threadGroup) {
        super(name, threads);
        // createExecutor also assigns blockingQueue, so the two accessors below rely on this call
        // running in the constructor.
        this.executor = createExecutor(name, threads, backlog, threadGroup);
    }

    public long getBlockingQueueRemaining() {
        return blockingQueue.remainingCapacity();
    }

    public long getHighWaterMark() {
        return blockingQueue.highWater();
    }

    private ThreadPoolExecutor createExecutor(String name, int threadCount, int backlog, ThreadGroup threadGroup) {
        log.log(Level.WARNING, "Creating NonBlockingExecutor: {0} with {1} threads and {2} backlog", name, threadCount,
                backlog);
        blockingQueue = new MonitoredLinkedBlockingQueue<Runnable>(backlog);
        // Core and maximum size are both threadCount, so the pool never grows past it and extra
        // tasks wait in the queue. With no rejection handler given, the default one throws
        // RejectedExecutionException once the queue and all threads are full.
        return new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.SECONDS, blockingQueue,
                new ExecutorThreadFactory(name, threadGroup));
    }

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static class MonitoredLinkedBlockingQueue<V> extends LinkedBlockingQueue<V> {

        /**
         * Guarded by this queue's own monitor, which is separate from the locks
         * LinkedBlockingQueue uses internally.
         */
        int maxSize = 0;

        public MonitoredLinkedBlockingQueue(int backlog) {
            super(backlog);
        }

        @Override
        public boolean offer(V e) {
            boolean bool = super.offer(e);
            updateHighwater();
            return bool;
        }

        @Override
        public boolean offer(V e, long timeout, TimeUnit unit) throws InterruptedException {
            boolean bool = super.offer(e, timeout, unit);
            updateHighwater();
            return bool;
        }

        @Override
        public void put(V e) throws InterruptedException {
            super.put(e);
            updateHighwater();
        }

        private synchronized void updateHighwater() {
            // The size is read after each insert, so it is the peak seen at insert time, sampled
            // even after a refused offer; removals never update it.
            int newSize = this.size();
            if (newSize > maxSize) {
                maxSize = newSize;
            }
        }

        public synchronized int highWater() {
            return maxSize;
        }
    }
}
