/*
 * Publishes the registry's metrics as JSON messages to a queue topic on each scheduled or forced
 * report. The standard gauges, counters, histograms, meters and timers go through the five-map
 * report, where each is wrapped in a small model object that sendRecord serializes. JobMetric
 * entries are then found by scanning the registry, and each is sent as one task record plus one
 * histogram record per duration. The queue plugin and topic are Lazy and resolved on every send,
 * and close sends a final report before closing the queue.
 */
package com.quanoren.ensemble.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Snapshot;
import com.google.common.collect.Lists;
import com.quanoren.ensemble.logging.HdsLogger;
import com.quanoren.ensemble.metrics.model.HistogramMetric;
import com.quanoren.ensemble.metrics.model.TaskMetric;
import com.quanoren.ensemble.metrics.registry.JobMetric;
import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.queue.QueueTopic;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import dagger.Lazy;

import java.util.Map;
import java.util.SortedMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * ScheduledReporter's start() schedules report() on its own executor, and its filter decides which
 * standard metrics reach the five-map report.
 */
public class QueueReporter extends ScheduledReporter {

    private final static Logger log = HdsLogger.getLogger();

    private final MetricRegistry registry;
    private final String prefix;
    /**
     * get() is first called at the first send, so the plugin is not obtained before then.
     */
    private final Lazy<QueuePlugin> queue;
    private final Lazy<QueueTopic> topic;

    private QueueReporter(MetricRegistry registry, String prefix, MetricFilter filter, TimeUnit rateUnit, TimeUnit durationUnit, Lazy<QueuePlugin> queue, Lazy<QueueTopic> topic) {
        super(registry, "queue-reporter", filter, rateUnit, durationUnit);
        this.registry = registry;
        this.prefix = prefix;
        this.queue = queue;
        this.topic = topic;
    }

    public static Builder forRegistry(MetricRegistry registry) {
        return new Builder(registry);
    }

    /**
     * Collects the settings for the reporter; rateUnit and durationUnit must be set, because the
     * superclass constructor derives its conversion factors and unit names from them.
     */
    public static class Builder {

        private final MetricRegistry registry;
        private String prefix;
        private MetricFilter filter;
        private TimeUnit rateUnit;
        private TimeUnit durationUnit;
        private Lazy<QueuePlugin> queue;
        private Lazy<QueueTopic> topic;

