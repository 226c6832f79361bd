package com.quanoren.ensemble.metrics.registry;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.UniformReservoir;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanoren.ensemble.metrics.HciHistogram;
import com.quanoren.ensemble.sdk.model.DocumentField;
import com.quanoren.ensemble.sdk.model.DocumentFieldParser;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Custom job metrics. To summarize:
 * totalInput = totalUpdateRequests + totalDeleteRequests
 * totalOutput = totalUpdatesPerformed + totalDeletesPerformed
 * The total metrics are aggregated for the job, while the
 * pipeline/pipeline component metrics are aggregated for that part of the job.
 */
public class JobMetric implements Metric {
    /**
     * For setting most/least active component since every value is invalid
     * initially (a duration cannot be negative so -1 works).
     */
    private static final long UNSET = -1L;

    /** The sample size of each duration histogram. */
    private static final int RESERVOIR_SIZE = 100;

    private long totalUpdateRequests;
    private long totalUpdatesPerformed;
    private long totalDeleteRequests;
    private long totalDeletesPerformed;
    private long totalDropped;
    private long totalExpanded;    
    private long failureCount;
    private Counter totalRuntime;
    private Counter totalDuration;
    private String mostActiveName;
    private long mostActiveDuration = UNSET;
    private String leastActiveName;
    private long leastActiveDuration = UNSET;
    private long totalBytesRead;
    private Map<UUID, HciHistogram> durations;
    private Map<UUID, String> names;
    private Map<String, DocumentField> fields;
    private Map<String, Long> mimeTypes;
    private Map<String, Long> extensions;


    private List<String> statusMessages;  

    /**
     * Creates a new default JobMetric with all the aggregate metrics set to 0.
     */
    public JobMetric() {
        reset();
    }

    public void reset() {
        this.names = Maps.newHashMap();
        this.durations = Maps.newHashMap();
        this.fields = Maps.newHashMap();
        this.mimeTypes = Maps.newHashMap();
        this.extensions = Maps.newHashMap();
        this.totalDuration = new Counter();
        this.totalRuntime = new Counter();
        this.statusMessages = Lists.newArrayList();
        this.totalUpdateRequests = 0L;
        this.totalUpdatesPerformed = 0L;
        this.totalDeleteRequests = 0L;
        this.totalDeletesPerformed = 0L;
        this.totalDropped = 0L;
        this.totalExpanded = 0L;
        this.failureCount = 0L;
        this.totalBytesRead = 0L;
        this.mostActiveName = null;
        this.mostActiveDuration = UNSET;
        this.leastActiveName = null;
        this.leastActiveDuration = UNSET;
    }
    
    
    public void setDurations(Map<UUID, HciHistogram> srcDurations) {
        durations = Maps.newHashMap();
        for (Entry<UUID, HciHistogram> entry : srcDurations.entrySet()) {
            UUID uuid = entry.getKey();
            HciHistogram hist = new HciHistogram(new UniformReservoir(RESERVOIR_SIZE), entry.getValue());
            durations.put(uuid, hist);
        }
        
    }

    /**
     * Gets the total documents output from the ensemble job, i.e. the updates
     * and deletes performed.
     *
     * @return the total output documents
     */
    public long getTotalOutput() {
        return totalUpdatesPerformed + totalDeletesPerformed;
    }

    public long getTotalDropped() {
        return totalDropped;
    }

    public void setTotalDropped(long totalDropped) {
        this.totalDropped = totalDropped;
    }

    public long getTotalExpanded() {
        return totalExpanded;
    }

    public void setTotalExpanded(long totalExpanded) {
        this.totalExpanded = totalExpanded;
    }

    public long getTotalUpdateRequests() {
        return totalUpdateRequests;
    }

    public void setTotalUpdateRequests(long totalUpdateRequests) {
        this.totalUpdateRequests = totalUpdateRequests;
    }

    public long getTotalUpdatesPerformed() {
        return totalUpdatesPerformed;
    }

    public void setTotalUpdatesPerformed(long totalUpdatesPerformed) {
        this.totalUpdatesPerformed = totalUpdatesPerformed;
    }

    public long getTotalDeleteRequests() {
        return totalDeleteRequests;
    }

    public void setTotalDeleteRequests(long totalDeleteRequests) {
        this.totalDeleteRequests = totalDeleteRequests;
    }

