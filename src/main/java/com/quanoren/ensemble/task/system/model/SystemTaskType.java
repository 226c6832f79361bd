package com.quanoren.ensemble.task.system.model;

/**
 * Different types of {@link SystemTask}s
 *
 */
public enum SystemTaskType {
    ONE_TIME,
    SCALE,
    SCHEDULED;
}
