/*
 * Holds the identifiers and configuration-map keys for the platform's actions, plus small factory
 * methods that turn a caller's string-to-string config and some context (a service, service
 * instance, job or instance) into an ActionReference. The factories copy or add to the caller's
 * map, put in context keys such as SERVICE_UUID, JOB_UUID or INSTANCE_IP, and hand the result to
 * ActionReference.builder together with an action id and a second name built from that id.
 * RemoteAction wraps an already built action step so that it is addressed to one instance,
 * carrying the wrapped step's config and id inside its own config. The only state kept here lives
 * in the small value holders for containers and volumes; everything else is constants and
 * stateless static methods.
 */
package com.quanoren.ensemble.action;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.sdk.model.InstanceInfo;
import com.quanoren.ensemble.sdk.model.ServiceInfo;
import com.quanoren.ensemble.sdk.model.ServiceInstanceInfo;
import com.quanoren.ensemble.sdk.task.ActionStep;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * A collection of core actions
 */
public final class Actions {
    /**
     * The private constructor means Actions is never instantiated; it only groups the nested
     * classes.
     */
    private Actions() {}

    /**
     * Keys that any action may carry in its config map; values are strings, so
     * RemoteAction.createRemote writes REQUIRED as Boolean.toString (for example "true") and
     * RETRIES as Integer.toString (for example "3"), and CustomUpdateAction and RemoteAction read
     * or set DISPLAY.
     */
    public static final class ActionBase {
        /**
         * Config: when a step runs into a RetryException, MUST push message to job log with this display message (if not present, use generic "Retrying <ACTION>")
         */
        public static final String DISPLAY = "DISPLAY";

        /**
         * Config: when a step runs into a RetryException, MUST retry ACTION this many times before pausing the workflow
         */
        public static final String RETRIES = "RETRIES";

        /**
         * Config: when a step runs into a RetryException, if RETRIES is set, MUST wait this many millisecs before retrying
         */
        public static final String SLEEP_TIME_MILLIS = "SLEEP_TIME_MILLIS";

        /**
         * Config: whether an action is required to be successful for its job to be successful. Default is assumed to be true
         */
        public static final String REQUIRED = "REQUIRED";
    }

    /**
     * Groups the container action's id, its two config keys and the value types that describe
     * binds, environment and the targeted action.
     */
    public final static class ContainerAction {
        public static final String ID = "com_quanoren_ensemble_watchdog_actions_ContainerAction";

        public static final String CONFIG = "config";
        public static final String CONTAINER = "container";

        /**
         * Describes one mapping of a host path into a container path. It does not override equals
         * or hashCode, so two Bind objects with the same paths count as different elements in the
         * Set held by ContainerConfig.
         */
        public static class Bind {
            private String hostPath;
            private String containerPath;
            private boolean readOnly;
            private boolean isManaged;

            /**
             * Delegates to the four-argument constructor with isManaged set to false.
             */
            public Bind(String hostPath, String containerPath, boolean readOnly) {
                this(hostPath, containerPath, readOnly, false);
            }

            public Bind(String hostPath, String containerPath, boolean readOnly, boolean isManaged) {
                this.hostPath = hostPath;
                this.containerPath = containerPath;
                this.readOnly = readOnly;
                this.isManaged = isManaged;
            }

            public String getHostPath() {
                return hostPath;
            }

            public String getContainerPath() {
                return containerPath;
            }

            public boolean isReadOnly() {
                return readOnly;
            }

            public boolean isManaged() {
                return isManaged;
            }
        }

        /**
         * Stores the given set and map as they are, without copying, so later changes the caller
         * makes to them are visible through the getters.
         */
        public static final class ContainerConfig {
            private Set<Bind> binds;
            private Map<String, String> environment;

            public ContainerConfig(Set<Bind> binds, Map<String, String> environment) {
                this.binds = binds;
                this.environment = environment;
            }

            public Set<Bind> getBinds() {
                return binds;
            }

