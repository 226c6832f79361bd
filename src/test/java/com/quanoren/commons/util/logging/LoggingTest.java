/*
 * Exercises three logging pieces through what they produce. RISLogger's typed `log` overloads are
 * captured by an in-memory handler. FileHandler is pointed at a directory that does not exist yet,
 * and its files are read back by the level after the last dot in each name. FilteringLogManager
 * reads a properties text whose filter settings must reach loggers added afterwards. The file and
 * manager tests also touch shared static state (`FileHandler.init`, a system property), so the
 * order of `init`, `publish` and `rollLogFiles`, and of setting and clearing the property, matters
 * there.
 */
package com.quanoren.commons.util.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest {

    @Test
    void risLoggerOverloadsBuildTheRecord() {
        RISLogger log = new RISLogger("test.ris");
        List<LogRecord> records = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        // Without this, records would also go to the parent loggers' handlers; the test only wants
        // what its own handler captures.
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        // Keeps each published record and its source class name in two lists; `flush` and `close`
        // have nothing to release.
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
                sources.add(record.getSourceClassName());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        IOException failure = new IOException("io");
        // The overloads take `long`, `String`, `boolean` or a `Throwable` plus arguments, and each
        // must end up as the record's parameter array in call order, e.g. `{3L, "x"}`.
        log.log(Level.INFO, "{0} of {1}", 3L, "x");
        // The `Throwable` placed before the argument must become the record's thrown value, not a
        // parameter, so the parameters hold only `42L`.
        log.log(Level.WARNING, "failed after {0}", failure, 42L);
        log.log(Level.SEVERE, "flags {0} {1}", true, false);
        // `FINE` is below the `INFO` level set above, so only three records reach the handler.
        log.log(Level.FINE, "below the level {0}", 1);

        assertEquals(3, records.size());
        assertArrayEquals(new Object[] { 3L, "x" }, records.get(0).getParameters());
        assertSame(failure, records.get(1).getThrown());
        assertArrayEquals(new Object[] { 42L }, records.get(1).getParameters());
        assertArrayEquals(new Object[] { true, false }, records.get(2).getParameters());
        // The source class must be the caller, this test class, rather than the logger class
        // itself.
        assertEquals(getClass().getName(), sources.get(0));
    }

    @Test
    void fileHandlerWritesOneFilePerLevelUnderANewDirectory(@TempDir Path tmp) throws Exception {
        // Two directory levels below the temp directory are missing; publishing must create them.
        Path dir = tmp.resolve("new/logs");
        FileHandler.init("7", "jvmtest", dir.toString());
        FileHandler handler = new FileHandler();
        handler.publish(new LogRecord(Level.INFO, "an info line"));
        handler.publish(new LogRecord(Level.WARNING, "a warning line"));
        // The files are listed only after rolling; the checks below expect exactly one file per
        // level that was published.
        FileHandler.rollLogFiles();

        Map<String, String> byLevel = new TreeMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                // The text after the last dot of a file name is the map key, e.g. a name ending in
                // `.WARNING` gives `WARNING`; `TreeMap` sorts the keys so the list comparison does
                // not depend on listing order.
                byLevel.put(name.substring(name.lastIndexOf('.') + 1), Files.readString(f, StandardCharsets.UTF_8));
            }
        }
        assertEquals(List.of("INFO", "WARNING"), new ArrayList<>(byLevel.keySet()));
        assertTrue(byLevel.get("INFO").contains("an info line"));
        // Each level has its own file, so the `INFO` file must not hold the warning.
        assertFalse(byLevel.get("INFO").contains("a warning line"));
        assertTrue(byLevel.get("WARNING").contains("a warning line"));
    }

    @Test
    void filteringLogManagerAppliesAConfiguredRateLimiter() throws Exception {
        FilteringLogManager manager = new FilteringLogManager();
        // Sets a filter class and its arguments for `flm.test`; the argument is a `${...}`
        // reference to a system property, and the `quiet` child opts out of inheriting the filter.
        manager.readConfiguration(new ByteArrayInputStream(String.join("\n",
                "flm.test.filter=" + RateLimiterFilter.class.getName(),
                "flm.test.filterArguments=${flm.test.limit}",
                "flm.test.quiet.inheritFilter=false").getBytes(StandardCharsets.UTF_8)));
        RISLogger parent = new RISLogger("flm.test"), child = new RISLogger("flm.test.child"),
                quiet = new RISLogger("flm.test.quiet");
        // The property exists only while the loggers are added and is cleared in `finally`, so the
        // reference must be resolved during `addLogger`, and later tests never see it.
        System.setProperty("flm.test.limit", "2");
        try {
            manager.addLogger(parent);
            manager.addLogger(child);
            manager.addLogger(quiet);
        } finally {
            System.clearProperty("flm.test.limit");
        }

        Filter filter = parent.getFilter();
        assertTrue(filter instanceof RateLimiterFilter);
        // The child gets the very same instance, so parent and child share one count of repeats.
        assertSame(filter, child.getFilter());
        // `inheritFilter=false` leaves the logger with no filter at all.
        assertNull(quiet.getFilter());

        // a message and two repeats pass; records above INFO are never limited
        LogRecord repeated = new LogRecord(Level.INFO, "repeated " + System.nanoTime());
        // With the limit resolved to 2, one first pass plus two repeats makes 3 out of ten calls;
        // `System.nanoTime` makes the message unlike any other record this filter has seen.
        assertEquals(3, IntStream.range(0, 10).filter(i -> filter.isLoggable(repeated)).count());
        LogRecord warning = new LogRecord(Level.WARNING, "warning " + System.nanoTime());
        // All ten calls pass for `WARNING`.
        assertEquals(10, IntStream.range(0, 10).filter(i -> filter.isLoggable(warning)).count());
    }
}
