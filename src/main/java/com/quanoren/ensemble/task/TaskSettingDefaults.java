/*
 * Builds the default settings offered for a workflow task: the constants give each setting's
 * property key, user-visible name, description and default value, and getWorkflowTaskDefaults
 * turns them into configuration groups. The method fills one LinkedList of ConfigProperty builders
 * per group and wraps each list in a ConfigPropertyGroup builder. It then adds the six groups to a
 * single TaskConfig builder in a fixed sequence: document discovery, performance, custom
 * performance, error handling, metrics and memory. Visibility triggers tie dependent properties,
 * and the whole custom performance group, to the string value of another property. No state is
 * shared between calls, so every call returns freshly built settings with an empty schedule.
 */
package com.quanoren.ensemble.task;

import com.google.common.collect.Lists;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.task.model.TaskConfig;
import com.quanoren.ensemble.task.model.TaskSchedule;
import com.quanoren.ensemble.task.model.TaskSettings;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static constants and one static factory method; nothing is ever instantiated or
 * mutated.
 */
public class TaskSettingDefaults {

    public static final String CONFIG_GROUP_PERFORMANCE = "Performance";
    /**
     * This key is what the custom performance group's visibility trigger looks up, so renaming it
     * also changes which property shows or hides that group.
     */
    public static final String CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE = "customPerformanceSettings";
    public static final String CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE_NAME = "Performance Settings";
    public static final String CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE_DESCRIPTION = "Determine whether to customize task processing settings for optimal performance, or to use the built-in default settings.";

    /**
     * Built from an enum constant's toString, so this is not a compile-time constant and is read
     * at class initialisation rather than being inlined into other classes.
     */
    public static final String CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE_DEFAULT = CustomPerformance.CUSTOM.toString();

    /**
     * Name of the group that getWorkflowTaskDefaults makes visible only when the performance
     * select holds the CUSTOM value.
     */
    public static final String CONFIG_GROUP_PERFORMANCE_CUSTOM = "Custom Performance Options";

    /**
     * The multiplier and the cap below are concatenated into the partition description text, so
     * changing either changes what users read. By that text, 3 instances would give 96 partitions,
     * while 5 instances would give 160, which is past the 128 cap it states.
     */
    public static final int INSTANCE_PARTITION_MULTIPLIER = 32;
    public static final int PARTITION_MAX_LIMIT = 128;

    // CPU Configuration

    public static final String CONFIG_PROPERTY_PROCESS_PARTITIONS = "processPartitions";
    public static final String CONFIG_PROPERTY_PROCESS_PARTITIONS_NAME = "Partitions per Job";
    /**
     * Because every operand is a string literal or a static final int, this concatenation is
     * itself a compile-time constant.
     */
    public static final String CONFIG_PROPERTY_PROCESS_PARTITIONS_DESCRIPTION =
            "The number of partitions to divide a job. Each job will be broken up into this many partitions, and that" +
                    " many documents will be processed by a single thread. This should generally be a multiple of the number of CPU" +
                    " cores in the system across all instances. To take advantage of the available CPU, this value should be large" +
                    " enough to satisfy the workload (too large is better than too small). The best way to tune this value" +
                    " is experimentation; start with the number of CPU cores per instance times the number of instances, then keep" +
                    " multiplying that by 1.5 until performance stops improving. The default value" +
                    " (<= 0) will automatically calculate a setting of "+INSTANCE_PARTITION_MULTIPLIER+" times the number" +
                    " of instances of the Workflow-Agent service in the system (up to "+PARTITION_MAX_LIMIT+").";

    public static final String CONFIG_PROPERTY_EXECUTOR_CORE_MAX = "executorCoreMax";
    public static final String CONFIG_PROPERTY_EXECUTOR_CORE_MAX_NAME = "CPU Core Maximum";
    public static final String CONFIG_PROPERTY_EXECUTOR_CORE_MAX_DESCRIPTION = "The maximum number of CPU cores to utilize for the " +
            "task. Specify a number less than 1 to utilize all available cores (the default is \"-1\").";
    /**
     * Stored in the property as the string "-1". Per the description, any value below 1 means all
     * available cores.
     */
    public static final int CONFIG_PROPERTY_EXECUTOR_CORE_MAX_DEFAULT = -1;

