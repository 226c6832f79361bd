/*
 * Tests task config validation and heap-size parsing, using the workflow defaults with one
 * property changed at a time by with().
 */
package com.quanoren.ensemble.task.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quanoren.commons.exception.InvalidEnumException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.task.CustomPerformance;
import com.quanoren.ensemble.task.TaskSettingDefaults;

import org.junit.jupiter.api.Test;

class TaskConfigTest {

    /** The workflow defaults with one property set to the given value. */
    private static TaskConfig with(String name, String value) {
        // A copy of the defaults' builder, so each call starts fresh; every property with the
        // given name, in any group, gets the value.
        TaskConfig.Builder builder = TaskSettingDefaults.getWorkflowTaskDefaults().getConfig().copy();
        builder.getBuilderPropertyGroups().forEach(group -> group.getProperties().stream()
                .filter(property -> property.getName().equals(name)).forEach(property -> property.setValue(value)));
        return builder.build();
    }

    /** Job: a task's config is validated against the defaults, with its heap limits in megabytes. */
    @Test
    void validatesConfigAndReadsHeapSizes() throws Exception {
        TaskConfig config = with("executorHeapLimit", "4g");
        config.validateConfig();
        // "4g" parses to 4096 MB; surrounding spaces are ignored, and "512M" gives 512.
        assertEquals(4096, TaskConfig.parseHeapMB(config.getPropertyValue("executorHeapLimit"), 0));
        assertEquals(512, TaskConfig.parseHeapMB(" 512M ", 0));
        assertThrows(ConfigurationException.class, () -> with("driverHeapLimit", "lots").validateConfig());
    }

    @Test
    void heapSizeUnits() throws Exception {
        // Kilobytes divide by 1024 (2048k gives 2), a bare number counts as bytes (3145728 is 3 ×
        // 1048576, giving 3), and a blank value returns the given default.
        assertEquals(2, TaskConfig.parseHeapMB("2048k", 0));
        assertEquals(3, TaskConfig.parseHeapMB("3145728", 0));
        assertEquals(7, TaskConfig.parseHeapMB(" ", 7));
        // A unit with no number, or the unknown unit "t", is refused.
        assertThrows(ConfigurationException.class, () -> TaskConfig.parseHeapMB("g", 0));
        assertThrows(ConfigurationException.class, () -> TaskConfig.parseHeapMB("4t", 0));
    }

    @Test
    void missingOrUnparsableValuesAreRefused() throws Exception {
        // An empty or non-numeric batch size, or a fractional interval, fails validation.
        assertThrows(ConfigurationException.class, () -> with("processBatchSize", "").validateConfig());
        assertThrows(ConfigurationException.class, () -> with("outputBatchSize", "many").validateConfig());
        assertThrows(ConfigurationException.class, () -> with("documentCheckInterval", "1.5").validateConfig());
        // An unknown enum value passes build() and throws only when read.
        assertThrows(InvalidEnumException.class, () -> with("customPerformanceSettings", "Fast").getCustomPerformance());
        // A builder with no properties yields CUSTOM and a process batch size of 10000.
        assertEquals(CustomPerformance.CUSTOM, TaskConfig.builder().build().getCustomPerformance());
        assertEquals(10000, TaskConfig.builder().build().getProcessBatchSize());
    }
}