            public Map<String, String> getEnvironment() {
                return environment;
            }
        }

        /**
         * Pairs the container settings with the ActionReference of the action they are meant for;
         * both references are stored as given.
         */
        public static final class Config {
            private ContainerConfig config;
            private ActionReference targetAction;

            public Config(ContainerConfig config, ActionReference targetAction) {
                this.config = config;
                this.targetAction = targetAction;
            }

            public ContainerConfig getConfig() {
                return config;
            }

            public ActionReference getTargetAction() {
                return targetAction;
            }
        }
    }

    public final static class CheckClusterHealthAction {
        public static final String ID = "com_quanoren_ensemble_update_CheckClusterHealthAction";
    }

    public final static class ClearMountedContentsAction {
        public static final String ID = "com_quanoren_ensemble_service_ClearMountedContentsAction";

        public static final String PATHS = "PATHS";

        /**
         * Overwrites any existing PATHS entry with the mount points joined by commas, in the set's
         * iteration order; for example {"/a", "/b"} may become "/a,/b", and an empty set becomes
         * "". Because comma is the separator, each path is expected to contain no comma.
         */
        public static void addMountedPaths(Map<String, String> config, Set<String> mountpoints) {
            config.put(PATHS, mountpoints.stream()
                    .collect(Collectors.joining(","))
            );
        }