    public long getTotalDeletesPerformed() {
        return totalDeletesPerformed;
    }

    public void setTotalDeletesPerformed(long totalDeletesPerformed) {
        this.totalDeletesPerformed = totalDeletesPerformed;
    }

    /**
     * Gets the total input documents handled by the Ensemble job, including
     * both update and delete operations.
     *
     * @return the total input documents
     */
    public long getTotalInput() {
        return totalUpdateRequests + totalDeleteRequests;
    }

    public long getFailureCount() {
        return failureCount;
    }

    /**
     * Sets the number of failures.
     *
     * @param failureCount The number of failures
     */
    public void setFailureCount(long failureCount) {
        this.failureCount = failureCount;
    }

    /**
     * Gets the total runtime.
     *
     * @return The total runtime
     */
    public long getTotalRuntime() {
        return totalRuntime.getCount();
    }

    /**
     * Adds to the total runtime.
     *
     * @param totalRuntime The runtime to add
     */
    public void addTotalRuntime(long totalRuntime) {
        this.totalRuntime.inc(totalRuntime);
    }


    /**
     * Gets the total duration (the sum of all durations).
     *
     * @return the totalDuration
     */
    public long getTotalDuration() {
        return totalDuration.getCount();
    }

    /**
     * Sets the total duration to the given value - <b>NOT</b> add it.
     *
     * @param totalDuration The duration to set (could include an aggregate of
     *                      several worker's durations)
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = new Counter();
        this.totalDuration.inc(totalDuration);
    }

    /**
     * Adds the duration of a component to the total.
     *
     * @param totalDuration The duration to add
     */
    public void addTotalDuration(long totalDuration) {
        this.totalDuration.inc(totalDuration);
    }

    public String getMostActiveName() {
        return mostActiveName;
    }

    public void setMostActiveName(String mostActiveName) {
        this.mostActiveName = mostActiveName;
    }

    public long getMostActiveDuration() {
        return mostActiveDuration;
    }

    public void setMostActiveDuration(long mostActiveDuration) {
        this.mostActiveDuration = mostActiveDuration;
    }

    public String getLeastActiveName() {
        return leastActiveName;
    }

    public void setLeastActiveName(String leastActiveName) {
        this.leastActiveName = leastActiveName;
    }

    public long getLeastActiveDuration() {
        return leastActiveDuration;
    }

    public void setLeastActiveDuration(long leastActiveDuration) {
        this.leastActiveDuration = leastActiveDuration;
    }

    public long getTotalBytesRead() {
        return totalBytesRead;
    }

    public void setTotalBytesRead(long totalBytesRead) {
        this.totalBytesRead = totalBytesRead;
    }
    
    /**
     * Returns a map representing durations for various components
     */
    public Map<UUID, HciHistogram> getDurations() {
        return Collections.unmodifiableMap(durations);
    }
    
    /**
     * Add duration for the entity with the given UUID
     */
    public void addDuration(UUID uuid, String name, long duration) {
        names.putIfAbsent(uuid, name);
        HciHistogram hist = durations.get(uuid);
        if (hist == null) {
            hist = new HciHistogram(new UniformReservoir(RESERVOIR_SIZE));
            HciHistogram newHist  = durations.putIfAbsent(uuid, hist);
            hist = newHist == null ? hist : newHist;
        }
        hist.update(duration);
    }
    
    public void updateMinMaxActivity() {
        for ( Entry<UUID, HciHistogram> curComponent : durations.entrySet() ) {
            HciHistogram hgram = curComponent.getValue();
            long totalTime = (long) (hgram.getSnapshot().getMean() * hgram.getCount());
            if ((mostActiveDuration == UNSET) || (totalTime > mostActiveDuration)) {
                mostActiveDuration = totalTime;
                mostActiveName = this.names.get(curComponent.getKey());
            }
            if ((leastActiveDuration == UNSET) || (totalTime < leastActiveDuration)) {
                leastActiveDuration = totalTime;
                leastActiveName = this.names.get(curComponent.getKey());
            }
        }
    }

    public Map<String, DocumentField> getFields() {
        return fields;
    }

    /**
     * Adds a collection of DocumentFields to the overall job metrics.
     *
     * @param fields The fields to add
     */
    public void addFields(Collection<DocumentField> fields) {
        for (DocumentField field : fields) {
            addField(field);
        }
    }