    public static final String CONFIG_PROPERTY_PROCESS_BATCH_SIZE = "processBatchSize";
    public static final String CONFIG_PROPERTY_PROCESS_BATCH_SIZE_NAME = "Processing Batch Size";
    public static final String CONFIG_PROPERTY_PROCESS_BATCH_SIZE_DESCRIPTION = "The maximum number of documents to read into memory before " +
            "batching for parallel processing. The default is 10000. Must be greater than zero, a larger number will process " +
            "more documents before checkpointing a lower number will help with resource sharing.";
    /**
     * Written into the property as the text "10000". The description requires it to be greater
     * than zero, but this class does not check that.
     */
    public static final int CONFIG_PROPERTY_PROCESS_BATCH_SIZE_DEFAULT = 10000;

    public static final String CONFIG_PROPERTY_OUTPUT_BATCH_SIZE = "outputBatchSize";
    public static final String CONFIG_PROPERTY_OUTPUT_BATCH_SIZE_NAME = "Output Batch Size";
    public static final String CONFIG_PROPERTY_OUTPUT_BATCH_SIZE_DESCRIPTION = "Number of documents to send at a time to the workflow outputs. " +
            "The default is 100. A value of 1 disables batching. " +
            "Sending batches of documents improves workflow output performance at the expense of higher memory utilization. " +
            "The output must support batching for this setting to take effect. " +
            "Note: All HCI indexes support batching.";
    /**
     * The description says a value of 1 turns batching off, and that it only takes effect for
     * outputs that support batching.
     */
    public static final int CONFIG_PROPERTY_OUTPUT_BATCH_SIZE_DEFAULT = 100;
    // mesos

    public static final String CONFIG_PROPERTY_PARALLEL_JOB_COUNT = "parallelJobCount";
    public static final String CONFIG_PROPERTY_PARALLEL_JOB_COUNT_NAME = "Parallel Jobs";
    public static final String CONFIG_PROPERTY_PARALLEL_JOB_COUNT_DESCRIPTION = "Number of parallel jobs. The default is 2.";
    /**
     * Like the other performance numbers, this is emitted as a TEXT property, so any parsing back
     * to an int happens wherever the setting is read.
     */
    public static final int CONFIG_PROPERTY_PARALLEL_JOB_COUNT_DEFAULT = 2;

    public static final String CONFIG_PROPERTY_MESOS_EXTRA_CORES = "mesosExtraCores";
    public static final String CONFIG_PROPERTY_MESOS_EXTRA_CORES_NAME = "Reported extra cores";
    public static final String CONFIG_PROPERTY_MESOS_EXTRA_CORES_DESCRIPTION = "Addition cores to advertise for each "
            + "executor. The default is 4. This will help increase parallelism";
    /**
     * Default of 4 extra cores, added to the custom performance group as the text "4".
     */
    public static final int CONFIG_PROPERTY_MESOS_EXTRA_CORES_DEFAULT = 4;

    // Document discovery

    public static final String CONFIG_GROUP_DOCUMENT_DISCOVERY = "Document Discovery";
    public static final String CONFIG_PROPERTY_DOCUMENT_CHECKING = "checkForUpdates";
    public static final String CONFIG_PROPERTY_DOCUMENT_CHECKING_NAME = "Check for Updates";
    public static final String CONFIG_PROPERTY_DOCUMENT_CHECKING_DESCRIPTION = "Periodically check for updates after initial task completion";

    /**
     * Emitted as "false" through Boolean.toString. The interval and retry properties are visible
     * only when this checkbox reads "true", so both start hidden.
     */
    public static final boolean CONFIG_PROPERTY_DOCUMENT_CHECKING_DEFAULT = false;

    public static final String CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC = "documentCheckInterval";
    public static final String CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_NAME = "Time Between Checks (in seconds)";
    public static final String CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_DESCRIPTION = "How often to wait between checking for updates";

    /**
     * One day converted to seconds, giving 86400. It becomes the text "86400" in the interval
     * property.
     */
    public static final long CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_DEFAULT = TimeUnit.DAYS.toSeconds(1);

