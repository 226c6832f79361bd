/*
 * Last-resort handler for uncaught throwables: it logs the failing thread and throwable, waits ten
 * seconds, then ends the JVM with status 1.
 */
package com.quanoren.ensemble.util.exception;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{
	private static final Logger log = LoggerFactory
			.getLogger(EnsUncaughtExceptionHandler.class);
	private static final long SLEEP = TimeUnit.SECONDS.toMillis(10);
	@Override
	public void uncaughtException(Thread t, final Throwable e) {
		// If the logger itself fails, fall back to stderr.
		try {
			log.error(String.format("Uncaught exception from %s.  Shutting down in 10 seconds.",t),e);
		} catch (final Throwable se) {
			// Reached only when logging itself throws, so both messages go to stderr.
			System.err.println(e.getMessage());
			System.err.println(se.getMessage());
		} finally {
			// Sleep for 10 seconds before shutting down
			try {
				// An interrupt ends the wait early, and shutdown still proceeds.
				Thread.sleep(SLEEP);
			} catch (InterruptedException e1) {
			}
			// Errors use halt, which skips shutdown hooks; other throwables use exit, which runs
			// them.
			if (e instanceof Error)
			{
				Runtime.getRuntime().halt(1);
			}
			else
			{
				System.exit(1);
			}
		}
	}
}
