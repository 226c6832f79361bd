/*
 * Checks SimpleWorkQueue, SynchronousWorkQueue and LimitedWorkQueue. Each queue runs tasks it
 * accepts and refuses tasks after it is closed or shut down. The limited queue also refuses tasks
 * once it reaches its highwater. TracingThunk attaches the place where a task was enqueued to any
 * failure it throws. The class timeout stops a hung queue after 60 seconds.
 */
package com.quanoren.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class WorkQueuesTest {

    @Test
    void workQueuesRunWorkAndRefuseItAfterClose() throws Exception {
        AtomicInteger done = new AtomicInteger();
        SimpleWorkQueue queue = new SimpleWorkQueue("simple", 2, null);
        queue.start();
        for (int i = 0; i < 10; i++) {
            assertTrue(queue.enqueue(done::incrementAndGet));
        }
        // After close, enqueue returns false. The test expects join to return an empty result and
        // all ten tasks to have run.
        queue.close();
        assertFalse(queue.enqueue(done::incrementAndGet));
        assertTrue(queue.join(10_000).isEmpty());
        assertEquals(10, done.get());

        SynchronousWorkQueue inline = new SynchronousWorkQueue("inline");
        // The synchronous queue runs the task before enqueue returns, so the counter is already
        // 11.
        assertTrue(inline.enqueue(done::incrementAndGet));
        assertEquals(11, done.get());
        inline.shutdown();
        assertFalse(inline.enqueue(done::incrementAndGet));
        assertEquals(11, done.get());
    }

    @Test
    void aFailingTaskGetsTheBacktraceOfItsEnqueueAsCause() {
        IllegalStateException failure = new IllegalStateException("task");
        // The thunk rethrows the task's own exception object, with a cause whose message is
        // "enqueue".
        assertSame(failure, assertThrows(IllegalStateException.class, new TracingThunk(() -> {
            throw failure;
        })::doit));
        assertEquals("enqueue", failure.getCause().getMessage());
    }

    @Test
    void limitedWorkQueueRefusesAtItsHighwater() throws Exception {
        // The first task holds the worker until release is counted down, so later tasks can only
        // wait in the queue.
        LimitedWorkQueue queue = new LimitedWorkQueue("limited", 1, 2, 1, null);
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        queue.start();
        assertTrue(queue.enqueue(() -> {
            started.countDown();
            Uninterruptibles.awaitUninterruptibly(release);
        }));
        // Waiting until the first task has started means it is running rather than counted among
        // the queued tasks.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertTrue(queue.enqueue(() -> { }));
        assertTrue(queue.enqueue(() -> { }));
        // Two tasks are waiting, and the third is refused at the highwater.
        assertFalse(queue.enqueue(() -> { }));
        // Releasing the blocked task lets the two queued tasks run before join.
        release.countDown();
        queue.close();
        assertTrue(queue.join(10_000).isEmpty());
    }
}
