/*
 * Runs work on a ScheduledThreadPoolExecutor whose threads come from a named
 * ExecutorThreadFactory. Runnables are wrapped in RuntimeExceptionCatchingRunnable before
 * scheduling, and the future the pool returns is recorded against the caller's own Runnable so
 * that remove() can find it from that Runnable. Callables go to the pool as given and are not
 * recorded.
 */
package com.quanoren.commons.concurrent;

import com.google.common.collect.MapMaker;
import com.quanoren.commons.util.logging.RISLogger;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class ScheduledExecutor extends AbstractExecutor {
  private final static RISLogger log = RISLogger.getLogger();

  private final ScheduledThreadPoolExecutor executor;
  // the executor queues its own task objects: remember them by the caller's Runnable while they are held
  private final Map<Runnable, ScheduledFuture<?>> scheduled = new MapMaker().weakValues().makeMap();

  public ScheduledExecutor(String name, int threads, ThreadGroup threadGroup) {
    super(name, threads);

    executor = createExecutor(name, threads, threadGroup);
  }

  @Override
  protected ThreadPoolExecutor getExecutor() {
    return executor;
  }

  public ScheduledFuture<?> schedule(Runnable command, final long delay, final TimeUnit unit) {
    return track(command, executor.schedule(new RuntimeExceptionCatchingRunnable(command), delay, unit));
  }

  public <T> ScheduledFuture<T> schedule(Callable<T> command, final long delay, final TimeUnit unit) {
    return executor.schedule(command, delay, unit);
  }

  public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, final long initialDelay, final long period, final TimeUnit unit) {
    return track(command, executor.scheduleAtFixedRate(new RuntimeExceptionCatchingRunnable(command), initialDelay, period, unit));
  }

  public boolean remove(final Runnable command) {
    ScheduledFuture<?> future = scheduled.remove(command);
    // The non-short-circuit | makes both steps run: cancel(false) marks the task cancelled without
    // interrupting a running one, and executor.remove takes the task object out of the work queue.
    // This works because the pool's futures are also Runnables. The result is true if either step
    // succeeded, and false when nothing was recorded for the Runnable.
    return future != null && (future.cancel(false) | executor.remove((Runnable) future));
  }

  private ScheduledFuture<?> track(Runnable command, ScheduledFuture<?> future) {
    scheduled.put(command, future);
    return future;
  }

  public ScheduledFuture<?> scheduleWithFixedDelay(final Runnable command, final long initialDelay, final long delay, final TimeUnit unit) {
    return track(command, executor.scheduleWithFixedDelay(new RuntimeExceptionCatchingRunnable(command), initialDelay, delay, unit));
  }

  private ScheduledThreadPoolExecutor createExecutor(String name, final int threadCount, final ThreadGroup threadGroup) {
    log.log(Level.WARNING, "Creating ScheduledExecutor: {0} with {1} threads", name, threadCount);
    // The first argument is the core thread count, so the pool keeps that many threads.
    return new ScheduledThreadPoolExecutor(threadCount, new ExecutorThreadFactory(name, threadGroup));
  }

  @Override
  protected Runnable wrapRunnable(final Runnable runnable) {
    // Wraps in the same way as the scheduling methods do.
    return new RuntimeExceptionCatchingRunnable(runnable);
  }
}
