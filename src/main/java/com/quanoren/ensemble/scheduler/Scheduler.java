package com.quanoren.ensemble.scheduler;

import com.quanoren.ensemble.codegen.model.ScheduleTrigger;
import com.quanoren.ensemble.codegen.model.ScheduledJob;
import com.quanoren.ensemble.codegen.model.SchedulerJobParam;

import java.util.List;

/**
 * Scheduler is an interface for different scheduler implementation in Ensemble.
 */
public interface Scheduler {

    /**
     * Schedules a job.
     * @param params The parameters that will be passed to the executing job
     * @param jobClass Class reference to the job that will execute
     * @param scheduleTrigger Class containing trigger values for when to run the job
     * @param jobName The name of the job
     * @param groupName The name of the group this job belongs to
     */
    void schedule(List<SchedulerJobParam> params, Class<?> jobClass, ScheduleTrigger scheduleTrigger, String jobName, String groupName) throws EnsSchedulerException;

    /**
     * Lists all the scheduled jobs.
     *
     * @return list of scheduled jobs
     */
    List<ScheduledJob> listScheduledJobs() throws EnsSchedulerException;

    /**
     * Deletes all events based on the group name
     *
     * @param groupName Name of group to delete
     */
    void deleteJobsByGroup(String groupName) throws EnsSchedulerException;

}