    public static final String CONFIG_PROPERTY_RECURSION_ENABLED = "recursionEnabled";
    public static final String CONFIG_PROPERTY_RECURSION_ENABLED_NAME = "Workflow Recursion enabled";
    public static final String CONFIG_PROPERTY_RECURSION_ENABLED_DESCRIPTION = "Whether new documents (Documents with different "
            + "unique IDs from the input document) should be sent to the beginning of the Workflow Pipeline stages for processing.";
    /**
     * Defaults to true, so the max-depth property, which is triggered on this key holding "true",
     * is visible from the start.
     */
    public static final boolean CONFIG_PROPERTY_RECURSION_ENABLED_DEFAULT = true;

    public static final String CONFIG_PROPERTY_RECURSION_MAX_DEPTH = "recursionMaxDepth";
    public static final String CONFIG_PROPERTY_RECURSION_MAX_DEPTH_NAME = "Workflow Recursion limit";
    public static final String CONFIG_PROPERTY_RECURSION_MAX_DEPTH_DESCRIPTION = "How many recursions are allowed before failing. This is mostly "
            + "a safeguard against infinite recursion.";
    /**
     * Becomes the text "50" and is shown only while recursion is enabled.
     */
    public static final int CONFIG_PROPERTY_RECURSION_MAX_DEPTH_DEFAULT = 50;

    // error handling

    public static final String CONFIG_GROUP_ERROR_HANDLING = "Error Handling";
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_HALT = "haltOnError";
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_HALT_NAME = "Halt task after set amount of failures";
    /**
     * The halt count property is keyed here, but it is shown only while the haltOnError checkbox
     * reads "true".
     */
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_COUNT = "haltOnErrorCount";
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_COUNT_NAME = "Halt task after specified amount of errors";
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_DESCRIPTION = "When a task revisits a failed document " +
            "and that document fails again, the second failure is also counted towards this limit. Additionally, when a task " +
            "pauses or goes idle and then resumes, the number of failures that count toward this limit are reset.";
    /**
     * Becomes the text "100". By the description, second failures on revisited documents also
     * count toward this limit, and the count resets after a pause or idle period.
     */
    public static final int CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_COUNT_DEFAULT = 100;

    /**
     * Although named with the error-handling prefix, this property is placed in the document
     * discovery group, next to the update check that controls its visibility.
     */
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_RETRY_FAILURES = "retryFailures";
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_RETRY_FAILURES_NAME = "Retry Failed Documents";
    public static final String CONFIG_PROPERTY_ERROR_HANDLING_RETRY_FAILURES_DESCRIPTION = "When checking for updates, failed documents will be retried even if they have not changed. If set to 'No', the documents will be retried only if they have changed.";

    // metrics

    public static final String CONFIG_GROUP_METRICS = "Metrics";

    public static final String CONFIG_PROPERTY_METRICS_DISCOVERY = "metricsDiscovery";
    public static final String CONFIG_PROPERTY_METRICS_DISCOVERY_NAME = "Collect Discovery Metrics";
    public static final String CONFIG_PROPERTY_METRICS_DISCOVERY_DESCRIPTION = "When collecting metrics, include discovery information, such as discovered fields, file extensions and mime types.";

    /**
     * Shared default for the discovery-metrics checkbox, emitted as "true".
     */
    public static final boolean CONFIG_PROPERTY_METRICS_DEFAULT = true;

    // memory

    public static final String CONFIG_GROUP_MEMORY = "Memory";

    public static final String CONFIG_PROPERTY_DRIVER_HEAP_LIMIT = "driverHeapLimit";
    public static final String CONFIG_PROPERTY_DRIVER_HEAP_LIMIT_NAME = "Driver Heap limit";
    public static final String CONFIG_PROPERTY_DRIVER_HEAP_LIMIT_DESCRIPTION = "How much memory to allow the driver to use in java heap.";
    /**
     * Heap limits are kept as strings with a unit suffix such as "1024m" and passed through
     * unchanged as TEXT values.
     */
    public static final String CONFIG_PROPERTY_DRIVER_HEAP_LIMIT_DEFAULT = "1024m";

