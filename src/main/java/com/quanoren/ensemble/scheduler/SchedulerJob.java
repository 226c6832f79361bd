/*
 * Contract for work run by the scheduler, given its scheduled fire time and a job context.
 */
package com.quanoren.ensemble.scheduler;

import java.util.Date;

public interface SchedulerJob {

    void execute(Date scheduledTime, SchedulerJobContext context);
}
