package com.quanoren.ensemble.scheduler;

/**
 * The context a scheduled job executes in.
 */
public interface SchedulerJobContext {
}