    public void setFields(Map<String, DocumentField> fields) {
        this.fields.clear();
        this.fields.putAll(fields);
    }

    /**
     * Adds the given DocumentField to the job metrics. Fields are stored by
     * their field name and any existing data is combined into the field.
     * If this is a new field it is merged with a copy of itself to get a
     * recommended type.
     * If the field already exists then it will contain both old and new data.
     * @see DocumentFieldParser#mergeAndRecommend(DocumentField, DocumentField)
     *
     * @param field The field to add
     */
    public void addField(DocumentField field) {
        String name = field.getName();
        DocumentField existingValue = fields.get(name);

        // A new field is merged with a copy of itself so the put below always applies.
        if (existingValue == null) {
            existingValue = DocumentField.builder(
                    field.getName(),
                    field.getType(),
                    field.getValues(),
                    null
            ).build();
        }
        fields.put(
                name,
                DocumentFieldParser.mergeAndRecommend(field, existingValue)
        );
    }

    public Map<String, Long> getMimeTypes() {
        return mimeTypes;
    }

    /**
     * Adds to the map of mimeTypes this job has classified.
     *
     * @param mimeTypes The mimeTypes to add
     */
    public void addMimeTypes(Map<String, Long> mimeTypes) {
        Long existingCount;
        for (Entry<String, Long> entry : mimeTypes.entrySet()) {
            existingCount = this.mimeTypes.get(entry.getKey());
            if (existingCount == null) {
                this.mimeTypes.put(entry.getKey(), entry.getValue());
            } else {
                this.mimeTypes.put(entry.getKey(), existingCount + entry.getValue());
            }
        }
    }

    /**
     * Sets exactly what mimeTypes this job has. This will delete the old
     * mimeTypes and load in the input.
     *
     * @param mimeTypes The mimeTypes
     */
    public void setMimeTypes(Map<String, Long> mimeTypes) {
        this.mimeTypes.clear();
        this.mimeTypes.putAll(mimeTypes);
    }
    
    public void addExtensions(Map<String, Long> extensions) {
        Long existingCount;
        for (Entry<String, Long> entry : extensions.entrySet()) {
            existingCount = this.extensions.get(entry.getKey());
            if (existingCount == null) {
                this.extensions.put(entry.getKey(), entry.getValue());
            } else {
                this.extensions.put(entry.getKey(), existingCount + entry.getValue());
            }
        }
    }
    
    /**
     * Sets exactly what extensions this job has. This will delete the old
     * extensions and load in the input.
     *
     * @param extensions The extensions
     */
    public void setExtensions(Map<String, Long> extensions) {
        this.extensions.clear();
        this.extensions.putAll(extensions);
    }
    
    public Map<String, Long> getExtensions() {
        return this.extensions;
    }

    public void addStatusMessage(String message) {
        statusMessages.add(message);
    }

    public void addStatusMessages(List<String> messages) {
        statusMessages.addAll(messages);
    }

    public void setStatusMessage(String message) {
        clearStatusMessages();
        addStatusMessage(message);
    }

    public void clearStatusMessages() {
        statusMessages.clear();
    }

    public List<String> getStatusMessages() {
        return statusMessages;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("totalInput", getTotalInput())
                .add("totalOutput", getTotalOutput())
                .add("totalDropped", totalDropped)
                .add("totalExpanded", totalExpanded)
                .add("totalUpdateRequests", totalUpdateRequests)
                .add("totalUpdatesPerformed", totalUpdatesPerformed)
                .add("totalDeleteRequests", totalDeleteRequests)
                .add("totalDeletesPerformed", totalDeletesPerformed)
                .add("failureCount", failureCount)
                .add("totalRuntime", totalRuntime.getCount())
                .add("totalDuration", totalDuration.getCount())
                .add("mostActiveName", mostActiveName)
                .add("mostActiveDuration", mostActiveDuration)
                .add("leastActiveName", leastActiveName)
                .add("fasterDuration", leastActiveDuration)
                .add("totalBytesRead", totalBytesRead)
                .add("durations", durations)
                .add("names", names)
                .add("fields", fields)
                .add("mimeTypes", mimeTypes)
                .add("extensions", extensions)
                .add("statusMessages", statusMessages)
                .toString();
    }
}