    public static final String CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT = "executorHeapLimit";
    public static final String CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT_NAME = "Executor Heap limit";
    public static final String CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT_DESCRIPTION = "How much memory to allow " +
            "the executor jvms to use in java heap on each node.";
    public static final String CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT_DEFAULT = "1024m";

    /**
     * A value of -1 falls in the "<= 0" range that the partition description reserves for
     * automatic calculation.
     */
    public static final int DOCUMENT_CUSTOM_PARTITIONS_DEFAULT = -1;

    /**
     * Builds and returns a complete TaskSettings. Each group gets its own LinkedList of property
     * builders, is wrapped in a ConfigPropertyGroup builder, and is added to one TaskConfig
     * builder before the final build. Every call creates new builders, so callers can change the
     * result without affecting later calls.
     */
    public static TaskSettings getWorkflowTaskDefaults() {
        TaskConfig.Builder configBuilder = TaskConfig.builder();

        // "Document Discovery" settings
        LinkedList<ConfigProperty.Builder> documentDiscoveryProperties = Lists.newLinkedList();
        // Checkbox values are the strings "true" or "false". The visibility triggers below compare
        // against Boolean.TRUE.toString(), so both sides use the same spelling.
        documentDiscoveryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_DOCUMENT_CHECKING)
                .setType(PropertyType.CHECKBOX)
                .setValue(Boolean.toString(CONFIG_PROPERTY_DOCUMENT_CHECKING_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_DOCUMENT_CHECKING_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_DOCUMENT_CHECKING_DESCRIPTION)
        );

