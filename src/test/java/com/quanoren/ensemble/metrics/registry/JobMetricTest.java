/*
 * Checks JobMetric in three areas: how it picks the most and least active stage from each stage
 * UUID's total time, which totals and maps add to their value and which replace it, and that
 * durations copied from another job are separate histograms.
 */
package com.quanoren.ensemble.metrics.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class JobMetricTest {

    @Test
    void mostAndLeastActiveComeFromTotalStageTime() {
        JobMetric job = new JobMetric();
        // With no durations recorded, the most active name is null and the least active duration
        // is -1.
        job.updateMinMaxActivity();
        assertNull(job.getMostActiveName());
        assertEquals(-1, job.getLeastActiveDuration());
        UUID a = UUID.randomUUID();
        job.addDuration(a, "a", 10);
        job.addDuration(a, "renamed", 10);
        job.addDuration(UUID.randomUUID(), "b", 15);
        job.addDuration(UUID.randomUUID(), "c", 30);
        job.updateMinMaxActivity();
        // Totals are a=20, b=15 and c=30, so c is the most active and b the least active, with a
        // in between.
        assertEquals("c", job.getMostActiveName());
        assertEquals(30, job.getMostActiveDuration());
        assertEquals("b", job.getLeastActiveName());
        assertEquals(15, job.getLeastActiveDuration());
        assertEquals(2, job.getDurations().get(a).getCount());
    }

    @Test
    void totalsAddOrSet() {
        JobMetric job = new JobMetric();
        job.setTotalUpdateRequests(4);
        job.setTotalDeleteRequests(2);
        job.setTotalUpdatesPerformed(3);
        job.setTotalDeletesPerformed(1);
        job.addTotalDuration(5);
        job.addTotalDuration(5);
        // input = 4 + 2 update and delete requests; output = 3 + 1 performed.
        assertEquals(6, job.getTotalInput());
        assertEquals(4, job.getTotalOutput());
        assertEquals(10, job.getTotalDuration());
        job.setTotalDuration(3);
        assertEquals(3, job.getTotalDuration());
        job.addMimeTypes(Map.of("text/plain", 2L));
        // Map counts are summed per key: text/plain 2 + 3 = 5, and image/png is added as a new
        // key.
        job.addMimeTypes(Map.of("text/plain", 3L, "image/png", 1L));
        assertEquals(Map.of("text/plain", 5L, "image/png", 1L), job.getMimeTypes());
        job.addExtensions(Map.of("txt", 1L));
        job.addExtensions(Map.of("txt", 1L));
        assertEquals(Map.of("txt", 2L), job.getExtensions());
    }

    @Test
    void durationsAreCopiedFromAnotherJob() {
        JobMetric source = new JobMetric();
        UUID stage = UUID.randomUUID();
        source.addDuration(stage, "s", 4);
        source.addDuration(stage, "s", 8);
        JobMetric copy = new JobMetric();
        // The histograms are copied rather than shared, so the 100 added to the source afterwards
        // is not seen in the copy, which keeps count 2 and max 8.
        copy.setDurations(source.getDurations());
        source.addDuration(stage, "s", 100);
        assertNotSame(source.getDurations().get(stage), copy.getDurations().get(stage));
        assertEquals(2, copy.getDurations().get(stage).getCount());
        assertEquals(8, copy.getDurations().get(stage).getSnapshot().getMax());
    }
}
