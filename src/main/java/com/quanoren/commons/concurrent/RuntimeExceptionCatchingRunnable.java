package com.quanoren.commons.concurrent;

import com.quanoren.commons.util.logging.RISLogger;

import java.util.logging.Level;

/* This class wraps another runnable and catches and logs exceptions that the
 * wrapped runnable might throw, then exits the process.
 *
 */
public class RuntimeExceptionCatchingRunnable implements Runnable {

    private static final RISLogger log = RISLogger.getLogger();

    private final Runnable wrapped;

    public RuntimeExceptionCatchingRunnable(Runnable wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void run() {
        try {
            wrapped.run();
        } catch (Throwable ex) {
            // at this point just crashing
            log.log(Level.SEVERE, "{0} caught in execution!", ex, ex.getClass().getSimpleName());
            System.exit(1);
        }
    }
}
