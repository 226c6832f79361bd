/*
 * Tests the commons executors. It covers SaneThreadPool growth and idle shrink,
 * NonBlockingExecutor refusing work past its backlog, PriorityExecutor ordering queued jobs,
 * ExecutorQueue running tasks one at a time over a multi-thread executor, SingletonRunner merging
 * repeated runnables, and ScheduledExecutor removal. blocker builds a task that signals it has
 * started and then holds its thread until released. That lets tests fill workers before checking
 * counts or queues.
 */
package com.quanoren.commons.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class ExecutorsTest {

    /**
     * The wait is uninterruptible, so only the release latch ends it; tests count release down
     * before shutdown or waiting on results.
     */
    private static Runnable blocker(CountDownLatch started, CountDownLatch release) {
        return () -> {
            started.countDown();
            Uninterruptibles.awaitUninterruptibly(release);
        };
    }

    @Test
    void saneThreadPoolGrowsToItsMaximumAndShrinksWhenIdle() throws Exception {
        // At most two workers, each ending after 20 ms idle.
        SaneThreadPool pool = SaneThreadPool.builder(2).idleTimeout(20, TimeUnit.MILLISECONDS).build();
        // Only two tasks can be running at once, so started counts 2 while done counts all 3.
        CountDownLatch started = new CountDownLatch(2), release = new CountDownLatch(1), done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            Runnable task = blocker(started, release);
            pool.execute(() -> {
                task.run();
                done.countDown();
            });
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // The third task waits in the queue instead of getting a third worker.
        assertEquals(2, pool.workerCount());
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Polls for up to ten seconds until the idle timeout has retired both workers.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); pool.workerCount() > 0 && System.nanoTime() < end;) {
            Thread.sleep(5);
        }
        assertEquals(0, pool.workerCount());
        // A pool with no workers left still starts one for new work.
        assertEquals("again", pool.submit(() -> "again").get(10, TimeUnit.SECONDS));

        // a task that throws ends its worker; a new worker runs the task queued behind it
        SaneThreadPool single = SaneThreadPool.builder(1).build();
        // go holds the failing task on the only worker until the second task is queued behind it.
        CountDownLatch go = new CountDownLatch(1), after = new CountDownLatch(1);
        single.execute(() -> {
            Uninterruptibles.awaitUninterruptibly(go);
            throw new IllegalStateException("task fails");
        });
        single.execute(after::countDown);
        go.countDown();
        assertTrue(after.await(10, TimeUnit.SECONDS));
        single.shutdown();

        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // After shutdown, execute refuses new work with RejectedExecutionException.
        assertThrows(RejectedExecutionException.class, () -> pool.execute(() -> { }));
    }

    @Test
    void nonBlockingExecutorRefusesPastItsBacklog() throws Exception {
        NonBlockingExecutor executor = new NonBlockingExecutor("nonblocking", 1, 1, null);
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        try {
            // The first task takes the single running slot.
            assertTrue(executor.execute(blocker(started, release)));
            assertTrue(started.await(10, TimeUnit.SECONDS));
            assertTrue(executor.execute(() -> { }));
            // With one task running and one queued, the next is refused by a false return, neither
            // thrown nor blocked.
            assertFalse(executor.execute(() -> { }));
            // No backlog room is left.
            assertEquals(0, executor.getBlockingQueueRemaining());
        } finally {
            release.countDown();
            executor.shutdownNow();
        }
    }

    /**
     * Job records its priority when it runs; compareTo orders lower priorities first.
     */
    static final class Job implements Callable<Integer>, Comparable<Job> {
        final int priority;
        final List<Integer> ran;
        final Runnable body;

        Job(int priority, List<Integer> ran, Runnable body) {
            this.priority = priority;
            this.ran = ran;
            this.body = body;
        }

        @Override
        public Integer call() {
            body.run();
            ran.add(priority);
            return priority;
        }

        @Override
        public int compareTo(Job o) {
            return Integer.compare(priority, o.priority);
        }
    }

    @Test
    void priorityExecutorRunsQueuedWorkByPriority() throws Exception {
        PriorityExecutor<Job, Integer> executor = new PriorityExecutor<>(1);
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        // Job 0 holds the single thread, so the later jobs queue and are ordered by priority
        // instead of submission.
        executor.submit(new Job(0, ran, blocker(started, release)));
        assertTrue(started.await(10, TimeUnit.SECONDS));
        List<Future<Integer>> futures = new ArrayList<>();
        for (int p : new int[] { 3, 1, 2 }) {
            futures.add(executor.submit(new Job(p, ran, () -> { })));
        }
        release.countDown();
        for (Future<Integer> f : futures) {
            f.get(10, TimeUnit.SECONDS);
        }
        // Submitted as 3, 1, 2 but run as 1, 2, 3.
        assertEquals(List.of(0, 1, 2, 3), ran);
    }

    @Test
    void executorQueueRunsInOrderOneAtATime() throws Exception {
        // Four threads, so any overlap between queued tasks would be possible if ExecutorQueue did
        // not serialise them.
        ScheduledExecutor executor = new ScheduledExecutor("queue", 4, null);
        try {
            ExecutorQueue queue = new ExecutorQueue(executor);
            List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
            AtomicInteger running = new AtomicInteger(), overlap = new AtomicInteger();
            Future<Integer> last = null;
            for (int i = 0; i < 50; i++) {
                final int n = i;
                last = queue.add(() -> {
                    // overlap counts each time a task starts while another queued task is still
                    // running.
                    if (running.incrementAndGet() > 1) {
                        overlap.incrementAndGet();
                    }
                    ran.add(n);
                    running.decrementAndGet();
                    return n;
                });
            }
            // Getting 49 from the last future shows the whole list has run, since tasks finish in
            // order.
            assertEquals(49, last.get(10, TimeUnit.SECONDS));
            assertEquals(IntStream.range(0, 50).boxed().toList(), ran);
            assertEquals(0, overlap.get());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    void singletonRunnerRunsAQueuedDuplicateOnce() throws Exception {
        Queue<Runnable> pending = new ArrayDeque<>();
        // The executor only queues the worker runnable, so the test decides when it runs.
        SingletonRunner runner = new SingletonRunner((Executor) pending::add, false, true);
        List<String> ran = new ArrayList<>();
        Runnable a = () -> ran.add("a"), b = () -> ran.add("b");

        Future<Void> first = runner.run(a, b);
        // a is already pending, so the same future is returned and no new worker is queued.
        Future<Void> duplicate = runner.run(a);
        // The failing runnable joins the same pending worker, as the size check shows, but gets
        // its own future.
        Future<Void> failing = runner.run(() -> {
            throw new IllegalStateException("boom");
        });
        assertSame(first, duplicate);
        assertEquals(1, pending.size());
        pending.poll().run();

        // a ran once though it was submitted twice.
        assertEquals(List.of("a", "b"), ran);
        assertNull(first.get());
        // Only the failing runnable's future carries its exception; first still completed
        // normally.
        assertEquals("boom", assertThrows(ExecutionException.class, failing::get).getCause().getMessage());

        // an executor that runs the worker on the calling thread runs each runnable at once
        ran.clear();
        // Here run executes each runnable before returning, so the future is already done.
        assertNull(new SingletonRunner((Executor) Runnable::run, false, true).run(a, b).get(1, TimeUnit.SECONDS));
        assertEquals(List.of("a", "b"), ran);
    }

    @Test
    void scheduledExecutorRemovesWhatWasScheduled() {
        ScheduledExecutor executor = new ScheduledExecutor("scheduled", 1, null);
        try {
            Runnable once = () -> { }, periodic = () -> { };
            // Both tasks are an hour away, so neither runs during the test.
            executor.schedule(once, 1, TimeUnit.HOURS);
            executor.scheduleAtFixedRate(periodic, 1, 1, TimeUnit.HOURS);
            // remove takes the original runnable, returning true the first time and false once it
            // is gone.
            assertTrue(executor.remove(once));
            assertFalse(executor.remove(once));
            assertTrue(executor.remove(periodic));
            // After both removals, the underlying executor's queue is empty.
            assertEquals(0, executor.getExecutor().getQueue().size());
        } finally {
            executor.shutdownNow();
        }
    }
}
