/*
 * Owns the single shared metric registry and drives two scheduled reporters over it. An SLF4J log
 * reporter runs every five minutes, and a QueueReporter publishes to the injected metrics queue
 * and topic every thirty seconds.
 */
package com.quanoren.ensemble.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Slf4jReporter;
import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.queue.QueueTopic;

import dagger.Lazy;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.LoggerFactory;

@Singleton
public class Metrics {

    public static final String INDEX_PLUGIN = "com.quanoren.ensemble.plugins.elastic.elasticIndex";

    public static final String METRIC_PREFIX = "metric-";
    public static final String METRIC_TASKS_INDEX = METRIC_PREFIX + "tasks";
    public static final String METRIC_INDEXES_ALL = METRIC_PREFIX + "*";

    private final MetricRegistry metrics = new MetricRegistry();
    private final Slf4jReporter reporter = Slf4jReporter.forRegistry(metrics).outputTo(LoggerFactory.getLogger("com.quanoren.ensemble.metrics")).withLoggingLevel(Slf4jReporter.LoggingLevel.INFO).convertRatesTo(TimeUnit.SECONDS).convertDurationsTo(TimeUnit.MILLISECONDS).build();

    private final QueueReporter queueRep;

    @Inject
    public Metrics(@Named("metricsTopic") Lazy<QueueTopic> topic, @Named("metricsQueue") Lazy<QueuePlugin> queuePlugin) {
        // Both reporters start scheduling here, so reporting begins as soon as the singleton is
        // built; the Lazy queue and topic are resolved only when QueueReporter first sends.
        reporter.start(5, TimeUnit.MINUTES);
        queueRep = QueueReporter.forRegistry(metrics).rateUnit(TimeUnit.SECONDS).durationUnit(TimeUnit.MILLISECONDS).queue(queuePlugin).topic(topic).build();
        queueRep.start(30, TimeUnit.SECONDS);
    }

    public MetricRegistry getMetrics() {
        return metrics;
    }

    public void report() {
        reporter.report();
        queueRep.report();
    }

    /**
     * Stops both schedulers; the queue reporter also sends one last report and closes its queue
     * plugin.
     */
    public void close() {
        reporter.close();
        queueRep.close();
    }
}
