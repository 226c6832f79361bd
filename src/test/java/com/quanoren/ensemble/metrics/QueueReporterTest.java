/*
 * Drives the metrics reporter against an in-memory queue, a dynamic proxy that records each
 * message added to one fixed topic and notes when close is called. The first test registers a
 * JobMetric in Metrics, then checks the task record, one histogram record per stage, and the extra
 * report sent on close. The second test builds a QueueReporter directly to check name prefixing
 * and the metric filter. It also shows that the filter applies to standard metrics while the job
 * metric is still sent.
 */
package com.quanoren.ensemble.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanoren.ensemble.metrics.registry.JobMetric;
import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.queue.QueueTopic;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class QueueReporterTest {

    /**
     * A non-synchronous topic named "metrics"; the proxy checks by identity that every message
     * goes to this exact object.
     */
    private final QueueTopic topic = new QueueTopic() {
        public String getTopic() {
            return "metrics";
        }

        public boolean isSync() {
            return false;
        }
    };
    /**
     * JUnit creates a new test instance per method, so sent and closed start empty in each test.
     */
    private final List<String> sent = new ArrayList<>();
    private boolean closed;

    /** An in-memory queue as the host would hand in: keeps what is added to our topic. */
    private final QueuePlugin queue = (QueuePlugin) Proxy.newProxyInstance(QueuePlugin.class.getClassLoader(),
            new Class<?>[] {QueuePlugin.class}, (proxy, method, args) -> {
                // For add, the first argument is the topic and the third is the message text,
                // which is recorded in call order; the return value is the list's add result.
                if (method.getName().equals("add")) {
                    assertSame(topic, args[0]);
                    return sent.add((String) args[2]);
                }
                // Any other method returns null, which suits void methods such as close; |= keeps
                // closed true once set.
                closed |= method.getName().equals("close");
                return null;
            });

    private static JsonObject fields(String json) {
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("fieldMap");
    }

    /** Job: the metrics registry reports a job's totals and each stage's durations to the queue. */
    @Test
    void publishesJobAndHistogramRecords() {
        JobMetric job = new JobMetric();
        job.setTotalUpdateRequests(5);
        job.setFailureCount(1);
        UUID parse = UUID.randomUUID();
        // The same stage UUID gets 10 and 30, so parse totals 40 against 5 for index, which makes
        // parse the most active and index the least active stage.
        job.addDuration(parse, "parse", 10);
        job.addDuration(parse, "parse", 30);
        job.addDuration(UUID.randomUUID(), "index", 5);
        job.updateMinMaxActivity();

        // Metrics is given suppliers for the topic and the queue, which are called when reporting.
        Metrics metrics = new Metrics(() -> topic, () -> queue);
        try {
            metrics.getMetrics().register("task-1", job);
            metrics.report();
            // One TASK record plus one HISTOGRAM per stage: 1 + 2 = 3.
            assertEquals(3, sent.size());
            JsonObject task = fields(sent.get(0));
            assertEquals("TASK", task.get("type").getAsString());
            assertEquals("task-1", task.get("name").getAsString());
            assertEquals("5", task.get("updateRequests").getAsString());
            assertEquals("1", task.get("failures").getAsString());
            assertEquals("parse", task.get("most_active").getAsString());
            assertEquals("40", task.get("most_active_duration").getAsString());
            assertEquals("index", task.get("least_active").getAsString());
            // The two histogram records may come in either order, so the parse record is picked by
            // its sub_id.
            JsonObject histogram = fields(sent.get(1)).get("sub_id").getAsString().equals(parse.toString())
                    ? fields(sent.get(1)) : fields(sent.get(2));
            assertEquals("HISTOGRAM", histogram.get("type").getAsString());
            assertEquals("task-1", histogram.get("name").getAsString());
            // count and max come from the two parse durations, 10 and 30.
            assertEquals("2", histogram.get("count").getAsString());
            assertEquals("30", histogram.get("max").getAsString());
        } finally {
            // close reports once more, adding another three messages, and then closes the queue.
            metrics.close();
        }
        assertEquals(6, sent.size()); // one final report, before the queue is closed
        assertTrue(closed);
    }

    @Test
    void standardMetricsPassTheFilterAndJobMetricsAlwaysGo() {
        MetricRegistry registry = new MetricRegistry();
        registry.counter("docs").inc(3);
        registry.counter("skipped").inc();
        registry.register("job", new JobMetric());
        // The filter admits only "docs", so "skipped" is not sent, and the prefix shows up in the
        // counter's name but not in the job record's name.
        QueueReporter.forRegistry(registry).prefix("hci").filter((name, metric) -> name.equals("docs"))
                .rateUnit(TimeUnit.SECONDS).durationUnit(TimeUnit.MILLISECONDS).queue(() -> queue).topic(() -> topic)
                .build().report();
        // The counter comes first, then the job record, which is sent even though the filter
        // rejects the name "job".
        assertEquals(2, sent.size());
        JsonObject counter = JsonParser.parseString(sent.get(0)).getAsJsonObject();
        assertEquals("COUNTER", counter.get("type").getAsString());
        assertEquals("hci.docs", counter.get("name").getAsString());
        assertEquals(3, counter.get("count").getAsLong());
        assertEquals("job", fields(sent.get(1)).get("name").getAsString());
    }
}
