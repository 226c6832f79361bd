/*
 * Declares the operations on tasks. They cover create, read, configure, edit and delete, the
 * lifecycle calls from run through scheduled stop and retry, and progress queries for remaining
 * actions, step reports, status, state and completion. create and edit take a whole Task, listAll
 * takes nothing, and getTaskByComponent takes a component UUID. Every other method takes a task
 * UUID. Every method declares RetryException and ComponentUnavailableException, so callers must
 * handle both on each call. Only the cancel, retry and progress-query methods also declare
 * TaskException.
 */
package com.quanoren.ensemble.task;

import com.quanoren.ensemble.exception.ComponentNotFoundException;
import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.exception.DuplicateComponentException;
import com.quanoren.ensemble.exception.ForbiddenException;
import com.quanoren.ensemble.exception.InvalidComponentException;
import com.quanoren.ensemble.scheduler.Scheduler;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.task.model.Task;
import com.quanoren.ensemble.task.model.TaskSettings;
import com.quanoren.ensemble.task.model.TaskState;
import com.quanoren.ensemble.task.model.TaskStatus;
import com.quanoren.ensemble.task.model.TaskStepReport;
import com.quanoren.ensemble.task.model.TaskType;
import com.quanoren.ensemble.task.system.exception.TaskException;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.List;
import java.util.UUID;

public interface TaskManager {

    // Task CRUD
    public Task create(Task task) throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException,
            DuplicateComponentException, ForbiddenException, InvalidComponentException, RetryException;
    /**
     * Reads one task. Unlike create, edit and the lifecycle calls, it declares no
     * ForbiddenException, DuplicateComponentException or InvalidComponentException.
     */
    public Task get(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException,
            RetryException;
    /**
     * Looks up by component UUID and TaskType, not by task UUID. It declares no
     * ComponentNotFoundException or ConfigurationException.
     */
    Task getTaskByComponent(UUID componentId, TaskType type) throws RetryException, ComponentUnavailableException;
    /**
     * Applies settings and a Scheduler to an existing task. It returns void, so a caller needing
     * the updated Task must read it again with get.
     */
    public void configure(UUID taskId, TaskSettings settings, Scheduler scheduler) throws ComponentNotFoundException,
            ComponentUnavailableException,ConfigurationException, DuplicateComponentException, ForbiddenException,
    InvalidComponentException, RetryException;
    public Task edit(Task task) throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException,
            DuplicateComponentException, ForbiddenException, InvalidComponentException, RetryException;
    /**
     * Returns a Task even though it removes one, and it declares no ConfigurationException.
     */
    public Task delete(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException, ForbiddenException,
            InvalidComponentException, RetryException;

    // Task Lifecycle
    public Task run(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException,
            DuplicateComponentException, ForbiddenException, InvalidComponentException, RetryException;
    /**
     * Among the lifecycle calls, only this one also declares TaskException.
     */
    public Task cancel(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException,
            ComponentUnavailableException, ConfigurationException, DuplicateComponentException, ForbiddenException,
            InvalidComponentException, RetryException, TaskException;
    public Task pause(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException,
            DuplicateComponentException, ForbiddenException, InvalidComponentException, RetryException;
    public Task startOver(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException,
            ConfigurationException, DuplicateComponentException, ForbiddenException,
            InvalidComponentException, RetryException;
    public Task stop(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException,
            ConfigurationException, DuplicateComponentException, ForbiddenException, InvalidComponentException,
            RetryException;
    /**
     * Kept apart from stop, although both declare the same exceptions.
     */
    public Task scheduledStop(UUID taskId) throws ComponentNotFoundException,
            ComponentUnavailableException, ConfigurationException, DuplicateComponentException, ForbiddenException,
            InvalidComponentException, RetryException;
    List<Task> listAll() throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException,
            RetryException;
    /**
     * Declares TaskException but none of ForbiddenException, DuplicateComponentException or
     * InvalidComponentException.
     */
    public Task retryTask(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException,
            ConfigurationException, RetryException, TaskException;
    /**
     * Returns ActionReference entries, while getReports returns TaskStepReport entries for the
     * same task UUID.
     */
    public List<ActionReference> getRemainingTasks(UUID taskId) throws ComponentUnavailableException,
            ConfigurationException, RetryException, TaskException, ComponentNotFoundException;
    /**
     * Declares no ConfigurationException, unlike getRemainingTasks.
     */
    public List<TaskStepReport> getReports(UUID taskId) throws ComponentUnavailableException,  RetryException, TaskException,
            ComponentNotFoundException;
    /**
     * Returns a TaskStatus, a different type from the TaskState that waitForTask returns.
     */
    TaskStatus getTaskStatus(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException, ConfigurationException, RetryException;
    public TaskState waitForTask(UUID taskId) throws ComponentNotFoundException, ComponentUnavailableException,
            ConfigurationException, RetryException, TaskException;
    /**
     * Gives a boolean answer and declares TaskException, which getTaskStatus does not.
     */
    public boolean isFinished(UUID taskId) throws ComponentNotFoundException,
            ComponentUnavailableException, ConfigurationException, RetryException, TaskException;
}