        /**
         * Reverses addMountedPaths: "/a,/b" becomes {"/a", "/b"} and "" becomes an empty set.
         * PATHS must be present, since a missing key gives null and the isEmpty call then throws
         * NullPointerException; repeated paths collapse into one set element.
         */
        public static Set<String> getMountedPaths(Map<String, String> config) {
            String paths = config.get(PATHS);
            return paths.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(paths.split(",")));
        }
    }

    public final static class ClearDirectoryAction {
        public static final String ID = "com_quanoren_ensemble_scale_ClearDirectoryAction";

        public static final String DIR = "DIR";
        public static final String DELETE_ROOT = "DELETE_ROOT";
        /**
         * TimeUnit converts 10 minutes to 600 seconds.
         */
        public static final long DEFAULT_TIME_LIMIT_SECS = TimeUnit.MINUTES.toSeconds(10);
    }

    /**
     * Builds the references for scale actions that run for a service and, optionally, one of its
     * instances.
     */
    public final static class ScaleAction {
        public static ActionReference createScaleAction(ServiceInfo service,
                                                        String actionId,
                                                        String uniqueSuffix,
                                                        ServiceInstanceInfo serviceInstanceInfo) {
            // Passes an empty map; the five-argument overload copies it before adding keys, so the
            // immutable empty map is never written to.
            return createScaleAction(service, actionId, uniqueSuffix, serviceInstanceInfo, Collections.emptyMap());
        }

        public static ActionReference createScaleAction(ServiceInfo service,
                                                        String actionId,
                                                        String uniqueSuffix,
                                                        ServiceInstanceInfo serviceInstanceInfo,
                                                        Map<String, String> config) {
            // Works on a fresh HashMap, which leaves the caller's map untouched and also allows
            // immutable input maps; null input becomes an empty map.
            config = (config == null) ? new HashMap<>() : new HashMap<>(config);

            // service and its UUID must be non-null; any SERVICE_UUID already in the caller's
            // config is replaced by this service's UUID.
            config.put(com.quanoren.ensemble.action.Actions.ServiceAction.SERVICE_UUID, service.getUuid().toString());
            // SERVICE_INSTANCE_UUID is added only when an instance is given; otherwise a value the
            // caller placed under that key is kept.
            if (serviceInstanceInfo != null) {
                config.put(com.quanoren.ensemble.action.Actions.ServiceAction.SERVICE_INSTANCE_UUID,
                        serviceInstanceInfo.getUuid().toString());
            }
            // The second builder argument is the action id with the suffix appended, for example
            // "X" and "-1" give "X-1"; RemoteAction passes an empty suffix, so both arguments are
            // then equal.
            return ActionReference.builder(actionId, actionId + uniqueSuffix)
                    .config(config)
                    .build();
        }
    }

    public final static class ClearServiceInstanceDataDirectoryAction {
        public static final String ID = "com_quanoren_ensemble_scale_ClearServiceInstanceDataDirectoryAction";

        /**
         * Same key names and the same 600-second default as ClearDirectoryAction, but the
         * directory key here is DATA_DIR rather than DIR.
         */
        public static final String DATA_DIR = "DATA_DIR";
        public static final String DELETE_ROOT = "DELETE_ROOT";
        public static final long DEFAULT_TIME_LIMIT_SECS = TimeUnit.MINUTES.toSeconds(10);
    }

    public final static class ClearServiceInternalConfigAction {
        public static final String ID = "com_quanoren_ensemble_scale_ClearServiceInternalConfigAction";
    }


    public final static class CommitAddServiceInstanceAction {
        public static final String ID = "com_quanoren_ensemble_scale_CommitAddServiceInstanceAction";

        public static final String PLUGIN_VERSION = "PLUGIN_VERSION";
    }


    public final static class CommitRemoveServiceInstanceAction {
        public static final String ID = "com_quanoren_ensemble_scale_CommitRemoveServiceInstanceAction";
    }


    public final static class CompleteDeploymentAction {
        public static final String ID = "com_quanoren_ensemble_scale_CompleteDeploymentAction";
    }


    /**
     * SERVICE_UUID and SERVICE_INSTANCE_UUID hold the same strings as the keys in ServiceAction,
     * so a config built by ScaleAction.createScaleAction can be read with either set of constants.
     */
    public final static class CompleteUpdateAction {
        public static final String ID = "com_quanoren_ensemble_scale_CompleteUpdateAction";

        public static final String SERVICE_UUID = "SERVICE_UUID";
        public static final String SERVICE_INSTANCE_UUID = "SERVICE_INSTANCE_UUID";
        public static final String INSTANCE_VERSION = "INSTANCE_VERSION";
    }


    /**
     * The five volume actions below inherit these two config keys and the VolumeInfo type from
     * here, adding only their own IDs.
     */
    public static class VolumesActionBase {
        public static final String VOLUME_INFO = "volume_info";

        public static final String INSTANCE_UUID = "instance_uuid";

        public static final class VolumeInfo {
            /**
             * One volume to act on: its name, driver, driver options and labels. The fields are
             * final and public, and the constructor normalises missing values.
             */
            public static final class Entry {
                public final String volumeName;
                public final String driver;
                public final Map<String, String> driverOptions;
                public final Map<String, String> labels;

                public Entry(String volumeName, String driver, Map<String, String> driverOptions, Map<String, String> labels) {
                    // A volume name is required; null or "" is rejected at construction instead of
                    // later when the entry is used.
                    if (volumeName == null || volumeName.isEmpty()) {
                        throw new IllegalArgumentException("Null or empty volume name");
                    }
                    this.volumeName = volumeName;
                    // A null driver is stored as "", so readers never see null here.
                    this.driver = (driver == null) ? "" : driver;
                    // Non-null maps are copied into new HashMaps, so the caller's later changes do
                    // not reach this entry; null becomes Collections.emptyMap, which cannot be
                    // modified, while the copied maps can still be changed through the public
                    // field.
                    this.driverOptions = (driverOptions == null)
                            ? Collections.emptyMap()
                            : new HashMap<>(driverOptions);
                    this.labels = (labels == null)
                            ? Collections.emptyMap()
                            : new HashMap<>(labels);
                }

            }

            /**
             * Starts as an empty mutable list; the second constructor and setEntries store the
             * given list as is, which may be null.
             */
            private List<Entry> entries = new ArrayList<Entry>();

            public VolumeInfo() {}

            public VolumeInfo(List<Entry> entries) {
                this.entries = entries;
            }

            public List<Entry> getEntries() {
                return entries;
            }

            public void setEntries(List<Entry> entries) {
                this.entries = entries;
            }
        }
    }

    public final static class CreateVolumesAction extends VolumesActionBase {
        public static final String ID = "com_quanoren_ensemble_watchdog_CreateVolumesAction";
    }


    public final static class RemoveVolumesAction extends VolumesActionBase {
        public static final String ID = "com_quanoren_ensemble_watchdog_RemoveVolumesAction";
    }

    public final static class ValidateVolumesExistAction extends VolumesActionBase {
        public static final String ID = "com_quanoren_ensemble_watchdog_ValidateVolumesExistAction";
    }

    public final static class ValidateVolumesAction extends VolumesActionBase {
        public static final String ID = "com_quanoren_ensemble_watchdog_ValidateVolumesAction";
    }

    public final static class PurgeVolumesAction extends VolumesActionBase {
        public static final String ID = "com_quanoren_ensemble_watchdog_PurgeVolumesAction";
    }


    /**
     * Builds references for custom job sub-actions named under the ACTION key.
     */
    public final static class CustomJobAction {
        public static final String ID = "com_quanoren_ensemble_scale_CustomJobAction";


        /**
         * Config: specify which sub-action to invoke
         */
        public static final String ACTION = "job-action";

        /**
         * Config: unique id for the sub-action to run
         */
        public static final String ACTION_ID = "job-action-id";

        /**
         * config and jobUuid must be non-null. The second builder argument is ID followed by the
         * sub-action name, so ACTION "backup" gives ID + "backup"; JOB_UUID is passed to the
         * builder after the caller's map.
         */
        public static ActionReference create(Map<String, String> config, UUID jobUuid) throws ConfigurationException {
            // Only the key is checked: a key present with a null value passes, and string
            // concatenation then appends "null" to ID.
            if (!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomJobAction config");
            }
            return ActionReference.builder(ID, ID + config.get(ACTION))
                    .config(config)
                    .config(JobAction.JOB_UUID, jobUuid.toString())
                    .build();
        }
    }


    public final static class CustomServiceAction {
        public static final String ID = "com_quanoren_ensemble_scale_CustomServiceAction";

        /**
         * Config: specify which sub-action to invoke
         */
        public static final String ACTION = "scale-action";

        /**
         * Config: unique id for the sub-action to run
         */
        public static final String ACTION_ID = "scale-action-id";

        /**
         * Same pattern as CustomJobAction.create, but the context key added after the caller's map
         * is ServiceAction.SERVICE_UUID taken from serviceUuid, which must be non-null.
         */
        public static ActionReference create(Map<String, String> config, UUID serviceUuid) throws ConfigurationException {
            if (!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomServiceAction config");
            }
            return ActionReference.builder(ID, ID + config.get(ACTION))
                    .config(config)
                    .config(com.quanoren.ensemble.action.Actions.ServiceAction.SERVICE_UUID, serviceUuid.toString())
                    .build();
        }
    }

    public final static class CustomUpdateAction {
        public static final String ID = "com_quanoren_ensemble_update_CustomUpdateAction";

        /**
         * Config: specify which sub-action to invoke
         */
        public static final String ACTION = "update-action";

        /**
         * Config: unique id for the sub-action to run
         */
        public static final String ACTION_ID = "update-action-id";

        /**
         * Requires ACTION; works on a copy so it can add a default DISPLAY without changing the
         * caller's map. For ACTION "migrate" and no DISPLAY key, the display becomes "Execute
         * custom update action: migrate".
         */
        public static ActionReference create(Map<String, String> config) throws ConfigurationException {
            if (!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomUpdateAction config");
            }

            Map<String, String> useConfig = new HashMap<>(config);
            // The test is on the key, so a DISPLAY key present with a null value is kept and no
            // default is added.
            if (!config.containsKey(ActionBase.DISPLAY)) {
                useConfig.put(ActionBase.DISPLAY, "Execute custom update action: " + config.get(ACTION));
            }

            return ActionReference.builder(ID, ID + useConfig.get(ACTION))
                    .config(useConfig)
                    .build();
        }
    }

    public final static class CustomPackageAction {
        public static final String ID = "com_quanoren_ensemble_packaging_CustomPackageAction";

        /**
         * Config: specify which sub-action to invoke
         */
        public static final String ACTION = "package-action";

        /**
         * Config: unique id for the sub-action to run
         */
        public static final String ACTION_ID = "package-action-id";

        /**
         * Same ACTION check as the other custom actions, but it adds no context keys and passes
         * the caller's map to the builder directly.
         */
        public static ActionReference create(Map<String, String> config) throws ConfigurationException {
            if (!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomPackageAction config");
            }

            return ActionReference.builder(ID, ID + config.get(ACTION))
                    .config(config)
                    .build();
        }
    }


    /**
     * Uses the same two key strings as DeleteJarAction, so one config map serves both actions.
     */
    public final static class CompleteJarDeleteAction {
        public static final String ID = "com_quanoren_ensemble_plugins_action_CompleteJarDeleteAction";

        public static final String BUNDLE_NAME = "BUNDLE_NAME";
        public static final String BUNDLE_VERSION = "BUNDLE_VERSION";
    }


    public final static class DeleteJarAction {
        public static final String ID = "com_quanoren_ensemble_plugins_action_DeleteJarAction";

        public static final String BUNDLE_NAME = "BUNDLE_NAME";
        public static final String BUNDLE_VERSION = "BUNDLE_VERSION";
    }


    /**
     * DisableSvServiceAction, EnableSvServiceAction and RestartSvServiceAction all name the
     * service under the same SERVICE_NAME key.
     */
    public final static class DisableSvServiceAction {
        public static final String ID = "com_quanoren_ensemble_sv_DisableSvServiceAction";

        public static final String SERVICE_NAME = "SERVICE_NAME";
    }


    /**
     * DownloadJarAction and EnableJarAction share the PLUGIN_ID key string.
     */
    public final static class DownloadJarAction {
        public static final String ID = "com_quanoren_ensemble_plugins_action_DownloadJarAction";

        public static final String PLUGIN_ID = "PLUGIN_ID";
    }


    public final static class ElasticLogTrimAction {
        public static final String ID = "com_quanoren_ensemble_log_ElasticLogTrimAction";

        /**
         * Unlike most keys in this class, this one is dotted and lower case.
         */
        public static final String DAYS_TO_KEEP = "logs.days.to.keep";
    }


    public final static class EnableJarAction {
        public static final String ID = "com_quanoren_ensemble_plugins_action_EnableJarAction";

        public static final String PLUGIN_ID = "PLUGIN_ID";
    }


    public final static class EnableSvServiceAction {
        public static final String ID = "com_quanoren_ensemble_sv_EnableSvServiceAction";

        public static final String SERVICE_NAME = "SERVICE_NAME";
    }


    /**
     * JOB_UUID is the key CustomJobAction.create fills from its jobUuid argument.
     */
    public final static class JobAction {
        /**
         * Invisible config used to specify the job this action is running for
         */
        public static final String JOB_UUID = "JOB_UUID";
    }

    public final static class DeleteJobAction {
        public static final String ID = "com_quanoren_ensemble_job.DeleteJobAction";
    }


    /**
     * Holds the keys for log download requests; LOG_ROTATE_FORCE and LOG_DIAGNOSTICS have the same
     * strings as in RotateLogsAction, so entries set under one class's constants read the same
     * under the other's.
     */
    public final static class LogDownloadAction {
        public static final String ID = "com_quanoren_ensemble_log_LogDownloadAction";

        /**
         * Internal Config: Used internally to track the request associated with the involved jobs.
         */
        public static final String LOG_DOWNLOAD_REQUEST = "LOG_DOWNLOAD_REQUEST";


        /**
         * Config: The ip of the instance
         */
        public static final String INSTANCE_IP = "instance-ip";

        /**
         * Config: Value used as the log file name
         */
        public static final String LOG_ARCHIVE_NAME = "log-name";

        /**
         * Config: The ip address to attempt to push the log files to.
         */
        public static final String LOG_PUSH_IP = "log-push-ip";

        /**
         * Config: The port to attempt to push the log files to.
         */
        public static final String LOG_PUSH_PORT = "log-push-port";

        /**
         * Config: Should we force a rotate prior to downloading logs. If null is treated as false.
         */
        public static final String LOG_ROTATE_FORCE = "log-rotate-force";

        /**
         * Config: collect diagnostics on the instance.
         */
        public static final String LOG_DIAGNOSTICS = "log-diagnostics";

        /**
         * Config: whether the logs are downloaded offline.
         */
        public static final String LOG_OFFLINE = "log-offline";


        /**
         * File name prefix added to all logs downloaded from the instances.
         */
        public static final String INSTANCE_FILE_PREFIX = "log_";

    }


    public final static class RotateLogsAction {
        public static final String ID = "com_quanoren_ensemble_watchdog_actions_RotateLogsAction";

        /**
         * Config: force rotation of logs even if auto-rotation is turned off. If null is treated as false.
         */
        public static final String LOG_ROTATE_FORCE = "log-rotate-force";

        /**
         * Config: collect diagnostics on the instance.
         */
        public static final String LOG_DIAGNOSTICS = "log-diagnostics";
    }


    public final static class GatherVolumesMetricsAction {
        public static final String ID = "com_quanoren_ensemble_watchdog_actions_GatherVolumesMetricsAction";
    }


    /**
     * Wraps an action step so that it is sent to one instance, moving the wrapped step's id into
     * the REMOTE_ACTION_ID config value.
     */
    public final static class RemoteAction {
        public static final String ID = "com_quanoren_ensemble_job_RemoteAction";

        /**
         * The IP of the instance that the remote action is to be run on
         */
        public static final String INSTANCE_IP = "INSTANCE_IP";

        /**
         * The name of the action that is to be run remotely
         */
        public static final String REMOTE_ACTION_ID = "REMOTE_ACTION_ID";

        /**
         * Creates a remotable version of the action.
         *
         * @param instance The instance that should execute the action.
         * @param action   The action to run on the instance.
         * @return The remote action.
         */
        public static ActionReference createRemote(InstanceInfo instance, ActionStep action) {
            // A null parallel group means the wrapped action's own group is used (see the fallback
            // in the four-argument overload).
            return createRemote(instance, null, action);
        }

        /**
         * Creates a remotable version of the action.
         *
         * @param instance      The instance that should execute the action.
         * @param parallelGroup The parallel group of the instance. Optional.
         * @param action        The action to run on the instance.
         * @return The remote action.
         */
        public static ActionReference createRemote(InstanceInfo instance, String parallelGroup, ActionStep action) {
            // instance must be non-null; its internal IP address is the one written under
            // INSTANCE_IP and added to the display text.
            return createRemote(instance.getUuid(), instance.getInternalIpAddress(), parallelGroup, action);
        }

        /**
         * Creates a remotable version of the action.
         *
         * @param instanceUuid The UUID of the instance to execute the action.
         * @param instanceIp   The ip of the instance to execute the action.
         * @param parallelGroup The parallel group of the instance. Optional.
         * @param action       The action to run.
         * @return The remote action.
         */
        public static ActionReference createRemote(UUID instanceUuid, String instanceIp, String parallelGroup, ActionStep action) {
            // The DISPLAY value is read from the wrapped step's config and cast to String.
            String origDisplay = (String) action.getConfig().get(ActionBase.DISPLAY);
            ActionStep useRef = action;
            // Only a non-blank display is rebuilt with the target appended: "Restart db" with
            // instanceIp "host-a" becomes "Restart db on instance host-a". A missing or blank
            // display leaves the step unchanged.
            if (origDisplay != null && origDisplay.trim().length() > 0) {
                useRef = ActionReference.builder(action)
                        .config(ActionBase.DISPLAY, origDisplay + " on instance " + instanceIp)
                        .build();
            }

            // An explicit group wins; null falls back to the group of the possibly rebuilt wrapped
            // step.
            parallelGroup = (parallelGroup == null) ? useRef.getParallelGroup() : parallelGroup;
            // The second builder argument depends only on the instance UUID ("#" between ID and
            // the UUID), so remote references for the same instance share it whatever action they
            // wrap. The wrapped config is passed first, then INSTANCE_IP and REMOTE_ACTION_ID.
            return ActionReference.builder(ID, ID + "#" + instanceUuid)
                    .parallelGroup(parallelGroup)
                    .config(useRef.getConfig())
                    .config(INSTANCE_IP, instanceIp)
                    .config(REMOTE_ACTION_ID, useRef.getActionId())
                    .build();
        }


        /**
         * Builds a scale action for the service and optional service instance, adds the REQUIRED
         * and RETRIES policy and extra config, then wraps it for the instance.
         */
        public static ActionStep createRemote(ServiceInfo service,
                                              ServiceInstanceInfo serviceInstance,
                                              InstanceInfo instance,
                                              String actionId,
                                              int retries,
                                              boolean required,
                                              Map<String, String> config) throws RetryException {

            // An empty suffix makes both builder arguments equal to actionId; copy turns the built
            // reference back into a builder, so more keys can be added before the final build.
            ActionReference.Builder builder = ScaleAction.createScaleAction(service, actionId, "", serviceInstance)
                    .copy()
                    .config(ActionBase.REQUIRED, Boolean.toString(required))
                    .config(ActionBase.RETRIES, Integer.toString(retries));

            // A null config map is allowed and adds nothing; each entry is passed to the builder
            // after REQUIRED and RETRIES.
            if (config != null) {
                for (Map.Entry<String, String> configEntry : config.entrySet()) {
                    builder.config(configEntry.getKey(), configEntry.getValue());
                }
            }

            // Goes through the InstanceInfo overload, so the target IP is the instance's internal
            // address and the parallel group comes from the built scale action.
            return createRemote(instance, builder.build());
        }
    }


    public final static class RescheduleScaleTasksAction {
        public static final String ID = "com_quanoren_ensemble_service_cluster_RescheduleScaleTasksAction";

        /**
         * The value "ServiceId" differs from the SERVICE_UUID key used by ServiceAction.
         */
        public static final String SERVICE_ID = "ServiceId";
    }


    public final static class RestartSvServiceAction {
        public static final String ID = "com_quanoren_ensemble_sv_RestartSvServiceAction";

        public static final String SERVICE_NAME = "SERVICE_NAME";
    }


    /**
     * These keys are filled by ScaleAction.createScaleAction and, for SERVICE_UUID, by
     * CustomServiceAction.create, from the UUIDs those methods receive.
     */
    public static final class ServiceAction {
        /**
         * Invisible config used to specify the service that an action is running for
         */
        public static final String SERVICE_UUID = "SERVICE_UUID";

        /**
         * Invisible config used to specify the service instance that an action is running for
         */
        public static final String SERVICE_INSTANCE_UUID = "SERVICE_INSTANCE_UUID";
    }


    public final static class WorkflowTaskPauseAllAction {
        public static final String ID = "com_quanoren_ensemble_task_workflow_WorkflowTaskPauseAllAction";
    }


    public final static class CancelAllJobsAction {
        public static final String ID = "com_quanoren_ensemble_task_workflow_CancelAllJobsAction";
    }


    public final static class WaitAction {
        public static final String ID = "com_quanoren_ensemble_scale_WaitAction";

        /**
         * Key for the wait duration; as the name says, the value is in milliseconds and, like
         * every config value here, is stored as a string.
         */
        public static final String WAIT_TIME_MILLIS = "WAIT_TIME_MILLIS";
    }


    public final static class WaitForServiceInstanceUpAction {
        public static final String ID = "com_quanoren_ensemble_scale_WaitForServiceInstanceUpAction";
    }


}