        // Has no setType call, so the interval field is left with the builder's default type. It
        // is hidden unless the update checkbox reads "true".
        documentDiscoveryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC)
                .setValue(Long.toString(CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_DOCUMENT_CHECKING_INTERVAL_SEC_DESCRIPTION)
                .setPropertyVisibilityTrigger(
                        CONFIG_PROPERTY_DOCUMENT_CHECKING,
                        Boolean.TRUE.toString()
                )
        );

        // Starts as "false". It is only offered when periodic update checks are on, because the
        // description says retrying only matters while checking for updates.
        documentDiscoveryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_ERROR_HANDLING_RETRY_FAILURES)
                .setType(PropertyType.CHECKBOX)
                .setValue(Boolean.FALSE.toString())
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_ERROR_HANDLING_RETRY_FAILURES_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_ERROR_HANDLING_RETRY_FAILURES_DESCRIPTION)
                .setPropertyVisibilityTrigger(
                        CONFIG_PROPERTY_DOCUMENT_CHECKING,
                        Boolean.TRUE.toString()
                )
        );

        // Recursion starts enabled, which controls whether the max-depth property that follows is
        // visible.
        documentDiscoveryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_RECURSION_ENABLED)
                .setType(PropertyType.CHECKBOX)
                .setValue(Boolean.toString(CONFIG_PROPERTY_RECURSION_ENABLED_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_RECURSION_ENABLED_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_RECURSION_ENABLED_DESCRIPTION)
        );

        // Has no explicit type, like the interval. Its trigger names the recursion-enabled key, so
        // disabling recursion hides the limit.
        documentDiscoveryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_RECURSION_MAX_DEPTH)
                .setValue(Integer.toString(CONFIG_PROPERTY_RECURSION_MAX_DEPTH_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_RECURSION_MAX_DEPTH_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_RECURSION_MAX_DEPTH_DESCRIPTION)
                .setPropertyVisibilityTrigger(
                        CONFIG_PROPERTY_RECURSION_ENABLED,
                        Boolean.TRUE.toString()
                )
        );

        // Every group in this method is created with null as its second constructor argument. Only
        // the group name and its property list are supplied.
        ConfigPropertyGroup.Builder documentDiscoveryGroup = new ConfigPropertyGroup.Builder(
                CONFIG_GROUP_DOCUMENT_DISCOVERY, null
        ).setConfigProperties(documentDiscoveryProperties);

        // Groups are added one at a time in this order, so the TaskConfig receives document
        // discovery first.
        configBuilder.addGroup(documentDiscoveryGroup);

        // "Performance Settings" settings
        LinkedList<ConfigProperty.Builder> performanceProperties = Lists.newLinkedList();
        // A SELECT property whose options are the enum's string values and whose initial value is
        // DEFAULT's string. Its current value decides whether the custom performance group below
        // is visible.
        performanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE)
                .setType(PropertyType.SELECT)
                .setRequired(true)
                .setOptions(Lists.newArrayList(CustomPerformance.getStringValues()))
                .setValue(CustomPerformance.DEFAULT.toString())
                .setUserVisibleName(CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE_DESCRIPTION)
        );
        // This group holds only the select property. The custom group refers to it by this group's
        // name.
        ConfigPropertyGroup.Builder performanceGroup = new ConfigPropertyGroup.Builder(
                CONFIG_GROUP_PERFORMANCE, null
        ).setConfigProperties(performanceProperties);
        configBuilder.addGroup(performanceGroup);

        // "Custom Performance Options" settings
        LinkedList<ConfigProperty.Builder> customPerformanceProperties = Lists.newLinkedList();
        // Performance settings that are numbers are added as TEXT properties holding
        // Integer.toString values, for example "2" here.
        customPerformanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_PARALLEL_JOB_COUNT)
                .setType(PropertyType.TEXT)
                .setValue(Integer.toString(CONFIG_PROPERTY_PARALLEL_JOB_COUNT_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_PARALLEL_JOB_COUNT_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_PARALLEL_JOB_COUNT_DESCRIPTION)
        );
        customPerformanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_MESOS_EXTRA_CORES)
                .setType(PropertyType.TEXT)
                .setValue(Integer.toString(CONFIG_PROPERTY_MESOS_EXTRA_CORES_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_MESOS_EXTRA_CORES_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_MESOS_EXTRA_CORES_DESCRIPTION)
        );
        // Initial value "-1", taken from DOCUMENT_CUSTOM_PARTITIONS_DEFAULT rather than from a
        // PROCESS_PARTITIONS default.
        customPerformanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_PROCESS_PARTITIONS)
                .setType(PropertyType.TEXT)
                .setValue(Integer.toString(DOCUMENT_CUSTOM_PARTITIONS_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_PROCESS_PARTITIONS_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_PROCESS_PARTITIONS_DESCRIPTION)
        );
        // Emitted as "10000", the process batch size default.
        customPerformanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_PROCESS_BATCH_SIZE)
                .setType(PropertyType.TEXT)
                .setValue(Integer.toString(CONFIG_PROPERTY_PROCESS_BATCH_SIZE_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_PROCESS_BATCH_SIZE_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_PROCESS_BATCH_SIZE_DESCRIPTION)
        );
        // Emitted as "-1", the value the description reserves for using all cores.
        customPerformanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_EXECUTOR_CORE_MAX)
                .setType(PropertyType.TEXT)
                .setValue(Integer.toString(CONFIG_PROPERTY_EXECUTOR_CORE_MAX_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_EXECUTOR_CORE_MAX_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_EXECUTOR_CORE_MAX_DESCRIPTION)
        );
        // Emitted as "100", the output batch size default.
        customPerformanceProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_OUTPUT_BATCH_SIZE)
                .setType(PropertyType.TEXT)
                .setValue(Integer.toString(CONFIG_PROPERTY_OUTPUT_BATCH_SIZE_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_OUTPUT_BATCH_SIZE_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_OUTPUT_BATCH_SIZE_DESCRIPTION)
        );

        // Visibility is set on the whole group, not on each property. The group is shown only when
        // the property customPerformanceSettings in the "Performance" group equals
        // CustomPerformance.CUSTOM's string. The group name is needed because the trigger property
        // lives in a different group, and changing either constant breaks the link.
        ConfigPropertyGroup.Builder customPerformanceGroup = new ConfigPropertyGroup.Builder(
                CONFIG_GROUP_PERFORMANCE_CUSTOM, null
        ).setConfigProperties(customPerformanceProperties)
         .setPropertyVisibilityGroupName(
                 CONFIG_GROUP_PERFORMANCE
         )
         .setPropertyVisibilityTrigger(
                 CONFIG_PROPERTY_CUSTOMIZE_PERFORMANCE
         )
         .setPropertyVisibilityTriggerValue(
                 CustomPerformance.CUSTOM.toString()
         );
        // Added after the performance group, so the group holding the trigger comes first in the
        // configuration.
        configBuilder.addGroup(customPerformanceGroup);

        // "Error Handling" settings
        LinkedList<ConfigProperty.Builder> errorHandlingProperties = Lists.newLinkedList();
        // The halt checkbox starts unchecked and has an empty description. The descriptive text is
        // attached to the count property instead.
        errorHandlingProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_ERROR_HANDLING_HALT)
                .setType(PropertyType.CHECKBOX)
                .setValue(Boolean.FALSE.toString())
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_ERROR_HANDLING_HALT_NAME)
                .setUserVisibleDescription("")
        );

        // Has no explicit type. It appears only while haltOnError reads "true", so the default of
        // 100 has no visible effect until halting is turned on.
        errorHandlingProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_COUNT)
                .setValue(Integer.toString(CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_COUNT_DEFAULT))
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_COUNT_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_ERROR_HANDLING_HALT_AT_ERROR_DESCRIPTION)
                .setPropertyVisibilityTrigger(
                        CONFIG_PROPERTY_ERROR_HANDLING_HALT,
                        Boolean.TRUE.toString()
                )
        );

        // Holds just the two halt properties. The retry property was placed in document discovery.
        ConfigPropertyGroup.Builder errorHandlingGroup = new ConfigPropertyGroup.Builder(
                CONFIG_GROUP_ERROR_HANDLING, null
        ).setConfigProperties(errorHandlingProperties);

        configBuilder.addGroup(errorHandlingGroup);

        // "Metrics" settings
        LinkedList<ConfigProperty.Builder> metricsProperties = Lists.newLinkedList();
        // The only property in this method without a setRequired(true) call, so whether it is
        // required is left to the builder's default.
        metricsProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_METRICS_DISCOVERY)
                .setType(PropertyType.CHECKBOX)
                .setValue(Boolean.toString(CONFIG_PROPERTY_METRICS_DEFAULT))
                .setUserVisibleName(CONFIG_PROPERTY_METRICS_DISCOVERY_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_METRICS_DISCOVERY_DESCRIPTION)
        );

        // A one-property group for discovery metrics, added after error handling.
        ConfigPropertyGroup.Builder metricsGroup = new ConfigPropertyGroup.Builder(
                CONFIG_GROUP_METRICS, null
        ).setConfigProperties(metricsProperties);
        configBuilder.addGroup(metricsGroup);

        // "Memory" settings
        LinkedList<ConfigProperty.Builder> memoryProperties = Lists.newLinkedList();
        // The driver and executor heap limits are TEXT fields that default to "1024m". This class
        // does not validate their format.
        memoryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_DRIVER_HEAP_LIMIT)
                .setType(PropertyType.TEXT)
                .setValue(CONFIG_PROPERTY_DRIVER_HEAP_LIMIT_DEFAULT)
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_DRIVER_HEAP_LIMIT_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_DRIVER_HEAP_LIMIT_DESCRIPTION)
        );
        memoryProperties.add(new ConfigProperty.Builder()
                .setName(CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT)
                .setType(PropertyType.TEXT)
                .setValue(CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT_DEFAULT)
                .setRequired(true)
                .setUserVisibleName(CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT_NAME)
                .setUserVisibleDescription(CONFIG_PROPERTY_EXECUTOR_HEAP_LIMIT_DESCRIPTION)
        );

        // Memory is the last group added, so it ends the configuration.
        ConfigPropertyGroup.Builder memoryGroup = new ConfigPropertyGroup.Builder(
                CONFIG_GROUP_MEMORY, null
        ).setConfigProperties(memoryProperties);
        configBuilder.addGroup(memoryGroup);

        // Wraps the built config in a TaskSettings whose schedule has an empty, mutable slot list,
        // so by default no schedule slots are defined. The config is built from configBuilder only
        // after all six groups are added.
        return TaskSettings.builder()
                           .setSchedule(TaskSchedule.builder()
                                   .setSlots(Lists.newArrayList())
                                   .build())
                           .setConfig(configBuilder.build())
                           .build();
    }
}
