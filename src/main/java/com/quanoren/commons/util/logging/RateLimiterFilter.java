/*
 * Rejects log records whose message pattern repeats faster than a configured rate. Rate limiting
 * applies only when the limit is positive, the record's level is at or below the configured
 * maximum, and the message is non-null. Such records are counted by a Governor kept per filter
 * instance and pattern in a shared Guava cache. Records over the limit are rejected and added to a
 * shared dropped counter, which is reported as a warning when a summary delay is configured.
 * Settings come from LogManager properties through LogManagerHelper.
 */
package com.quanoren.commons.util.logging;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.quanoren.commons.exception.Exceptions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class RateLimiterFilter implements Filter {

    private static RISLogger log;

    private static final String PROPERTY_BASE = RateLimiterFilter.class.getName() + ".";

    private static final String LIMIT_PROPERTY_NAME = PROPERTY_BASE + "limitPerSecond";

    private static final String RECALCULATE_PROPERTY_NAME = PROPERTY_BASE + "recalculateSecs";
    private static final String MAX_LIMIT_LEVEL = PROPERTY_BASE + "maxLimitLevel";
    private static final String MAX_LOGS_TRACKED = PROPERTY_BASE + "maxMessagesTracked";
    private static final String SUMMARY_LOG_DELAY = PROPERTY_BASE + "summaryLogSeconds";

    private static final AtomicInteger droppedMessages = new AtomicInteger();
    private static final long SUMMARY_LOG_DELAY_NANOS;

    private static final long RECALCULATE_AFTER_NANOS;
    private static volatile long lastLog = System.nanoTime();
    static {
        long recalculateAfterSecs = LogManagerHelper.getLongProperty(RECALCULATE_PROPERTY_NAME, 60);
        Preconditions.checkArgument(recalculateAfterSecs > 0);
        RECALCULATE_AFTER_NANOS = TimeUnit.SECONDS.toNanos(recalculateAfterSecs);
        // The default of -1 gives a negative delay, so summaries are off unless the property is
        // set.
        SUMMARY_LOG_DELAY_NANOS = TimeUnit.SECONDS.toNanos(LogManagerHelper.getLongProperty(SUMMARY_LOG_DELAY, -1));
    }

    private final int speedLimit;
    private final int maxLevelToLimit;
    private final long recalculateAfterNanos;

    private static final AtomicInteger instanceIds = new AtomicInteger();

    /**
     * Keeps the keys of different filter instances apart in the shared cache; the first filter
     * uses "0:" and the second "1:".
     */
    private final String keyPrefix = instanceIds.getAndIncrement() + ":";

    private final Callable<Governor> governorCreator = new Callable<Governor>() {

        @Override
        public Governor call() throws Exception {
            return new Governor();
        }

    };

    private static final Cache<String, Governor> cache;

    static {
        // A governor unused for longer than the recalculate period (60 seconds by default) is
        // dropped, so an idle message starts again with a count of zero.
        cache = CacheBuilder.newBuilder().expireAfterAccess(RECALCULATE_AFTER_NANOS, TimeUnit.NANOSECONDS)
                .maximumSize(LogManagerHelper.getIntProperty(MAX_LOGS_TRACKED, 1000)).build();
    }

    @VisibleForTesting
    static void invalidateCache() {
        cache.invalidateAll();
    }

    private static void logSummary(long now) {
        long origLastLog = lastLog;
        // The dropped counter is read and reset to zero in one atomic step, so drops counted after
        // that step appear in the next summary.
        if (SUMMARY_LOG_DELAY_NANOS > 0 && now - origLastLog > SUMMARY_LOG_DELAY_NANOS) {
            lastLog = now;
            int dropped = droppedMessages.getAndSet(0);
            if (dropped > 0) {
                log.log(Level.WARNING, "{0} messages dropped by rate limiter over the past {1}s",
                        new Object[] { dropped, TimeUnit.NANOSECONDS.toSeconds(now - origLastLog) });
            }
        }
    }

    /**
     * The default limit of -1 disables limiting, because shouldLimit requires a positive limit.
     */
    public RateLimiterFilter() {
        this(LogManagerHelper.getIntProperty(LIMIT_PROPERTY_NAME, -1), LogManagerHelper.getLevelProperty(
                MAX_LIMIT_LEVEL, Level.INFO), null);
    }

    public RateLimiterFilter(String speedLimit) {
        this(Integer.parseInt(speedLimit), Level.INFO, null);
    }

    public RateLimiterFilter(String speedLimit, String level) {
        this(Integer.parseInt(speedLimit), Level.parse(level), null);
    }

    @VisibleForTesting
    RateLimiterFilter(int speedLimit, Level level, Long recalculateAfterNanos) {
        if (log == null) {
            log = RISLogger.getLogger();
        }
        level = level == null ? Level.INFO : level;
        this.speedLimit = speedLimit;
        this.maxLevelToLimit = level.intValue();
        this.recalculateAfterNanos = recalculateAfterNanos == null ? RECALCULATE_AFTER_NANOS : recalculateAfterNanos;
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        try {
            // The key uses the raw message pattern, so records with the same pattern but different
            // parameters share one governor.
            return shouldLimit(record) ? cache.get(keyPrefix + record.getMessage(), governorCreator).shouldLog() : true;
        } catch (ExecutionException e) {
            Exceptions.unwrapUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    private boolean shouldLimit(LogRecord record) {
        // With the default maximum of INFO (800), records at INFO, CONFIG and FINE are limited,
        // while WARNING (900) and above always pass.
        return speedLimit > 0 && record.getLevel().intValue() <= maxLevelToLimit && record.getMessage() != null;
    }

    /**
     * The integer value counts the records accepted since time.
     */
    private class Governor extends AtomicInteger {

        private volatile long time = System.nanoTime();

        public boolean shouldLog() {
            long speed = speed();

            if (speed > speedLimit) {
                droppedMessages.getAndIncrement();
                return false;
            } else {
                getAndIncrement();
                return true;
            }
        }

        private long speed() {
            long now = System.nanoTime();
            long elapsed = now - time;
            int count;
            // Once the window is older than the recalculate period, the count is scaled down to
            // half that period. For example, with a 60 s period, 90 s elapsed and a count of 900,
            // elapsed becomes 30 s, the count becomes 900*30/90 = 300, and time moves to now minus
            // 30 s.
            if (elapsed > recalculateAfterNanos) {
                synchronized (this) {
                    elapsed = now - time;
                    if (elapsed > recalculateAfterNanos) {
                        long originalElapsed = elapsed;
                        elapsed = recalculateAfterNanos >> 1;
                        int expect;
                        // A compare-and-set loop is needed because shouldLog increments the count
                        // outside the lock.
                        do {
                            expect = get();
                            count = (int) ((expect * elapsed) / originalElapsed);
                        } while (!compareAndSet(expect, count));
                        time = now - elapsed;
                    } else {
                        count = get();
                    }
                }
            } else {
                count = get();
            }
            RateLimiterFilter.logSummary(now);
            long elapsedSecs = TimeUnit.NANOSECONDS.toSeconds(elapsed);
            // Within the first second the raw count is compared with the limit. After that the
            // count is divided by elapsed seconds plus one, e.g. 300 over 30 s gives 300/31 = 9.
            return elapsedSecs == 0 ? count : count / (elapsedSecs + 1);
        }
    }

}
