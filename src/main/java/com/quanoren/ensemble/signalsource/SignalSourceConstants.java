/*
 * Shared vocabulary for signal data. It names the indexes where metric and syslog records are
 * stored and the document field names used when writing and querying them. Its enums name the
 * kinds of signal, element, system, gateway, request and severity. AggregationType links each
 * query aggregation keyword to a user-visible label and can resolve a label back to its constant.
 * Code that writes metric documents and code that queries them must use the same constants, or the
 * two will not line up.
 */
package com.quanoren.ensemble.signalsource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants relating to signal source plugins.
 */
public class SignalSourceConstants {

    // common index names used to store metric data
    public static final String SYSLOG_ACCESS_LOG_INDEX_NAME = "monitorAccessLogIndex";
    public static final String SYSLOG_EVENT_INDEX_NAME = "monitorEventsIndex";
    /**
     * All three index names are collected, in this order, in ALL_INDEX_NAMES below.
     */
    public static final String METRICS_INDEX_NAME = "monitorMetricsIndex";

    /**
     * Unmodifiable view in a fixed order (access log, events, metrics); any add or remove throws
     * UnsupportedOperationException. A new index constant must also be listed here to appear in
     * it.
     */
    public static final List<String> ALL_INDEX_NAMES = Collections.unmodifiableList(Arrays.asList(
            SYSLOG_ACCESS_LOG_INDEX_NAME,
            SYSLOG_EVENT_INDEX_NAME,
            METRICS_INDEX_NAME
    ));

    // field names used to facilitate proper storing and querying of metrics information
    public static final String MONITOR_FIELD_OPS_PER_SEC = "opsPerSecond";
    public static final String MONITOR_FIELD_OP_COUNT = "operationCount";
    public static final String FIELD_SIGNAL_PREFIX = "signal";
    /**
     * Names built from FIELD_SIGNAL_PREFIX are joined with no separator, so FIELD_TYPE is
     * "signalType". All of them are compile-time constants.
     */
    public static final String FIELD_TYPE = FIELD_SIGNAL_PREFIX + "Type";
    public static final String FIELD_TIMESTAMP = FIELD_SIGNAL_PREFIX + "Timestamp";
    public static final String FIELD_SYSTEM = FIELD_SIGNAL_PREFIX + "System";
    /**
     * Chains from FIELD_SYSTEM to give "signalSystemType"; FIELD_ELEMENT_TYPE below likewise
     * yields "signalElementType".
     */
    public static final String FIELD_SYSTEM_TYPE = FIELD_SYSTEM + "Type";
    public static final String FIELD_ELEMENT = FIELD_SIGNAL_PREFIX + "Element";
    public static final String FIELD_ELEMENT_TYPE = FIELD_ELEMENT + "Type";
    public static final String FIELD_SYSLOG_TYPE = "syslogType";
    // performance metrics
    public static final String FIELD_HTTP_CONNECTIONS = "httpConnections";
    public static final String FIELD_CPU = "cpu";
    public static final String FIELD_CPU_USER = "cpuUser";
    public static final String FIELD_CPU_SYSTEM = "cpuSystem";
    public static final String FIELD_IOWAIT = "ioWait";
    public static final String FIELD_SWAPOUT = "swapOut";
    public static final String FIELD_FE_READ = "feRead";
    public static final String FIELD_FE_WRITE = "feWrite";
    public static final String FIELD_FE_TOTAL = "feTotal";
    public static final String FIELD_BE_READ = "beRead";
    public static final String FIELD_BE_WRITE = "beWrite";
    public static final String FIELD_BE_TOTAL = "beTotal";
    public static final String FIELD_DISK_READ = "diskRead";
    public static final String FIELD_DISK_WRITE = "diskWrite";
    public static final String FIELD_DISK_TOTAL = "diskTotal";
    // utilization
    public static final String FIELD_DISK_UTILIZATION = "diskUtilization";
    /**
     * The suffixes give "diskUtilizationAvg" and "diskUtilizationMdn".
     */
    public static final String FIELD_DISK_UTILIZATION_AVERAGE = FIELD_DISK_UTILIZATION+"Avg";
    public static final String FIELD_DISK_UTILIZATION_MEDIAN = FIELD_DISK_UTILIZATION+"Mdn";
    // object level utilization
    public static final String FIELD_OBJECTS = "objects";
    public static final String FIELD_OBJECTS_INDEXED = "objectsIndexed";
    public static final String FIELD_OBJECTS_MO = "objectsMO";
    public static final String FIELD_OBJECTS_TIERED = "objectsTiered";
    public static final String FIELD_OBJECTS_COMPRESSED = "objectsCompressed";
    public static final String FIELD_OBJECTS_CM = "objectsCM";
    public static final String FIELD_STORAGE_TOTAL = "storageTotal";
    public static final String FIELD_STORAGE_USED = "storageUsed";
    // ingestion volume
    public static final String FIELD_INGESTED_VOLUME = "ingestedVolume";
    // economy object level utilization
    public static final String FIELD_STORAGE_TOTAL_ECONOMY = "economyStorageTotal";
    public static final String FIELD_STORAGE_USED_ECONOMY = "economyStorageUsed";
    // operations and data volume
    public static final String FIELD_READS = "reads";
    public static final String FIELD_WRITES = "writes";
    public static final String FIELD_DELETES = "deletes";
    public static final String FIELD_BYTES_READ = "bytesRead";
    public static final String FIELD_BYTES_WRITE = "bytesWrite";
    public static final String FIELD_BYTES = "bytes";
    // logging & event metrics
    public static final String FIELD_EVENT_ID = "eventId";
    public static final String FIELD_EVENT_SEVERITY = "eventSeverity";
    public static final String FIELD_EVENT_MESSAGE = "eventMessage";
    public static final String FIELD_USER_NAME = "userName";
    public static final String FIELD_SOURCE_IP = "sourceIP";
    public static final String FIELD_SERVICE = "service";
    public static final String FIELD_SERVICE_EVENT = "serviceEvent";
    // http request metrics
    public static final String FIELD_REQUEST_TIMESTAMP = "requestTimestamp";
    public static final String FIELD_REQUEST_METHOD = "requestMethod";
    public static final String FIELD_REQUEST_TARGET = "requestTarget";
    public static final String FIELD_RESPONSE_CODE = "responseCode";
    public static final String FIELD_LATENCY = "latency";
    // gateway metrics
    public static final String FIELD_GATEWAY = "gateway";
    public static final String FIELD_THROUGHPUT = "throughput";
    public static final String FIELD_NAMESPACE = "namespace";
    public static final String FIELD_TENANT = "tenant";
    public static final String FIELD_NAMESPACE_TENANT = "namespaceTenant";

