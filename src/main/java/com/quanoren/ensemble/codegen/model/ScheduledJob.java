package com.quanoren.ensemble.codegen.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds information about a Job that was scheduled in Ensemble. This object is
 * serializable.
 * 
 */
public class ScheduledJob implements Serializable {
	
	private static final long serialVersionUID = 42;
	private String jobGroup;
	private String jobName;
	private List<ScheduleTrigger> triggers;
	private String status;
	private long nextFireTimeMillisec;

	// Private default constructor
	private ScheduledJob() {
	}

	// Constructor
	public ScheduledJob(String jobGroup, String jobName, List<ScheduleTrigger> triggers, String status, long nextFireTimeMillisec) {
		this.jobGroup = jobGroup;
		this.jobName = jobName;
		this.triggers = triggers;
		this.status = status;
		this.nextFireTimeMillisec = nextFireTimeMillisec;
	}

	/**
	 * @return the jobGroup
	 */
	public String getJobGroup() {
		return jobGroup;
	}

	/**
	 * @return the jobName
	 */
	public String getJobName() {
		return jobName;
	}

	public List<ScheduleTrigger> getTriggers() {
		return triggers;
	}

	public String getStatus() {
		return status;
	}

	public long getNextFireTimeMillisec() {
		return nextFireTimeMillisec;
	}

}
