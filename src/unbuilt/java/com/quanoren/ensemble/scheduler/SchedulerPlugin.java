/*
 * Deprecated plugin form of scheduling: build creates a configured instance from a config and
 * callback, which then lists, schedules and deletes jobs by group and is closed when done. Its
 * scheduling methods throw EnsSchedulerException, like the Scheduler interface.
 */
package com.quanoren.ensemble.scheduler;

import com.quanoren.ensemble.codegen.model.ScheduleTrigger;
import com.quanoren.ensemble.codegen.model.ScheduledJob;
import com.quanoren.ensemble.codegen.model.SchedulerJobParam;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginCategory;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.List;

@Deprecated
public interface SchedulerPlugin extends Plugin {

    @Override
    SchedulerPlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException;

    List<ScheduledJob> listScheduledJobs() throws EnsSchedulerException;

    /**
     * The two trailing strings are endpointGroup then jobName, the reverse of Scheduler.schedule's
     * jobName then groupName; both are Strings, so swapped arguments still compile.
     */
    void schedule(List<SchedulerJobParam> params, Class<?> jobClass, ScheduleTrigger scheduleTrigger, String endpointGroup, String jobName) throws EnsSchedulerException;

    void deleteJobsByGroup(String groupName) throws EnsSchedulerException;

    void close();

    enum SchedulerCategory implements PluginCategory {
        SCHEDULER;

        /**
         * Category label reported for this plugin type.
         */
        @Override
        public String getCategoryString() { return "Scheduler"; }
    }

}