    /**
     * SignalMetricInfo stores the name() of these constants, so renaming one changes the stored
     * string.
     */
    public static enum SignalType {
        MAPI, SNMP, SYSLOG, NODESTATUS;
    }

    public static enum ElementType {
        SYSTEM, NODE, TENANT, NAMESPACE, BUCKET, EVENT, ACCESS;
    }

    public static enum SystemType {
        HCP, HCPS;
    }

    /**
     * MAPI appears here and also in SignalType, but the two enums are unrelated types, so their
     * constants are not interchangeable.
     */
    public static enum GatewayType {
        REST, S3, SWIFT, MAPI, MQE, OTHER;
    }

    public static enum RequestType {
        GET, HEAD, PUT, POST, DELETE;
    }

    public static enum Severity {
        ERROR, WARNING, INFO;
    }

    /**
     * The type of aggregation to use in an elastic search query.
     */
    public static enum AggregationType {
        /**
         * The first argument is the aggregation keyword sent in the query and the second is the
         * label shown to users. MEDIAN is the one case whose keyword differs from the constant
         * name: it uses "percentile".
         */
        MIN("min", "Minimum"), MAX("max", "Maximum"), AVG("avg", "Average"), MEDIAN("percentile", "Median"), SUM("sum", "Total");

        private final String aggType;
        private final String userVisibleAggType;

        /**
         * Reverse lookup from label to constant. It must be built in a static block because enum
         * constants are created before the enum's other static fields are initialized.
         */
        private final static Map<String, AggregationType> AGG_TYPES_BY_USER_VISIBLE_AGG_TYPE;
        static {
            Map<String, AggregationType> retMap = new HashMap<>();
            // All labels are distinct, so no entry overwrites another. A duplicate label added
            // later would leave only the last such constant reachable.
            for (AggregationType aggregationType : AggregationType.values()) {
                retMap.put(aggregationType.getUserVisibleAggType(), aggregationType);
            }
            // Wrapping the map makes the lookup table read-only once class initialization
            // completes.
            AGG_TYPES_BY_USER_VISIBLE_AGG_TYPE = Collections.unmodifiableMap(retMap);
        }

        private AggregationType(String aggType, String userVisibleAggType) {
            this.aggType = aggType;
            this.userVisibleAggType = userVisibleAggType;
        }

        /**
         * Returns the keyword placed in the query, for example "percentile" for MEDIAN.
         */
        public String getAggType() {
            return aggType;
        }

        public String getUserVisibleAggType() {
            return userVisibleAggType;
        }

        /**
         * Matches labels exactly and case-sensitively: "Median" returns MEDIAN, while "median" or
         * any unknown label returns null.
         */
        public static AggregationType fromUserVisibleAggType(String userVisibleAggType) {
            return AGG_TYPES_BY_USER_VISIBLE_AGG_TYPE.get(userVisibleAggType);
        }
    }
}
