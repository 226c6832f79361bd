/*
 * Holds the string IDs and configuration keys of built-in actions as constants, one nested class
 * per action, with each ID formed by joining a shared prefix, a category segment and the action
 * name. Four nested classes also build ActionReference objects. The custom service, update and
 * package factories each check for their own action key in the supplied config and append that
 * key's value to the class ID to form the reference's second ID. RemoteAction instead wraps an
 * existing reference for one instance. The factories share no state beyond these constants, so
 * they can be called in any order.
 */
package com.quanoren.ensemble.action;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Provides the IDs for actions that are built in.
 * 
 */
public final class Actions {

    /**
     * The private constructor keeps this holder from being instantiated; its constants and
     * factories are reached only through the static nested classes.
     */
    private Actions() {
    }
    
    /**
     * Every ID below starts with this prefix followed by a category segment, so for example
     * CommitAddNodeAction.ID is "com_quanoren_ensemble_scale_CommitAddNodeAction".
     */
    private static final String ACTION_ID_PREFIX = "com_quanoren_ensemble_";

    /**
     * Constants for ActionBase
     */
    public static final class ActionBase {
        /**
         * These config keys are shared by actions in general; createRemote reads DISPLAY to extend
         * the display text with the target instance.
         */
        public static final String DISPLAY = "DISPLAY";
        public static final String RETRIES = "RETRIES";
        public static final String SLEEP_TIME_MILLIS = "SLEEP_TIME_MILLIS";
        public static final String REQUIRED = "REQUIRED";
    }

    /**
     * Constants for CheckClusterHealthAction
     */
    public static final class CheckClusterHealthAction {
        public static final String ID = ACTION_ID_PREFIX + "update_CheckClusterHealthAction";
    }
    
