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

/**
 * A Plugin interface for scheduling maintenance operations. It is currently a sub-interface of Scheduler. 
 */
public interface SchedulerPlugin extends Scheduler, Plugin
{
    /**
     * Unique enumeration value for the different types of scheduling that we support
     */
    public static enum SchedulerCategory implements PluginCategory
    {
        SCHEDULER;
    
        @Override
        public String getCategoryString()
        {
            return "Scheduler";
        }
    }

  /**
   * Build a new Scheduler based on the given PluginConfig.
   * <p>
   * If the Implementation in the configuration doesn't match
   * this class then we should throw ConfigurationException.
   *
   * @param config Configuration to use in creating the Scheduler.
   * @param callback Callback handed to the Scheduler.
   * @return A new Scheduler (itself) after it was successfully instantiated.
   */
  @Override
  public SchedulerPlugin build (PluginConfig config, PluginCallback callback) throws ConfigurationException;

  /**
   * Method for retrieving information about all the Jobs that are Scheduled.
   * 
   * @return a list of all Scheduled Jobs
   * @throws EnsSchedulerException if there is a problem retrieving list
   */
  @Override
  public List<ScheduledJob> listScheduledJobs () throws EnsSchedulerException;

  /**
   * Add a new job to the Scheduler. If the given job is already scheduled its 
   * schedule will be updated to match the given trigger info.
   * 
   * @param params Required list of Job parameters.
   * @param jobClass The required representation of the job's type
   * @param trigger The timing and schedule of this job. This specifies what time of day, what day, etc. that the job should run at. 
   * @param jobGroup The group that this job is a member of. Used to specify any restrictions on which jobs can/cannot run at the same time.
   * @param jobName A non-null String, specifying the job's name. Must be unique.
   * @throws EnsSchedulerException if there was an error scheduling this job
   */
  @Override
  public void schedule (List<SchedulerJobParam> params, Class<?> jobClass, ScheduleTrigger trigger, String jobGroup, String jobName) throws EnsSchedulerException;

  /**
   * Remove all of the jobs in a certain job group.
   * 
   * @param jobGroup The group for which to remove all jobs
   * @throws EnsSchedulerException if there was an error
   */
  @Override
  public void deleteJobsByGroup (String jobGroup) throws EnsSchedulerException;

  /**
   * Cleanup any connections or resources.
   */
  public void close();
}
