/*
 * Adapts a Runnable to both Runnable and Callable<Void>, and reports anything it throws to the
 * running thread's uncaught-exception handler instead of letting it escape, so call returns null
 * normally. Wrapping an existing wrapper returns that wrapper unchanged, and equality and hash
 * code follow the wrapped runnable.
 */
package com.quanoren.commons.concurrent;

import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;

public final class RunnableWrapper implements Runnable, Callable<Void> {
    private final Runnable runnable;

    public static Runnable createRunnable(Runnable runnable) throws NullPointerException {
        return create(runnable);
    }

    public static Callable<Void> createCallable(Runnable runnable) throws NullPointerException {
        return create(runnable);
    }

    public static RunnableWrapper create(Runnable runnable) throws NullPointerException {
        // A null argument throws NullPointerException here from getClass. The exact class check
        // avoids nesting one wrapper inside another.
        if (runnable.getClass() == RunnableWrapper.class)
            return (RunnableWrapper) runnable;
        else
            return new RunnableWrapper(runnable);
    }

    private RunnableWrapper(Runnable runnable) throws NullPointerException {
        this.runnable = Preconditions.checkNotNull(runnable);
    }

    @Override
    public Void call() {
        run();
        return null;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable e) {
            Thread thread = Thread.currentThread();
            // The throwable is handed off here instead of being rethrown, so a FutureTask running
            // this wrapper, as in ExecutorQueue, still completes normally.
            thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
        }
    }

    @Override
    public int hashCode() {
        return runnable.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (RunnableWrapper.class != obj.getClass()) {
            return false;
        }
        return runnable.equals(((RunnableWrapper) obj).runnable);
    }
}