    /**
     * Constants for ClearDirectoryAction
     */
    public static final class ClearDirectoryAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_ClearDirectoryAction";
        public static final String DIR = "DIR";
        public static final String DELETE_ROOT = "DELETE_ROOT";
        /**
         * TimeUnit.MINUTES.toSeconds(10) evaluates to 600, so the default limit is expressed in
         * seconds, not minutes.
         */
        public static final long DEFAULT_TIME_LIMIT_SECS = TimeUnit.MINUTES.toSeconds(10);
    }

    /**
     * Constants for ClearServiceDataDirectoryAction
     */
    public static final class ClearServiceDataDirectoryAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_ClearServiceDataDirectoryAction";
        public static final String DATA_DIR = "DATA_DIR";
        public static final String DELETE_ROOT = "DELETE_ROOT";
        /**
         * Same 600-second default as ClearDirectoryAction, but this class uses DATA_DIR rather
         * than DIR as its directory key.
         */
        public static final long DEFAULT_TIME_LIMIT_SECS = TimeUnit.MINUTES.toSeconds(10);
    }

    /**
     * Constants for CommitAddNodeAction
     */
    public static final class CommitAddNodeAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_CommitAddNodeAction";
    }

    /**
     * Constants for CommitRemoveNodeAction
     */
    public static final class CommitRemoveNodeAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_CommitRemoveNodeAction";
    }

    /**
     * Constants for CompleteDeploymentAction
     */
    public static final class CompleteDeploymentAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_CompleteDeploymentAction";
    }

    /**
     * Constants for CompleteUpdateAction
     */
    public static final class CompleteUpdateAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_CompleteUpdateAction";
        public static final String SERVICE_NAME = "SERVICE_NAME";
        public static final String INSTANCE_UUID = "INSTANCE_UUID";
        public static final String INSTANCE_VERSION = "INSTANCE_VERSION";
    }

    /**
     * Constants for CustomServiceAction
     */
    public static final class CustomServiceAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_CustomServiceAction";
        
        /**
         * The create method below must find this key in its config; ACTION_ID is not read anywhere
         * in this class.
         */
        public static final String ACTION = "scale-action";
        public static final String ACTION_ID = "scale-action-id";

        
        /**
         * Throws ConfigurationException and builds nothing when the config lacks the
         * "scale-action" key. The second builder argument is ID with the key's value appended
         * directly, with no separator, so the value "restart" gives
         * "com_quanoren_ensemble_scale_CustomServiceActionrestart". The whole map is passed to
         * config first, and then CLUSTER_SERVICE_ID is added as the decimal text of serviceId,
         * e.g. 7 becomes "7".
         */
        public static ActionReference create(Map<String, String> config, int serviceId) throws ConfigurationException {
            if(!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomServiceAction config");
            }
            
            return ActionReference.builder(ID, ID + config.get(ACTION)).
                                   config(config).
                                   config(ServiceAction.CLUSTER_SERVICE_ID, String.valueOf(serviceId)).
                                   build();
        }
    }

    /**
     * Constants for CustomUpdateAction
     */
    public static final class CustomUpdateAction {
        public static final String ID = ACTION_ID_PREFIX + "update_CustomUpdateAction";
        
        public static final String ACTION = "update-action";
        public static final String ACTION_ID = "update-action-id";
        
        /**
         * Follows the same pattern as CustomServiceAction.create but checks the "update-action"
         * key and adds no service ID, so the reference carries only the caller's map.
         */
        public static ActionReference create(Map<String, String> config) throws ConfigurationException {
            if(!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomUpdateAction config");
            }
            
            return ActionReference.builder(ID, ID + config.get(ACTION)).
                                   config(config).
                                   build();
        }
    }
    
    /**
     * Constants for CustomPackageAction
     */
    public static final class CustomPackageAction {
        public static final String ID = ACTION_ID_PREFIX + "packaging_CustomPackageAction";
        
        public static final String ACTION = "package-action";
        public static final String ACTION_ID = "package-action-id";
        
        /**
         * Follows the same pattern with the "package-action" key; a config without that key fails
         * with ConfigurationException before any builder is created.
         */
        public static ActionReference create(Map<String, String> config) throws ConfigurationException {
            if(!config.containsKey(ACTION)) {
                throw new ConfigurationException("Must specify an ACTION in CustomPackageAction config");
            }
            
            return ActionReference.builder(ID, ID + config.get(ACTION)).
                                   config(config).
                                   build();
        }
    }
    
    /**
     * Constants for CompleteJarDeleteAction
     */
    public static final class CompleteJarDeleteAction {
        public static final String ID = ACTION_ID_PREFIX + "plugins_action_CompleteJarDeleteAction";
        /**
         * BUNDLE_NAME and BUNDLE_VERSION here have the same string values as the keys in
         * DeleteJarAction, so one config map can be read through either class.
         */
        public static final String BUNDLE_NAME = "BUNDLE_NAME";
        public static final String BUNDLE_VERSION = "BUNDLE_VERSION";
    }
    
    /**
     * Constants for DeleteJarAction
     */
    public static final class DeleteJarAction {
        public static final String ID = ACTION_ID_PREFIX + "plugins_action_DeleteJarAction";
        public static final String BUNDLE_NAME = "BUNDLE_NAME";
        public static final String BUNDLE_VERSION = "BUNDLE_VERSION";
    }

    /**
     * Constants for DisableSvServiceAction
     */
    public static final class DisableSvServiceAction {
        public static final String ID = ACTION_ID_PREFIX + "sv_DisableSvServiceAction";
        public static final String SERVICE_NAME = "SERVICE_NAME";
    }

    /**
     * Constants for DownloadJarAction
     */
    public static final class DownloadJarAction {
        public static final String ID = ACTION_ID_PREFIX + "plugins_action_DownloadJarAction";
        public static final String PLUGIN_ID = "PLUGIN_ID";
    }

    /**
     * Constants for ElasticLogTrimAction
     */
    public static final class ElasticLogTrimAction {
        public static final String ID = ACTION_ID_PREFIX + "log_ElasticLogTrimAction";
        /**
         * Unlike most keys here, this one is a dotted property-style name.
         */
        public static final String DAYS_TO_KEEP = "logs.days.to.keep";
    }

    /**
     * Constants for EnableJarAction
     */
    public static final class EnableJarAction {
        public static final String ID = ACTION_ID_PREFIX + "plugins_action_EnableJarAction";
        public static final String PLUGIN_ID = "PLUGIN_ID";
    }

    /**
     * Constants for EnableSvServiceAction
     */
    public static final class EnableSvServiceAction {
        public static final String ID = ACTION_ID_PREFIX + "sv_EnableSvServiceAction";
        public static final String SERVICE_NAME = "SERVICE_NAME";
    }

    /**
     * Constants for LogDownloadAction
     */
    public static final class LogDownloadAction {
        public static final String ID = ACTION_ID_PREFIX + "log_LogDownloadAction";
        public static final String LOG_DOWNLOAD_REQUEST = "LOG_DOWNLOAD_REQUEST";
        /**
         * These log download keys are lowercase and hyphenated, unlike the uppercase keys of most
         * other actions, so the exact spelling matters when filling a config.
         */
        public static final String INSTANCE_IP = "instance-ip";
        public static final String LOG_ARCHIVE_NAME = "log-name";
        public static final String LOG_PUSH_IP = "log-push-ip";
        public static final String LOG_PUSH_PORT = "log-push-port";
        public static final String INSTANCE_FILE_PREFIX = "hci_log_";
    }

    /**
     * Constants for RemoteAction
     */
    public static final class RemoteAction {
        public static final String ID = ACTION_ID_PREFIX + "job_RemoteAction";
        public static final String INSTANCE_IP = "INSTANCE_IP";
        public static final String REMOTE_ACTION_ID = "REMOTE_ACTION_ID";
        
        /**
         * Wraps another action so that it targets one instance. The result's ID is this class's
         * ID, then "#", then the instance UUID, which gives each instance its own reference ID.
         * Its config is the wrapped action's config plus INSTANCE_IP and REMOTE_ACTION_ID.
         * REMOTE_ACTION_ID holds the wrapped reference's action ID, so the inner action can be
         * identified from the outer config.
         */
        public static ActionReference createRemote(UUID instanceUuid, String instanceIp, ActionReference action) {
            String origDisplay = action.getConfig().get(ActionBase.DISPLAY);
            ActionReference useRef = action;
            // A missing DISPLAY entry gives null, so null is checked before trim. A blank or
            // whitespace-only display leaves the reference as it is. Otherwise, "Restart service"
            // with IP value ip becomes "Restart service on instance " followed by ip.
            if(origDisplay != null && origDisplay.trim().length() > 0) {
                origDisplay += " on instance " + instanceIp;
                // The new display text goes into a reference built from action.copy(), so the
                // annotated text lands in useRef's config, which is the one copied into the remote
                // reference below.
                useRef = action.copy().config(ActionBase.DISPLAY, origDisplay).build();
            }
            
            // The "#" separator keeps the UUID apart from the class ID, unlike the custom
            // factories above, which append their value with no separator.
            return ActionReference.builder(ID, ID + "#" + instanceUuid).
                                   config(useRef.getConfig()).
                                   config(INSTANCE_IP, instanceIp).
                                   config(REMOTE_ACTION_ID, useRef.getActionId()).
                                   build();
        }
    }

    /**
     * Constants for RescheduleScaleTasksAction
     */
    public static final class RescheduleScaleTasksAction {
        public static final String ID = ACTION_ID_PREFIX + "service_cluster_RescheduleScaleTasksAction";
        /**
         * This key's value is the mixed-case "ServiceId", not the uppercase style of the other
         * keys, so callers must use the exact spelling.
         */
        public static final String SERVICE_ID = "ServiceId";
    }

    /**
     * Constants for RestartSvServiceAction
     */
    public static final class RestartSvServiceAction {
        public static final String ID = ACTION_ID_PREFIX + "sv_RestartSvServiceAction";
        public static final String SERVICE_NAME = "SERVICE_NAME";
    }

    /**
     * Constants for ServiceAction
     */
    public static final class ServiceAction {
        /**
         * CustomServiceAction.create stores the cluster service ID under CLUSTER_SERVICE_ID;
         * NODE_IP_KEY's value, "SERVICE_NODE_IP", differs from its constant name.
         */
        public static final String CLUSTER_SERVICE_ID = "CLUSTER_SERVICE_ID";
        public static final String NODE_IP_KEY = "SERVICE_NODE_IP";
    }

    /**
     * Constants for WorkflowTaskPauseAllAction
     */
    public static final class WorkflowTaskPauseAllAction {
        public static final String ID = ACTION_ID_PREFIX + "task_workflow_WorkflowTaskPauseAllAction";
    }

    /**
     * Constants for WaitAction
     */
    public static final class WaitAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_WaitAction";
        /**
         * The wait duration is read under this key in milliseconds, matching SLEEP_TIME_MILLIS in
         * ActionBase, rather than in the seconds used by the time limits above.
         */
        public static final String WAIT_TIME_MILLIS = "WAIT_TIME_MILLIS";
    }

    /**
     * Constants for WaitForInstanceUpAction
     */
    public static final class WaitForInstanceUpAction {
        public static final String ID = ACTION_ID_PREFIX + "scale_WaitForInstanceUpAction";
    }
}
