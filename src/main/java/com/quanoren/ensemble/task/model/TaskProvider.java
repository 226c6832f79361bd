/*
 * Declares one operation per task lifecycle action, from run through cancel, each taking the task
 * and its status and returning a Task.
 */
package com.quanoren.ensemble.task.model;

public interface TaskProvider
{
    Task run(Task task, TaskStatus status);


    Task pause(Task task, TaskStatus status);


    Task stop(Task task, TaskStatus status);


    Task scheduledStop(Task task, TaskStatus status);


    Task startOver(Task task, TaskStatus status);


    Task delete(Task task, TaskStatus status);


    Task cancel(Task task, TaskStatus status);
}
