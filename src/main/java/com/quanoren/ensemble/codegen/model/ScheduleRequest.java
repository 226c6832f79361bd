package com.quanoren.ensemble.codegen.model;

import java.util.Collections;
import java.util.List;

/**
 * A POJO to send a scheduling request to the SchedulerService
 *
 */
public class ScheduleRequest {
    private final List<SchedulerJobParam> params;        
    private final String clazz;         
    private final ScheduleTrigger schedule;    
    
    private final String jobName;          
    private final String jobGroup;         
    
    private ScheduleRequest(Builder builder) {
        params = Collections.unmodifiableList(builder.getParams());
        clazz = builder.getClazz();
        schedule = builder.getSchedule();
        jobName = builder.getJobName();
        jobGroup = builder.getJobGroup();
    }

    /**
     * Get the class
     * 
     * @return class name
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Get job group
     * 
     * @return job group
     */
    public String getJobGroup() {
        return jobGroup;
    }

    /**
     * Get the job name
     * 
     * @return job name
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * Get the parameters for this scheduled job
     * 
     * @return job parameters
     */
    public List<SchedulerJobParam> getParams() {
        return params;
    }

    /**
     * Get the kind of schedule
     * 
     * @return schedule
     */
    public ScheduleTrigger getSchedule() {
        return schedule;
    }

    /**
     * Build via this builder
     * 
     * @return builder
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<SchedulerJobParam> params = Collections.emptyList();        
        private String clazz;         
        private ScheduleTrigger schedule;    
        
        private String jobName;          
        private String jobGroup;         
        
        private Builder() {
            
        }
        
        private Builder(ScheduleRequest request) {
            params = request.getParams();
            clazz = request.getClazz();
            schedule = request.getSchedule();
            jobName = request.getJobName();
            jobGroup = request.getJobGroup();
        }

        /**
         * Get the class
         * 
         * @return class name
         */
        public String getClazz() {
            return clazz;
        }

        /**
         * Get job group
         * 
         * @return job group
         */
        public String getJobGroup() {
            return jobGroup;
        }

        /**
         * Get the job name
         * 
         * @return job name
         */
        public String getJobName() {
            return jobName;
        }

        /**
         * Get the parameters for this scheduled job
         * 
         * @return job parameters
         */
        public List<SchedulerJobParam> getParams() {
            return params;
        }

        /**
         * Get the kind of schedule
         * 
         * @return schedule
         */
        public ScheduleTrigger getSchedule() {
            return schedule;
        }

        /**
         * Set class
         * 
         * @param clazz the class
         * @return builder
         */
        public Builder setClazz(String clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * Set job group
         * 
         * @param jobGroup the job group
         * @return builder
         */
        public Builder setJobGroup(String jobGroup) {
            this.jobGroup = jobGroup;
            return this;
        }

        /**
         * Set job name
         * 
         * @param jobName the job name
         * @return builder
         */
        public Builder setJobName(String jobName) {
            this.jobName = jobName;
            return this;
        }

        /**
         * Set the params
         * 
         * @param params the params for this scheduled job
         * @return builder
         */
        public Builder setParams(List<SchedulerJobParam> params) {
            this.params = params;
            return this;
        }

        /**
         * Set the schedule
         * 
         * @param schedule the kind of schedule for this job
         * @return builder
         */
        public Builder setSchedule(ScheduleTrigger schedule) {
            this.schedule = schedule;
            return this;
        }

        /**
         * Builds a schedule request
         * 
         * @return schedule request
         */
        public ScheduleRequest build() {
            return new ScheduleRequest(this);
        }

    }
}
