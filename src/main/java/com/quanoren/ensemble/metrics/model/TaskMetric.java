/*
 * Models per-task processing statistics as an immutable metric, storing counters, durations, the
 * most and least active names, and JSON-encoded collections as strings in the inherited fieldMap.
 * The nested Builder writes each value as text, and its generic maps and lists as Gson JSON typed
 * by the TypeTokens below. Getters parse the text back, and most counters fall back to 0. The in
 * and out totals are a special case: when no explicit value is stored, they are derived from the
 * request and performed counts. The task id is held in a separate field outside fieldMap, so it
 * never appears in the metadata views.
 */
package com.quanoren.ensemble.metrics.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentField;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TaskMetric extends MetricBase<TaskMetric>
{
    private static final long serialVersionUID = 42L;
    public static final String METRIC_TYPE = "TASK";
    /**
     * Marker for "not stored": getLong returns it when a key is absent or unparsable, and getIn
     * and getOut treat any value not above it as missing.
     */
    private static final long UNSET = -1;

    /**
     * The Builder has no setter for "out" or "in"; they arrive only through a source document or
     * addMetadata.
     */
    private static final String OUT = "out";
    private static final String IN = "in";
    private static final String FAILURES = "failures";
    private static final String RUNTIME = "runtime";
    private static final String DURATION = "duration";
    private static final String DROPPED = "dropped";
    private static final String EXPANDED = "expanded";
    private static final String UPDATE_REQUESTS = "updateRequests";
    private static final String UPDATES_PERFORMED = "updatesPerformed";
    private static final String DELETE_REQUESTS = "deleteRequests";
    private static final String DELETES_PERFORMED = "deletesPerformed";
    private static final String MOST_ACTIVE = "most_active";
    private static final String MOST_ACTIVE_DURATION = "most_active_duration";
    private static final String LEAST_ACTIVE = "least_active";
    private static final String LEAST_ACTIVE_DURATION = "least_active_duration";
    private static final String FIELDS = "fields";
    private static final String MIME_TYPES = "mime_types";
    private static final String EXTENSIONS = "extensions";
    private static final String BYTES_READ = "bytes_read";
    private static final String STATUS_MESSAGES = "status_messages";

    /**
     * Anonymous TypeToken subclasses keep the full generic type, so Gson builds
     * List<DocumentField>, Map<String, Long> and List<String> rather than raw collections.
     */
    private static final Type FIELD_TYPE = new TypeToken<List<DocumentField>>()
    {
        private static final long serialVersionUID = 42L;
    }.getType();
    private static final Type DISCOVERY_TYPE = new TypeToken<Map<String, Long>>()
    {
        private static final long serialVersionUID = 42L;
    }.getType();
    private static final Type STATUS_TYPE = new TypeToken<List<String>>()
    {
        private static final long serialVersionUID = 42L;
    }.getType();

    /**
     * Kept outside fieldMap, so getMetadata, getRawMetadata and the field-path helpers do not
     * include it.
     */
    private final String taskId;

    private TaskMetric(Builder builder)
    {
        // The type is forced to TASK before the fields are copied, which overwrites any type
        // carried in from a source document.
        super(builder.type(METRIC_TYPE));
        this.taskId = builder.taskId;
    }

    public long getOut()
    {
        // Any stored out value of 0 or more is returned as is; for example, "0" returns 0 and does
        // not fall through to the sum.
        long val = getLong(fieldMap.get(OUT), UNSET);
        if (val > UNSET)
        {
            return val;
        }
        
        // Fallback example: with no "out" key, updatesPerformed 7 and deletesPerformed 3 give 10.
        // A stored "-5" also falls back, since it is not above UNSET.
        return getUpdatesPerformed() + getDeletesPerformed();
    }

    public long getIn()
    {
        long val = getLong(fieldMap.get(IN), UNSET);
        if (val > UNSET)
        {
            return val;
        }
        
        // Mirrors getOut using the request counts: for example, updateRequests 8 and
        // deleteRequests 2 give 10 when "in" is absent or negative.
        return getUpdateRequests() + getDeleteRequests();
    }

    public long getFailures()
    {
        // These counters default to 0 when absent or unparsable, unlike the two active durations
        // below, which default to UNSET.
        return getLong(fieldMap.get(FAILURES), 0L);
    }

    public long getDropped()
    {
        return getLong(fieldMap.get(DROPPED), 0L);
    }

    public long getExpanded()
    {
        return getLong(fieldMap.get(EXPANDED), 0L);
    }

    public long getUpdateRequests()
    {
        return getLong(fieldMap.get(UPDATE_REQUESTS), 0L);
    }

    public long getUpdatesPerformed()
    {
        return getLong(fieldMap.get(UPDATES_PERFORMED), 0L);
    }

    public long getDeleteRequests()
    {
        return getLong(fieldMap.get(DELETE_REQUESTS), 0L);
    }

    public long getDeletesPerformed()
    {
        return getLong(fieldMap.get(DELETES_PERFORMED), 0L);
    }

    public long getRuntime()
    {
        return getLong(fieldMap.get(RUNTIME), 0L);
    }

    public long getDuration()
    {
        return getLong(fieldMap.get(DURATION), 0L);
    }

    public String getMostActive()
    {
        return fieldMap.get(MOST_ACTIVE);
    }

    public long getMostActiveDuration()
    {
        // Returns -1 when not set, so callers can tell "no most active entry" from a real zero
        // duration.
        return getLong(fieldMap.get(MOST_ACTIVE_DURATION), UNSET);
    }

    public String getLeastActive()
    {
        return fieldMap.get(LEAST_ACTIVE);
    }

    public long getLeastActiveDuration()
    {
        return getLong(fieldMap.get(LEAST_ACTIVE_DURATION), UNSET);
    }

    public long getBytesRead()
    {
        return getLong(fieldMap.get(BYTES_READ), 0L);
    }

    public List<DocumentField> getFields()
    {
        String json = this.fieldMap.get(FIELDS);
        // Parses the stored JSON again on every call and returns a new list each time; an absent
        // key gives an empty mutable list.
        return (json != null) ? (List<DocumentField>) EnsembleGsonHelper.fromJson(json, FIELD_TYPE) : Lists.newArrayList();
    }

    public Map<String, Long> getMimeTypes()
    {
        String json = this.fieldMap.get(MIME_TYPES);
        // DISCOVERY_TYPE makes Gson read the counts as Long values; with no entry, a fresh empty
        // HashMap is returned.
        return (json != null) ? (Map<String, Long>) EnsembleGsonHelper.fromJson(json, DISCOVERY_TYPE) : Maps.newHashMap();
    }

    public Map<String, Long> getExtensions()
    {
        String json = this.fieldMap.get(EXTENSIONS);
        return (json != null) ? (Map<String, Long>) EnsembleGsonHelper.fromJson(json, DISCOVERY_TYPE) : Maps.newHashMap();
    }

    public List<String> getStatusMessages()
    {
        String json = this.fieldMap.get(STATUS_MESSAGES);
        // Each call returns an independent list, so changing it does not alter the metric.
        return (json != null) ? (List<String>) EnsembleGsonHelper.fromJson(json, STATUS_TYPE) : Lists.newArrayList();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static Builder builder(Document document)
    {
        // The taskId is not restored from the document, because only fieldMap contents are copied;
        // set it again with taskId() if it is needed.
        return new Builder(document);
    }

    public static class Builder extends MetricBase.Builder<TaskMetric, Builder>
    {
        /**
         * Handed straight to the TaskMetric constructor rather than stored in fields.
         */
        private String taskId;

        private Builder()
        {
            super();
        }

        private Builder(Document document)
        {
            super(document);
        }

        @Override
        protected Builder getThis()
        {
            return this;
        }

        public Builder dropped(long dropped)
        {
            fields.put(DROPPED, Long.toString(dropped));
            return this;
        }

        public Builder expanded(long expanded)
        {
            fields.put(EXPANDED, Long.toString(expanded));
            return this;
        }

        public Builder updateRequests(long updateRequests)
        {
            fields.put(UPDATE_REQUESTS, Long.toString(updateRequests));
            return this;
        }

        public Builder updatesPerformed(long updatePerformed)
        {
            fields.put(UPDATES_PERFORMED, Long.toString(updatePerformed));
            return this;
        }

        public Builder deleteRequests(long deleteRequests)
        {
            fields.put(DELETE_REQUESTS, Long.toString(deleteRequests));
            return this;
        }

        public Builder deletesPerformed(long deletesPerformed)
        {
            fields.put(DELETES_PERFORMED, Long.toString(deletesPerformed));
            return this;
        }

        public Builder failures(long failures)
        {
            fields.put(FAILURES, Long.toString(failures));
            return this;
        }

        public Builder runtime(long runtime)
        {
            fields.put(RUNTIME, Long.toString(runtime));
            return this;
        }

        public Builder duration(long duration)
        {
            fields.put(DURATION, Long.toString(duration));
            return this;
        }

        public Builder mostActive(String mostActive)
        {
            // Ignoring null leaves any earlier value in place, for example one copied from a
            // source document, and keeps null out of the map that build() copies.
            if (mostActive == null)
            {
                return this;
            }

            fields.put(MOST_ACTIVE, mostActive);
            return this;
        }

        public Builder mostActiveDuration(long duration)
        {
            fields.put(MOST_ACTIVE_DURATION, Long.toString(duration));
            return this;
        }

        public Builder leastActive(String fastest)
        {
            // Same null handling as mostActive: the call does nothing and any existing value
            // stays.
            if (fastest == null)
            {
                return this;
            }

            fields.put(LEAST_ACTIVE, fastest);
            return this;
        }

        public Builder leastActiveDuration(long duration)
        {
            fields.put(LEAST_ACTIVE_DURATION, Long.toString(duration));
            return this;
        }

        public Builder bytesRead(long bytesRead)
        {
            fields.put(BYTES_READ, Long.toString(bytesRead));
            return this;
        }

        public Builder fields(List<DocumentField> fields)
        {
            // The parameter shadows the inherited fields map, so this.fields is needed to reach
            // the map; unlike the map setters, no explicit Type is passed to toJson here.
            this.fields.put(FIELDS, EnsembleGsonHelper.toJson(fields));
            return this;
        }

        public Builder mimeTypes(Map<String, Long> mimeTypes)
        {
            // Serialized with DISCOVERY_TYPE so that getMimeTypes can read it back with the same
            // type.
            fields.put(MIME_TYPES, EnsembleGsonHelper.toJson(mimeTypes, DISCOVERY_TYPE));
            return this;
        }

        public Builder extensions(Map<String, Long> extensions)
        {
            fields.put(EXTENSIONS, EnsembleGsonHelper.toJson(extensions, DISCOVERY_TYPE));
            return this;
        }

        public Builder taskId(String taskId)
        {
            // Overwrites any earlier id; this value is not written into fields.
            this.taskId = taskId;
            return this;
        }

        public Builder statusMessages(List<String> statusMessages)
        {
            fields.put(STATUS_MESSAGES, EnsembleGsonHelper.toJson(statusMessages, STATUS_TYPE));
            return this;
        }

        public TaskMetric build()
        {
            // The TaskMetric constructor reads taskId from this builder and copies the fields, so
            // later builder changes do not affect the metric returned.
            return new TaskMetric(this);
        }
    }

}