        public Builder(MetricRegistry registry) {
            this.registry = registry;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder filter(MetricFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder rateUnit(TimeUnit rateUnit) {
            this.rateUnit = rateUnit;
            return this;
        }

        public Builder durationUnit(TimeUnit durationUnit) {
            this.durationUnit = durationUnit;
            return this;
        }

        public Builder queue(Lazy<QueuePlugin> queue) {
            this.queue = queue;
            return this;
        }

        public Builder topic(Lazy<QueueTopic> topic) {
            this.topic = topic;
            return this;
        }

        public QueueReporter build() {
            // A missing filter becomes MetricFilter.ALL, so every standard metric is reported.
            filter = filter == null ? MetricFilter.ALL : filter;
            return new QueueReporter(registry, prefix, filter, rateUnit, durationUnit, queue, topic);
        }
    }

    @Override
    public void close() {
        // super.close stops the scheduled executor and, as the reporter is started, sends one
        // final report before the queue plugin is closed.
        super.close();
        queue.get().close();
    }

    @Override
    public void report() {
        // The superclass gathers the filtered gauges, counters, histograms, meters and timers and
        // passes them to the five-map report below.
        super.report();
        // Scans the whole registry rather than the filtered maps, so every JobMetric is sent
        // regardless of the filter.
        for (Map.Entry<String, Metric> m : registry.getMetrics().entrySet()) {
            // job metrics are not covered by the standard report and are sent separately
            if (JobMetric.class.isInstance(m.getValue())) {
                report(m.getKey(), (JobMetric) m.getValue());
            }
        }
    }

    @Override
    public void report(SortedMap<String, Gauge> gauges,
                       SortedMap<String, Counter> counters,
                       SortedMap<String, Histogram> histograms,
                       SortedMap<String, Meter> meters,
                       SortedMap<String, com.codahale.metrics.Timer> timers) {

        // Each metric is sent as its own record, one queue add per entry, in the order gauges,
        // counters, histograms, meters, timers.
        for (Map.Entry<String, Gauge> gauge : gauges.entrySet()) {
            GaugeModel model = new GaugeModel(gauge.getKey(), gauge.getValue());
            sendRecord(model);
        }

        for (Map.Entry<String, Counter> counter : counters.entrySet()) {
            CounterModel model = new CounterModel(counter.getKey(), counter.getValue());
            sendRecord(model);
        }

        for (Map.Entry<String, Histogram> histogram : histograms.entrySet()) {
            // Registry histograms carry no groupId, and their values are sent raw, without the
            // duration conversion applied to timers.
            HistogramModel model = new HistogramModel(null, histogram.getKey(), histogram.getValue());
            sendRecord(model);
        }

        for (Map.Entry<String, Meter> meter : meters.entrySet()) {
            MeterModel model = new MeterModel(meter.getKey(), meter.getValue());
            sendRecord(model);
        }

        for (Map.Entry<String, com.codahale.metrics.Timer> timer : timers.entrySet()) {
            TimerModel model = new TimerModel(timer.getKey(), timer.getValue());
            sendRecord(model);
        }
    }

    /**
     * Sends one TaskMetric record built from the job's totals, using the registry name as both
     * name and taskId, then one HistogramMetric per getDurations entry; a job with three duration
     * histograms therefore produces four messages, the task record first.
     */
    private void report(String name, JobMetric metric) {

        TaskMetric model = TaskMetric.builder()
                .failures(metric.getFailureCount())
                .dropped(metric.getTotalDropped())
                .expanded(metric.getTotalExpanded())
                .updateRequests(metric.getTotalUpdateRequests())
                .updatesPerformed(metric.getTotalUpdatesPerformed())
                .deleteRequests(metric.getTotalDeleteRequests())
                .deletesPerformed(metric.getTotalDeletesPerformed())
                .runtime(metric.getTotalRuntime())
                .duration(metric.getTotalDuration())
                .mostActive(metric.getMostActiveName())
                .mostActiveDuration(metric.getMostActiveDuration())
                .leastActive(metric.getLeastActiveName())
                .leastActiveDuration(metric.getLeastActiveDuration())
                .fields(Lists.newArrayList(metric.getFields().values()))
                .mimeTypes(metric.getMimeTypes())
                .extensions(metric.getExtensions())
                .statusMessages(metric.getStatusMessages())
                .bytesRead(metric.getTotalBytesRead())
                .name(name)
                .taskId(name).build();

        queue.get().add(topic.get(), null, model.toJson());

        // Each duration histogram is keyed by a UUID and is reported with the job's name as its
        // group.
        metric.getDurations().forEach((uuid, hist) -> report(name, uuid, hist));
    }

    /**
     * The count is the HciHistogram's own update count, while min, max, mean and the percentiles
     * all come from a single snapshot, so they describe the same set of sampled values.
     */
    private void report(String groupId, UUID subId, HciHistogram histogram) {

        final Snapshot snapshot = histogram.getSnapshot();

        HistogramMetric model = HistogramMetric.builder()
                .name(groupId)
                .subId(subId.toString())
                .count(histogram.getCount())
                .max(snapshot.getMax())
                .min(snapshot.getMin())
                .mean(snapshot.getMean())
                .median(snapshot.getMedian())
                .stddev(snapshot.getStdDev())
                .p75(snapshot.get75thPercentile())
                .p95(snapshot.get95thPercentile())
                .p98(snapshot.get98thPercentile())
                .p99(snapshot.get99thPercentile())
                .p999(snapshot.get999thPercentile()).build();

        queue.get().add(topic.get(), null, model.toJson());
    }

    /**
     * Joins the configured prefix and the name with a dot through MetricRegistry.name, which skips
     * a null or empty part; prefix "hci" and name "jobs" give "hci.jobs", while a null prefix
     * leaves "jobs".
     */
    private String getPrefix(String name) {
        return MetricRegistry.name(prefix, name);
    }

    /**
     * Serializes the model through EnsembleGsonHelper and adds the resulting JSON to the topic;
     * the queue plugin and topic are resolved again on each call.
     */
    private void sendRecord(Model model) {
        String json = EnsembleGsonHelper.toJson(model);
        queue.get().add(topic.get(), null, json);
    }

    /**
     * The model classes are inner rather than static, so subclasses can call the enclosing
     * reporter's getPrefix, convertRate, convertDuration and unit getters while they are built;
     * type holds a fixed tag per subclass, such as COUNTER or TIMER.
     */
    private class Model {
        // Base model class to share properties
        private final String type;
        private final String name;

        public Model(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private class CounterModel extends Model {
        private long count;

        private CounterModel(String name, Counter counter) {
            super("COUNTER", getPrefix(name));
            this.count = counter.getCount();
        }
    }

    private class GaugeModel extends Model {
        private final String value;

        private GaugeModel(String name, Gauge<?> gauge) {
            super("GAUGE", getPrefix(name));
            // The gauge value is stored as its toString text, so numeric and non-numeric gauges
            // both serialize as strings; a gauge returning null leaves the value null.
            final Object raw = gauge.getValue();
            this.value = raw == null ? null : raw.toString();
        }
    }

    private class MeterModel extends Model {
        private final long count;
        private final double mean_rate;
        private final double m1;
        private final double m5;
        private final double m15;
        private final String rate_unit;

        /**
         * convertRate multiplies the per-second rate by the configured unit's length in seconds.
         * With SECONDS, as Metrics configures, a mean of 4.2 events per second is sent as 4.2 and
         * rate_unit is "second"; with MINUTES it would be sent as 252.
         */
        public MeterModel(String name, Meter meter) {
            super("METER", getPrefix(name));
            this.count = meter.getCount();
            this.mean_rate = convertRate(meter.getMeanRate());
            this.m1 = convertRate(meter.getOneMinuteRate());
            this.m5 = convertRate(meter.getFiveMinuteRate());
            this.m15 = convertRate(meter.getFifteenMinuteRate());
            this.rate_unit = getRateUnit();
        }
    }

    private class HistogramModel extends Model {
        private final String groupId;
        private final long count;
        private final long min;
        private final long max;
        private final double mean;
        private final double median;
        private final double stdDev;
        private final double p75;
        private final double p95;
        private final double p98;
        private final double p99;
        private final double p999;

        /**
         * Values are copied from one snapshot without conversion, so they stay in whatever unit
         * the histogram was updated with, unlike TimerModel.
         */
        public HistogramModel(String groupId, String name, Histogram histogram) {
            super("HISTOGRAM", getPrefix(name));
            this.groupId = groupId;
            final Snapshot shot = histogram.getSnapshot();
            this.count = histogram.getCount();
            this.max = shot.getMax();
            this.min = shot.getMin();
            this.mean = shot.getMean();
            this.median = shot.getMedian();
            this.stdDev = shot.getStdDev();
            this.p75 = shot.get75thPercentile();
            this.p95 = shot.get95thPercentile();
            this.p98 = shot.get98thPercentile();
            this.p99 = shot.get99thPercentile();
            this.p999 = shot.get999thPercentile();
        }
    }

    private class TimerModel extends Model {
        private final long count;
        private final double max;
        private final double min;
        private final double mean;
        private final double median;
        private final double stdDev;
        private final double p75;
        private final double p95;
        private final double p98;
        private final double p99;
        private final double p999;
        private final double mean_rate;
        private final double m1;
        private final double m5;
        private final double m15;
        private final String rate_unit;
        private final String duration_unit;

        /**
         * Timer snapshots hold nanoseconds, and convertDuration divides by the configured unit's
         * length in nanoseconds. With MILLISECONDS, a p99 of 2,500,000 ns is sent as 2.5 and
         * duration_unit is "milliseconds".
         */
        public TimerModel(String name, com.codahale.metrics.Timer timer) {
            super("TIMER", getPrefix(name));

            final Snapshot shot = timer.getSnapshot();

            this.count = timer.getCount();
            this.max = convertDuration(shot.getMax());
            this.min = convertDuration(shot.getMin());
            this.mean = convertDuration(shot.getMean());
            this.median = convertDuration(shot.getMedian());
            this.stdDev = convertDuration(shot.getStdDev());
            this.p75 = convertDuration(shot.get75thPercentile());
            this.p95 = convertDuration(shot.get95thPercentile());
            this.p98 = convertDuration(shot.get98thPercentile());
            this.p99 = convertDuration(shot.get99thPercentile());
            this.p999 = convertDuration(shot.get999thPercentile());

            this.mean_rate = convertRate(timer.getMeanRate());
            this.m1 = convertRate(timer.getOneMinuteRate());
            this.m5 = convertRate(timer.getFiveMinuteRate());
            this.m15 = convertRate(timer.getFifteenMinuteRate());

            this.rate_unit = getRateUnit();
            this.duration_unit = getDurationUnit();
        }
    }
}
