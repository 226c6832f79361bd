/*
 * Checks the workflow task defaults: their property groups in order, the custom performance
 * setting, the document check interval, eight numeric limits and two flags that stay off.
 */
package com.quanoren.ensemble.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.task.model.TaskConfig;
import com.quanoren.ensemble.task.model.TaskSettings;

import java.util.List;

import org.junit.jupiter.api.Test;

class TaskSettingDefaultsTest {

    @Test
    void workflowDefaultsComeInGroupsWithTheDeclaredValues() throws Exception {
        TaskSettings defaults = TaskSettingDefaults.getWorkflowTaskDefaults();
        TaskConfig config = defaults.getConfig();
        // List equality, so both the group names and their order are pinned.
        assertEquals(List.of("Document Discovery", "Performance", "Custom Performance Options", "Error Handling",
                "Metrics", "Memory"), config.getGroups().stream().map(ConfigPropertyGroup::getName).toList());
        assertEquals(CustomPerformance.DEFAULT, config.getCustomPerformance());
        assertEquals("86400", config.getPropertyValue("documentCheckInterval"));
        // Each expected value lines up with the getter in the same position of the second list.
        assertEquals(List.of(10000, 100, 2, 4, -1, -1, 50, 100), List.of(config.getProcessBatchSize(),
                config.getOutputBatchSize(), config.getParallelJobs(), config.getMesosExtraCores(),
                config.getProcessPartitions(), config.getExecutorCoreMax(), config.getRecursionMaxDepth(),
                config.getHaltAtErrorCount()));
        assertFalse(config.isCheckForUpdates());
        assertFalse(defaults.isScheduled());
    }
}
